package com.solrotix.fan.data;

import java.util.List;

/**
 * A fan as the fan API returns and creates it, mapped by Jackson through EspnDataModule in both
 * directions. The id is the user's SWID; it is all a create request carries.
 */
public class FanFeed {
    public String id;
    public List<Favorite> favorites;

    public FanFeed() {
    }

    /**
     * One favourite: its id (the one deleteFavorites and updateFavorite name), its kind (team,
     * sport, player, podcast) and what it points at.
     */
    public static class Favorite {
        public String id;
        public String type;
        public FanMetaData metaData;
    }
}
