/*
 * Response to a product context query, which getOrderablePricingPlanId reduces to a single pricing
 * plan id.
 */
package com.solrotix.pass.model.csg;

import java.util.List;

public class OrderableProductContextResponse extends BaseContentDirectResponse {

    private static final int NO_PRICING_PLAN_ID = -1;

    public ProductContext ProductContext;

    /**
     * Returns -1 when ProductContext or its plan list is null or the list is empty; for plans with
     * Id 7 then Id 9 it returns 7 and ignores the later entries.
     */
    public int getOrderablePricingPlanId() {
        if (ProductContext != null && ProductContext.OrderablePricingPlans != null && !ProductContext.OrderablePricingPlans.isEmpty()) {
            return ProductContext.OrderablePricingPlans.get(0).Id;
        }
        return NO_PRICING_PLAN_ID;
    }

    public static class ProductContext {
        public List<OrderablePricingPlan> OrderablePricingPlans;

        public static class OrderablePricingPlan {
            public double DiscountedAmount;
            public int Id;
        }
    }
}
