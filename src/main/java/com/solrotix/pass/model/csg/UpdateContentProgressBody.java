/*
 * Immutable request body that reports viewing progress for one product; every field is final and
 * is set once by the single constructor.
 */
package com.solrotix.pass.model.csg;

public class UpdateContentProgressBody {
	public final String ProductExternalReferenceType;
	public final String ProductExternalReference;
	public final int PricingPlanId;
	public final String ViewContentReference;
	public final boolean ViewingComplete;

	public UpdateContentProgressBody(String productExternalReference, int pricingPlanId, String viewContentReference, boolean viewingComplete) {
		// Fixed value, so this body can identify a product only by airing id.
		ProductExternalReferenceType = "airingId";
		ProductExternalReference = productExternalReference;
		PricingPlanId = pricingPlanId;
		ViewContentReference = viewContentReference;
		ViewingComplete = viewingComplete;
	}
}
