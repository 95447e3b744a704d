/*
 * Stand-in for the Flurry-like analytics agent (analytics.agent.setup): the Builder keeps its
 * settings and build() starts the agent for the app key, logging what it was given; the agent
 * sends nothing anywhere.
 */
package analytics.agent.setup;

import android.content.Context;
import android.util.Log;

public final class AnalyticsAgent {

    private static final String TAG = "AnalyticsAgent";
    private static String apiKey;

    private AnalyticsAgent() {
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    public static class Builder {
        private boolean flag;
        private int level = Log.WARN;
        private AgentOption option = AgentOption.STANDARD;

        public Builder withFlag(boolean flag) {
            this.flag = flag;
            return this;
        }

        public Builder withLevel(int level) {
            this.level = level;
            return this;
        }

        public Builder withOption(AgentOption option) {
            this.option = option;
            return this;
        }

        public void build(Context context, String key) {
            if (context == null || key == null || key.isEmpty()) {
                throw new IllegalArgumentException("API key not specified");
            }
            apiKey = key;
            Log.i(TAG, "Agent started for key " + key + " (flag=" + flag + ", level=" + level + ", option=" + option + ")");
        }
    }
}
