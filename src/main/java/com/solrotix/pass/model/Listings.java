/*
 * Models a listings reply as parsed by Gson: a top-level list of Listing entries plus categories
 * that can carry their own lists. getListings returns the top-level list, or adopts the first
 * category's list when the top level is empty; Event.CreateEventsFromListings groups that result
 * by event id. Each Listing keeps its JSON fields private and derives display values on request:
 * trimmed names, first-entry lookups with fallbacks, a normalized live type and an airing name.
 */
package com.solrotix.pass.model;

import android.text.TextUtils;

import com.solrotix.pass.utils.AppConfigUtils;
import com.solrotix.pass.utils.EventType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class Listings {

    public static final String TYPE_LIVE = "live";
    private static final String TYPE_OVER = "over";
    private static final String TYPE_UPCOMING = "upcoming";

    /**
     * Positional format: the language name first and the subcategory second, e.g. English and Full
     * Game give "English - Full Game".
     */
    private static final String GAME_AIRING_NAME = "%1$s - %2$s";

    /**
     * Field initializers give empty lists when the reply omits a key, since Gson runs the
     * no-argument constructor here; an explicit JSON null still replaces them.
     */
    public List<Listing> listings = new LinkedList();
    public List<Category> categories = new LinkedList();
    public int resultID;

    public List<Listing> getListings() {

        // All three conditions must hold: with listings empty and categories [A with 3, B with 2],
        // the result is A's 3 entries and B is ignored. The field itself is reassigned, so later
        // calls skip this check and return the category's own list object, and changes through
        // either path show in both.
        if (listings.size() == 0 && categories.size() > 0 && categories.get(0).listings.size() > 0) {
            // fall back to the listings of the first category
            listings = categories.get(0).listings;
        }

        return listings;
    }

    public int getNumberOfListings() {
        // Goes through getListings, so counting can trigger the category fallback.
        return getListings().size();
    }

    public static class Category {

        public List<Listing> listings = new LinkedList<>();

    }

    public static class Listing {

        private int id;
        private String type;
        private String name;
        private String shortName;
        private String startTime;
        private String endTime;
        private String description;
        private String keywords;
        private String lang;
        private String airingId;
        private String simulcastAiringId;
        private String subType;
        private String episodeId;
        private String eventId;
        private int seekInSeconds;
        private String eventStatus;
        private Thumbnails thumbnails;
        private Links links;
        private Program program;
        private List<Broadcast> broadcasts = new LinkedList<>();
        private List<FilterItem> categories = new LinkedList<>();
        private List<Subcategory> subcategories = new LinkedList<>();
        private List<FilterItem> teams = new LinkedList<>();

        public int getId() {
            return id;
        }

        public String getName() {
            return name.trim();
        }

        public String getSmallImageUrl() {
            return thumbnails.small.href;
        }

        public String getMediumImageUrl() {
            return thumbnails.medium.href;
        }

        public String getLargeImageUrl() {
            return thumbnails.large.href;
        }

        public String getDefaultStartSessionUrl() {
            return links.source.hls.defaultHref.href;
        }

        public String getEventId() {
            return eventId;
        }

        // Returns the eventId, or the id when the eventId is empty.
        public String getEventIdOrId() {
            // For example, an empty eventId with id 42 gives "42"; a null eventId is treated the
            // same as an empty one.
            return TextUtils.isEmpty(eventId) ? String.valueOf(id) : eventId;
        }

        public String getType() {
            return type;
        }

        public String getShortName() {
            return shortName == null ? null : shortName.trim();
        }

        public String getStartTime() {
            return startTime;
        }

        public String getDescription() {
            return description;
        }

        // Returns the categories, or the teams when there are no categories.
        public List<FilterItem> getFilterItems() {
            // The returned list is the listing's own, not a copy; only when neither list has
            // entries is a fresh empty list built on each call.
            if(!categories.isEmpty()) {
                return categories;
            }
            else if(!teams.isEmpty()) {
                return teams;
            }
            return new ArrayList<>();
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setShortName(String shortName) {
            this.shortName = shortName;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setLargeImageUrl(String largeImageUrl) {
            // A new Thumbnails already holds a Thumbnail for every size, so large can be written
            // to directly after creating it.
            if(null == this.thumbnails) {
                thumbnails = new Thumbnails();
            }
            this.thumbnails.large.href = largeImageUrl;
        }

        public String getSubCategoryName() {
            // Subcategory and category lookups use only the first entry; name-like ones fall back
            // to an empty string and ids fall back to -1.
            return !subcategories.isEmpty() ? subcategories.get(0).name : "";
        }

        public int getSubcategoryId() {
            return !subcategories.isEmpty() ? subcategories.get(0).id : -1;
        }

        public int getCategoryId() {
            return !categories.isEmpty() ? categories.get(0).id : -1;
        }

        public String getPurchaseSubcategory() {
            return !subcategories.isEmpty() ? subcategories.get(0).abbreviation : "";
        }

        public String getPurchaseCategory() {
            // The purchase category is the first category's name in lower case, lowered with the
            // default locale.
            return !categories.isEmpty() ? categories.get(0).name.toLowerCase() :"";
        }

        public String getDisplayName() {
            // The short name is trimmed before the emptiness check, so a short name made only of
            // spaces falls back to the full name.
            if(getShortName() == null || getShortName().isEmpty()) {
                return getName();
            } else {
                return getShortName();
            }
        }

        public String getCategoryName() {
            if (categories == null || categories.isEmpty()) {
                return "";
            }
            return categories.get(0).name;
        }

        public String getAiringId() {
            return airingId;
        }

        public String getSimulcastAiringId() { return simulcastAiringId; }

        public String getAiringName() {
            String subCategory;
            // Only replay listings get a subtype suffix, with the type compared
            // case-insensitively; an empty subtype uses the default mapping name. When the
            // looked-up name is null, the plain language name is returned, as it is for every
            // other type.
            if (type.equalsIgnoreCase(EventType.REPLAY.getEventStr())){
                subCategory = TextUtils.isEmpty(subType) ?
                        AppConfigUtils.getDefaultSubtypeMappingName() :
                        AppConfigUtils.getSubtypeMapping(subType);
                if (subCategory != null) {
                    return String.format(Locale.getDefault(), GAME_AIRING_NAME, getLanguageName(), subCategory);
                }
            }
            return getLanguageName();
        }

        private String getLanguageName() {
            // Builds a Locale from the stored code and returns its language name in the device's
            // default locale, e.g. en gives English under an English default locale.
            return new Locale(lang).getDisplayLanguage();
        }

        public static class Team extends FilterItem{
            private String uid;
            private String displayName;
            private String shortDisplayName;
            private String nickname;
            private boolean isNational;

            public Team(){}
        }

        public static class FilterItem {
            /**
             * Protected so that subclasses such as Category can expose the abbreviation, which
             * FilterItem itself does not.
             */
            protected String name;
            protected String abbreviation;
            private int id;

            public String getName() {
                return name;
            }

            public int getId() {
                return id;
            }
        }

        public static class Category extends FilterItem{
            private int sportId;

            public Category(){}

            public String getAbbreviation() {
                return abbreviation;
            }

            public int getSportId() {
                return sportId;
            }
        }

        private static class Subcategory {
            private int id;
            private String name;
            private String abbreviation;
        }

        private static class Broadcast {
            private String abbreviation;
        }

        private static class Thumbnails {

            private static class Thumbnail {
                private String href;
                private int width;
                private int height;
            }

            private Thumbnail small = new Thumbnail();
            private Thumbnail scoreboard = new Thumbnail();
            private Thumbnail medium = new Thumbnail();
            private Thumbnail large = new Thumbnail();

        }

        private static class Links {
            private static class Source {

                private static class Hls {

                    private static class Href {
                        private String href;
                    }

                    /**
                     * default is a Java keyword, so the annotation binds that JSON key to
                     * defaultHref.
                     */
                    @SerializedName("default")
                    private Href defaultHref;
                    private Href mid;
                    private Href high;
                    private Href low;
                }

                private Hls hls;
            }

            private Source source;
        }

        public String getLanguageCode(){
            return lang;
        }

        public String getSubType() {
            return subType;
        }

        private static class Program {
            private String code;
            private String categoryCode;
        }

        public String getProgramCode(){
            return program.code;
        }

        public String getProgramCategoryCode(){
            return program.categoryCode;
        }

        public String getSportCode(){
            // Returns program.code, the same value as getProgramCode.
            return program.code;
        }

        public String getNormalizedType() {
            // live, upcoming and over all collapse to live, ignoring case; any other type comes
            // back unchanged, e.g. UPCOMING gives live while Replay stays Replay.
            boolean isLive = type.equalsIgnoreCase(Listings.TYPE_LIVE)
                    || type.equalsIgnoreCase(Listings.TYPE_UPCOMING)
                    || type.equalsIgnoreCase(Listings.TYPE_OVER);

            return isLive ? Listings.TYPE_LIVE : type;
        }

        public boolean isLive() {
            return TextUtils.equals(getNormalizedType(), TYPE_LIVE);
        }

        public String getNetworkName() {
            // The first broadcast's abbreviation names the network; with no broadcasts a fixed
            // fallback string is returned.
            return broadcasts.size() > 0 ? broadcasts.get(0).abbreviation : "espnpass";
        }

        public int getSeekInSeconds() {
            return seekInSeconds;
        }
    }
}
