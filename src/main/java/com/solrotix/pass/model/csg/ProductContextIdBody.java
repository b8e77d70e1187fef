/*
 * Request body that asks for a product's context by numeric ProductId; the int constructor sets
 * both include flags to true.
 */
package com.solrotix.pass.model.csg;

public class ProductContextIdBody {

	public int ProductId;
	public boolean IncludeEntitlementContext;
	public boolean IncludeOrderablePricingPlans;

	public ProductContextIdBody()
	{
	
	}
	public ProductContextIdBody(int productId)
	{
		ProductId = productId;
		IncludeEntitlementContext = true;
		IncludeOrderablePricingPlans = true;
	}
}
