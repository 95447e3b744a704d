package in.co.cc.nsdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import in.co.cc.nsdk.FB_NSDK;
import in.co.cc.nsdk.Host;
import in.co.cc.nsdk.NAZARASDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Analytics events, filtered by the config's nsdk_events/game_events flags, reach Firebase, TreasureData and Facebook. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private static List<String> logged(String tag, String prefix) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Matches on the message start. The callers' prefixes end in a comma, so a longer
            // event name with the same start isn't counted.
            if (item.msg.startsWith(prefix)) out.add(item.msg);
        }
        return out;
    }

    @Test
    public void gameEventsReachFirebaseAndSdkEventsAreHeldBack() {
        // FIREBASE takes game events but not SDK events. level_complete should reach it, and
        // exit_ads should be held back.
        Host.applyConfig("{\"analytics\":[{\"name\":\"FIREBASE\",\"enable\":true,\"key\":\"cbjr2\","
                + "\"nsdk_events\":false,\"game_events\":true},{\"name\":\"TREASUREDATA\",\"enable\":true,"
                + "\"databaseName\":\"cbjr2_db\",\"tableName\":\"events\",\"key\":\"cbjr2-td-write-key\"}]}");
        HashMap<String, String> params = new HashMap<>();
        params.put("Level no", "3");

        NAZARASDK.Analytics.TDLogEvent("level_complete", params);
        NAZARASDK.Analytics.TDLogEvent("exit_ads", params);

        List<String> level = logged("FA", "Logging event: name=level_complete,");
        assertEquals(1, level.size());
        // The parameter key "Level no" is logged as Level_no, with the space turned into an
        // underscore.
        assertTrue(level.get(0), level.get(0).contains("Level_no=3"));
        assertTrue(level.get(0).contains("device_id="));
        assertEquals(0, logged("FA", "Logging event: name=exit_ads,").size());

        // an event without parameters carries its date, time and device id
        NAZARASDK.Analytics.getManager().logEvent("tutorial_done");
        String tutorial = logged("FA", "Logging event: name=tutorial_done,").get(0);
        assertTrue(tutorial, tutorial.contains("date=") && tutorial.contains("time=") && tutorial.contains("device_id="));
        // and goes to the TreasureData client, which sends it on upload
        assertEquals(1, logged("TreasureData", "Added event: cbjr2_db.events {eventName=tutorial_done}").size());
        NAZARASDK.Analytics.TreasureData.uploadEventsTD();
        assertEquals(1, logged("TreasureData", "Uploaded 1 events").size());
    }

    @Test
    public void facebookEventsAreLoggedOnceFacebookIsOn() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Level no", "3");
        // Facebook is switched off first, so this event is dropped. FB_NSDK.init then turns
        // logging on.
        NAZARASDK.FBSDK.FBEnable = false;
        NAZARASDK.FBSDK.logEvent("level up", params);
        assertEquals(0, logged("AppEvents", "Event level up").size());

        FB_NSDK.init(RuntimeEnvironment.getApplication(), true);
        NAZARASDK.FBSDK.logEvent("level up", params);
        List<String> events = logged("AppEvents", "Event level up");
        assertEquals(1, events.size());
        // The Facebook log shows the same key rewrite: "Level no" becomes Level_no.
        assertTrue(events.get(0), events.get(0).contains("{Level_no=3}"));
    }
}
