/*
 * Plain public-field holder for fan metadata, linking a player, team, sport and podcast by string
 * ids and by nested Team, Sport and Podcast objects with no behavior of their own.
 */
package com.solrotix.fan.data;

import com.fasterxml.jackson.databind.JsonNode;

public class FanMetaData {
    public Team team;
    public Sport sport;
    public String playerId;
    public String teamId;
    public String sportId;
    public String podcastId;
    public Podcast podcast;

    public static class Team {
        public String uid;
        public String abbreviation;
        public String name;
        public String sportName;
    }

    public static class Sport {
        public String id;
        public String name;
        public String abbreviation;
        public String parentId;
        public String uid;
    }

    public static class Podcast {
        public String id;
        public boolean premium;
        public String transactionId;
        public String headline;
        public String description;
        /**
         * Thumbnails, links and backgrounds stay as raw Jackson JsonNode trees, so their nested
         * structure is kept without a dedicated class.
         */
        public JsonNode thumbnails;
        public JsonNode links;
        public String lang;
        public String updated;
        public JsonNode backgrounds;
    }
}
