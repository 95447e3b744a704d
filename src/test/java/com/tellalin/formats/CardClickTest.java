package com.tellalin.formats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.tellalin.overlay.IntentLauncher;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.ad.card.ImageCard;
import com.tellalin.sdk.ad.card.ImageCardListener;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.models.adcampaign.AdCampaign;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** A card's click opens its target by the click URL's scheme. */
@RunWith(RobolectricTestRunner.class)
public class CardClickTest {
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    private Intent click(String clickUrl) throws Exception {
        AdCampaign campaign = new AdCampaign(new JSONObject().put("offerId", "click-1").put("cards",
                new JSONArray().put(new JSONObject().put("cardType", 2).put("clickUrl", clickUrl))));
        ImageCard card = new ImageCard(host, false, new ImageCardListener() {
            public void showImage(Bitmap bitmap) { }
            public void setLoading(boolean loading) { }
            public void onContentPrepared() { }
            public void onContentPaused() { }
            public void onContentResumed() { }
            public void onContentStopped() { }
            public void onFinish() { }
            public void onAdClosed(boolean finished) { }
        }, campaign, new AdNetworkInfo(AdNetworkInfo.TELLALIN, null, new HashMap<>()),
                AdConfig.createWith("Cards", false, AdFormat.INTERSTITIAL));
        View image = new View(host);
        image.setTag("tellalin_tag_img_view_ad");
        card.onClick(image);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void eachSchemeOpensItsTarget() throws Exception {
        Intent dial = click("tel:5550123");
        assertEquals(Intent.ACTION_DIAL + " tel:5550123", dial.getAction() + " " + dial.getDataString());
        Intent sms = click("sms:5550123?body=hi");
        assertEquals(Intent.ACTION_SENDTO + " sms:5550123?body=hi", sms.getAction() + " " + sms.getDataString());
        Intent mail = click("mailto:ads@brand.example?subject=Offer&body=Hello");
        assertEquals("message/rfc822", mail.getType());
        assertEquals("ads@brand.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Offer Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT) + " " + mail.getStringExtra(Intent.EXTRA_TEXT));
        Intent whatsapp = click("whatsapp:body=Look");
        assertEquals("com.whatsapp Look", whatsapp.getPackage() + " " + whatsapp.getStringExtra(Intent.EXTRA_TEXT));
        Intent share = click("share:body=Hi");
        assertEquals("text/plain null Hi", share.getType() + " " + share.getPackage() + " " + share.getStringExtra(Intent.EXTRA_TEXT));
        Intent view = click("https://brand.example/offer");
        assertEquals(Intent.ACTION_VIEW + " https://brand.example/offer", view.getAction() + " " + view.getDataString());
        assertNull(click("intent://scan/#Intent;scheme=zxing;package=com.example.none;end"));
    }

    @Test
    public void aLaterShareDoesNotReuseTheTextOfTheOneBefore() {
        IntentLauncher launcher = new IntentLauncher(host);
        launcher.sendMail("mailto:ads@brand.example?body=Hello");
        shadowOf(host).getNextStartedActivity();
        launcher.shareToAnyApp("share:title=none");
        assertEquals("", shadowOf(host).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
}
