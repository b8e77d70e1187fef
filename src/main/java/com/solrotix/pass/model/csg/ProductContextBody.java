/*
 * Request body that asks for a product's context by airing id, with entitlement and orderable
 * pricing plan data turned on.
 */
package com.solrotix.pass.model.csg;

public class ProductContextBody {

	public String ProductExternalReference;
	public boolean IncludeEntitlementContext;
	public boolean IncludeOrderablePricingPlans;
	public String ProductExternalReferenceType;

	public ProductContextBody()
	{
	
	}
	
	public ProductContextBody(String airingId)
	{
		ProductExternalReference = airingId;
		IncludeEntitlementContext = true;
		IncludeOrderablePricingPlans = true;
		ProductExternalReferenceType = "airingId";
	}
}
