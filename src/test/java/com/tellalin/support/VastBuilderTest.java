package com.tellalin.support;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

/** The VAST XML written from a VastAd (VAST 4 and 3). */
public class VastBuilderTest {

    /**
     * Each tracker key gets one URL ending in its own name, so an XPath result shows which element
     * took which tracker. The only media file is a VPAID JavaScript file. VAST 4 writes it as
     * InteractiveCreativeFile and VAST 3 as MediaFile.
     */
    private static VastAd ad(String version) {
        VastAd ad = new VastAd();
        ad.vastVersion = version;
        ad.adId = "ad-9";
        ad.adTitle = "Title";
        ad.duration = "00:00:15";
        ad.clickThroughUrl = "https://brand.example";
        for (String event : new String[]{"Impression", "Error", "ClickTracking", "CustomClick", "start", "Viewable"})
            ad.trackingEvents.put(event, new ArrayList<>(Arrays.asList(new Tracker("https://t.example/" + event, null))));
        ad.getMediaFiles().add(new VastAd.VastMediaFile("https://cdn.example/ad.js", "application/javascript",
                "progressive", "640", "360", "0", "VPAID", null, null));
        // The extension is raw XML. The Value check below shows it is written as markup, not as
        // escaped text.
        ad.extensions.add("<Extension type=\"x\"><Value>1</Value></Extension>");
        return ad;
    }

    private static Document write(VastAd ad) throws Exception {
        VastBuilder builder = new VastBuilder();
        builder.buildVast(ad);
        // Parsing the output back proves it is well-formed and lets the checks use XPath.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(builder.toXmlString())));
    }

    private static String eval(Document doc, String xpath) throws Exception {
        // Read as a string, a missing node gives "" and count() gives e.g. "1", so every check
        // compares strings.
        return (String) XPathFactory.newInstance().newXPath().evaluate(xpath, doc, XPathConstants.STRING);
    }

    @Test
    public void vast4DocumentIsWrittenFromTheAdAndVast3KeepsVpaidAsAMediaFile() throws Exception {
        Document doc = write(ad("4.0"));
        assertEquals("4.0", eval(doc, "/VAST/@version"));
        assertEquals("ad-9", eval(doc, "/VAST/Ad/@id"));
        assertEquals("https://t.example/Impression", eval(doc, "/VAST/Ad/InLine/Impression"));
        assertEquals("https://t.example/Error", eval(doc, "/VAST/Ad/InLine/Error"));
        String linear = "/VAST/Ad/InLine/Creatives/Creative/Linear/";
        assertEquals("00:00:15", eval(doc, linear + "Duration"));
        assertEquals("https://brand.example", eval(doc, linear + "VideoClicks/ClickThrough"));
        assertEquals("https://t.example/ClickTracking", eval(doc, linear + "VideoClicks/ClickTracking"));
        assertEquals("https://t.example/CustomClick", eval(doc, linear + "VideoClicks/CustomClick"));
        // CustomClick holds its URL as text, with no child elements.
        assertEquals("0", eval(doc, "count(" + linear + "VideoClicks/CustomClick/*)"));
        // only playback events are <Tracking>
        assertEquals("1", eval(doc, "count(" + linear + "TrackingEvents/Tracking)"));
        // Of the six tracker keys only start is a playback event. The other five get elements of
        // their own.
        assertEquals("start", eval(doc, linear + "TrackingEvents/Tracking/@event"));
        assertEquals("VPAID", eval(doc, linear + "MediaFiles/InteractiveCreativeFile/@apiFramework"));
        assertEquals("https://t.example/Viewable", eval(doc, "/VAST/Ad/InLine/ViewableImpression/Viewable"));
        assertEquals("1", eval(doc, "/VAST/Ad/InLine/Extensions/Extension/Value"));

        // VAST 3 keeps VPAID as a media file and has no VAST 4 elements
        doc = write(ad("3.0"));
        assertEquals("VPAID", eval(doc, linear + "MediaFiles/MediaFile/@apiFramework"));
        // Adding the three counts checks all of them in one assert: any one present makes the sum
        // nonzero.
        assertEquals("0", eval(doc, "count(//ViewableImpression) + count(//AdVerifications) + count(//CustomClick)"));
        assertEquals("1", eval(doc, "count(" + linear + "TrackingEvents/Tracking)"));
    }
}
