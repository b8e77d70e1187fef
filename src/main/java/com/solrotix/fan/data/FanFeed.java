package com.solrotix.fan.data;

/**
 * A fan as the fan API returns and creates it, mapped by Jackson through EspnDataModule in both
 * directions. The id is the user's SWID; it is all a create request carries.
 */
public class FanFeed {
    public String id;

    public FanFeed() {
    }
}
