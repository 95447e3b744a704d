package lib.ads.sdk.video.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.network.HttpResponse;

@RunWith(RobolectricTestRunner.class)
public class VastParserTest {

    private static VastAd parse(String body) {
        HttpResponse response = new HttpResponse();
        response.body = body;
        return VastParser.parse(response);
    }

    @Test
    public void serverResponsesMapToAdsOrErrorCodes() {
        // A null response, a body that is not JSON, and a body with adm but no id all give null,
        // not an ad.
        assertNull(VastParser.parse(null));
        assertNull(parse("not json"));
        assertNull(parse("{\"adm\":\"%3CVAST%2F%3E\"}"));

        // nbr maps to an error code: 1 gives 1007, 2 gives 1009, 5 gives 1001 with nbrdesc as the
        // description, and 0 gives 1000. An id with an empty adm gives 1011.
        assertEquals(1007, parse("{\"id\":\"r\",\"nbr\":1}").errorCode);
        assertEquals(1009, parse("{\"id\":\"r\",\"nbr\":2}").errorCode);
        VastAd noFill = parse("{\"id\":\"r\",\"nbr\":5,\"nbrdesc\":\"no fill\"}");
        assertEquals(1001, noFill.errorCode);
        assertEquals("no fill", noFill.errorDescription);
        assertEquals(1000, parse("{\"id\":\"r\",\"nbr\":0}").errorCode);
        assertEquals(1011, parse("{\"id\":\"r\",\"adm\":\"\"}").errorCode);

        // adm is URL-encoded: %3C becomes <, + becomes a space and %22 becomes ", so it decodes to
        // <VAST version="3.0"/>. nbr -1 is kept as the errorCode.
        VastAd ad = parse("{\"id\":\"r\",\"nbr\":-1,\"adm\":\"%3CVAST+version%3D%223.0%22%2F%3E\","
                + "\"rewardedVideo\":[{\"rewardAmount\":5}],\"isBackEnabled\":true}");
        assertEquals(-1, ad.errorCode);
        assertEquals("<VAST version=\"3.0\"/>", ad.creative);
        assertEquals(true, ad.backEnabled);
        // A rewardedVideo entry becomes a COMPLETE tracking event of type "currency".
        assertEquals("currency", ad.trackingEvents.get(0).rewardType);
        assertEquals(5.0, ad.trackingEvents.get(0).rewardAmount, 0);
        assertEquals("COMPLETE", ad.trackingEvents.get(0).eventType);
    }
}
