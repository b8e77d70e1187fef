/*
 * Models a page reply parsed by Gson: Page wraps one PageItem and exposes its metadata map and its
 * lists. The getters return the featured items, products, navigation, promotions and buckets lists
 * directly, and the metadata map supplies category and subcategory strings. Most list entries
 * share the BaseItem fields. A Bucket describes a group of listings:
 * Event.LimitEventsListToMaxSize applies its display limit, generateLocalId can give it a nonzero
 * random id, and its Filter builds per-item URLs by substituting an id into a template.
 */
package com.solrotix.pass.model;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class Page {
    /**
     * Every getter dereferences this wrapped item, so each call assumes the reply contained a page
     * object.
     */
    private PageItem page;

    private static final String METADATA_CATEGORIES = "categories";
    private static final String METADATA_SUB_CATEGORIES = "subcategories";

    public String getPageName() {
        return page.name;
    }

    public List<PageItem.Product> getProducts() {
        return page.products;
    }

    public List<PageItem.Navigation> getNavigation() {
        return page.navigation;
    }

    /**
     * These are items that should be displayed in a list.
     */
    public List<PageItem.Bucket> getBuckets() {
        return page.buckets;
    }

    public List<PageItem.BaseItem> getFeatured() {
        return page.featured;
    }

    public List<PageItem.Promotion> getPromotions() {
        return page.promotions;
    }

    public String getCategory() {
        // Plain map lookup: null when the key is absent from the metadata.
        return page.metadata.get(METADATA_CATEGORIES);
    }

    public String getSubCategory() {
        return page.metadata.get(METADATA_SUB_CATEGORIES);
    }

    public static class PageItem {
        private String target;
        private String name;
        private String promotionalVideoHref;

        /**
         * Free-form string pairs; Page reads only the categories and subcategories keys.
         */
        private Map<String, String> metadata;

        /**
         * Featured entries are plain BaseItem values, not the Featured subclass.
         */
        private List<BaseItem> featured;

        private List<PageItem.Promotion> promotions;

        private List<Product> products;
        private List<Navigation> navigation;
        private List<Bucket> buckets;

        /**
         * Navigation, Featured and Product add nothing to BaseItem; they only give their lists a
         * distinct element type.
         */
        public static class Navigation extends BaseItem {
            // uses all of the BaseItem parameters.
        }

        public static class Featured extends BaseItem {}

        public static class Product extends BaseItem {}

        public static class BaseItem {
            private String altDescription;
            private String imageHref;
            private String assetHref;
            private String type;
            private String contentDirectProductId;
            private String href;
            private String name;
            private String shortName;
            private int id;
            private String description;
            private boolean isPurchasable;

            public String getType() { return type; }

            public String getName(){
                return name;
            }

            public String getUrl(){
                return href;
            }

            public String getImageUrl() { return imageHref;}

            public String getShortName(){ return shortName; }

            // Converts the hex code point after the two-character prefix into its character.
            // If it can't be parsed, the raw value is used.
            public String getIcon(){
                // For example, assetHref 0x41 yields 41, which parses in base 16 as 65 and gives
                // "A". A one-character value throws IndexOutOfBoundsException and a null one
                // throws NullPointerException, so both are returned as they are.
                String icon;
                try {
                    icon = Character.toString((char) Integer.parseInt(assetHref.substring(2), 16));
                }catch (NumberFormatException | IndexOutOfBoundsException | NullPointerException ex){
                    icon = assetHref;
                }
                return icon;
            }

            public String getDescription() {
                return description;
            }
        }

        // Promotions are made up of a header and body with clickable elements.
        public static class Promotion {
            private Images images;
            private String name;
            private TextBlocks textBlocks;

            public String getName() {
                return name;
            }

            public Images getImages() {
                return images;
            }

            public TextBlocks getTextBlocks() {
                return textBlocks;
            }

        }
        /**
         * Each Text pairs the displayed text (its body field) with a URL, returned by getText and
         * getUrl.
         */
        public static class TextBlocks {
            private Text header;
            private Text body;
            private Text buyNow;
            private Text link;

            public Text getHeader() {
                return header;
            }

            public Text getBody() {
                return body;
            }

            public Text getBuyNow() {
                return buyNow;
            }

            public Text getLink() {
                return link;
            }
        }
        public static class Images {
            /**
             * Brand and marketing images are separate optional objects; each is null when the
             * reply omits it.
             */
            private Image brand;
            private Image marketing;

            public Image getBrandImage() {
                return brand;
            }

            public Image getMarketing() {
                return marketing;
            }
        }
        public static class Image {
            private String href;
            private String name;

            public Image() {
            }

            public String getImageUrl() {
                return href;
            }
        }
        public static class Text {

            private String body;
            private String href;
            private String id;

            public Text() {
            }

            public String getText() {
                return body;
            }

            public String getUrl() {
                return href;
            }
        }


        /**
         * Buckets information describing the Listings that should be displayed in a bucket.
         */
        public static class Bucket {

            private static final String METADATA_SUB_CATEGORIES = "subcategories";

            private int id;
            private String url;
            private String name;

            private String type;

            // ContentReferences represent the items in the bucket.
            private List<ContentReference> contentReferences;
            /**
             * Zero means no limit: with a limit of 5 and 8 events, Event.LimitEventsListToMaxSize
             * keeps the first 5, while with 0 all 8 remain.
             */
            private int displayLimit;

            /**
             * Optional; null when the reply has no filter for this bucket.
             */
            private PageItem.Bucket.Filter filter;

            /**
             * generateLocalId loops until it draws something else, so a generated id is never this
             * value.
             */
            public static final int EMPTY_ID = 0;

            private static final Random sLocalIdRandom = new Random();

            public int getId() { return id;}

            public void generateLocalId(){
                // The id is replaced by a random int other than EMPTY_ID that may be negative. All
                // buckets draw from one generator, so ids given within the same millisecond no
                // longer repeat one seed.
                do {
                    id = sLocalIdRandom.nextInt();
                } while (id == EMPTY_ID);
            }

            public String getName(){
                return name;
            }

            public String getType(){
                return type;
            }

            public String getUrl(){ return url; }

            /**
             * Returns the parsed list itself, or null when the key was absent.
             */
            public List<ContentReference> getContentReferences() { return contentReferences; }

            public int getDisplayLimit() { return displayLimit; }

            public Bucket.Filter getFilter() {
                return filter;
            }

            public static class ContentReference extends BaseItem {

            }

            public static class Filter {
                private String name;
                private String shortName;

                /**
                 * Both lists hold BaseItem entries; data references carry the URL templates that
                 * getFilterUrl fills in.
                 */
                private List<ValueReference> valueReferences;
                private List<DataReference> dataReferences;

                public List<ValueReference> getValueReferences() {
                    return valueReferences;
                }

                public List<DataReference> getDataReferences() {
                    return dataReferences;
                }

                /**
                 * Replaces every %@ in the reference's URL with the id, e.g. /listings?category=%@
                 * with 12 gives /listings?category=12; a URL without %@ comes back unchanged.
                 */
                public String getFilterUrl(DataReference reference, int id){
                    String url = reference.getUrl();
                    url = url.replace("%@", "" + id);
                    return url;
                }

                public static class ValueReference extends BaseItem {

                }

                public static class DataReference extends BaseItem {

                }
            }
        }

    }
}
