package in.co.cc.nsdk.constants;

import java.util.HashMap;

/**
 * Constants shared by the SDK: the request priority and the empty map returned when there is
 * nothing to give.
 */
public class NordedexConstants {

    /**
     * One shared instance; a caller that receives it must not add entries, or every later caller
     * gets them too.
     */
    public static final HashMap<String, String> EMPTY_HASHMAP = new HashMap<>();

    /**
     * Priority of a request in the offline queue; the queue sends the lowest value first.
     */
    public static class Priority {
        public static final int DEFAULT = 1;
    }
}
