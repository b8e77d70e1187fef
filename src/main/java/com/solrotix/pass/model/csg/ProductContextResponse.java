/*
 * Response to a product context query that reports entitlement. EntitledPricingPlanId starts at
 * -1, and only a value other than -1 counts as entitled.
 */
package com.solrotix.pass.model.csg;

import java.util.List;

public class ProductContextResponse extends BaseContentDirectResponse {

    private static final int NO_PRICING_PLAN_ID = -1;

    public ProductContext ProductContext;

    public boolean isEntitled() {
        return ProductContext != null && ProductContext.EntitledPricingPlanId != NO_PRICING_PLAN_ID;
    }

    /**
     * Throws NullPointerException when ProductContext is null, so call isEntitled first; returns
     * -1 if no plan id was set.
     */
    public int getPricingPlanId() {
        return ProductContext.EntitledPricingPlanId;
    }

    public static class ProductContext {
        public List<OrderablePricingPlan> OrderablePricingPlans;
        public int ProductId;
        public int EntitledPricingPlanId = NO_PRICING_PLAN_ID;

        public static class OrderablePricingPlan {
            public double DiscountedAmount;
            public int Id;
        }
    }

}
