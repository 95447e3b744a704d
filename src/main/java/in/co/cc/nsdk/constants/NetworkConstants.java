package in.co.cc.nsdk.constants;

/**
 * The game backend's endpoints. BASE_URL is set by the app at start (NAZARASDK.URL.changeBaseURL);
 * each URL path is appended to it, and its id is the api index that a reply is dispatched by.
 */
public class NetworkConstants {

    /**
     * Mutable and global; endpoints resolve against whatever value it holds when a request is
     * made.
     */
    public static String BASE_URL = "https://gateway.example/api/v1";

    /** The install referrer is sent as a GET whose query starts right after this. */
    public static final String INSTALL_REFERRER_BASE_URL = "https://gateway.example/api/v1/install/referrer?";

    public enum URL {
        /**
         * Several endpoints share a path (e.g. the three attribute calls), so only the id tells
         * them apart. Keep ids unique.
         */
        AUTH_CREATE("/auth/create", "1"),
        AUTH_LOGIN("/auth/login", "2"),
        REFRESH_ACCESS_TOKEN("/auth/refresh", "3"),
        GET_APP_ATTRIBUTES("/app/attributes", "4"),
        UPDATE_APP_ATTRIBUTES("/app/attributes", "5"),
        DELETE_APP_ATTRIBUTES("/app/attributes", "6"),
        GET_USER_PROFILE("/user/profile", "7"),
        UPDATE_USER_PROFILE("/user/profile", "8"),
        ENABLE_NOTIFICATIONS("/notifications/device", "9"),
        DISABLE_NOTIFICATIONS("/notifications/device", "10"),
        GET_NOTIFICATIONS("/notifications", "11"),
        POST_NOTIFICATIONS("/notifications", "12"),
        SUBSCRIBE_TOPIC("/topics/$1", "13"),
        UNSUBSCRIBE_TOPIC("/topics/$1", "14"),
        EVENT_POST("/events", "15"),
        INSTALL_REFERRER_EVENT("/install/referrer", "16");

        private final String url;
        private final String id;

        URL(String url, String id) {
            this.url = url;
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public String getId() {
            return id;
        }

        /** The endpoint with this api index, or null. */
        public static URL fromId(String id) {
            for (URL u : values()) {
                if (u.id.equals(id))
                    return u;
            }
            return null;
        }
    }

    public enum ErrorCodes {
        PARAM_ERROR, PARSE_ERROR, UNABLE_TO_GET_GCM_TOKEN
    }
}
