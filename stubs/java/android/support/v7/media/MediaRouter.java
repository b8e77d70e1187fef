// Stand-in for the mediarouter-v7 support library, which no registry serves: only the members this app calls.
package android.support.v7.media;

/**
 * Media routes: the app only names RouteInfo, the route of a detected cast device.
 */
public final class MediaRouter {

    private MediaRouter() {
    }

    /**
     * A route to a cast device, known by its name.
     */
    public static final class RouteInfo {
        private final String mName;

        /**
         * This constructor is public in this stub; in the support library only the router creates
         * routes.
         */
        public RouteInfo(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }

        @Override
        public String toString() {
            return "RouteInfo{name=" + mName + "}";
        }
    }
}
