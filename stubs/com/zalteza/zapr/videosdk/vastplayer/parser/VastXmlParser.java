package com.zalteza.zapr.videosdk.vastplayer.parser;

import com.zalteza.zapr.videosdk.vastplayer.util.VastDownloader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the Zapr VAST player SDK's VAST XML parser (vendor SDK, not available). It reads
 * the first InLine ad of a VAST document. parse returns 0 when the ad has a media file, 2 for a
 * document that is not XML, 3 when there is no InLine ad, 4 when the ad has no media file.
 */
public class VastXmlParser {
    private final VastDownloader downloader;
    private VastModel model;

    public VastXmlParser(VastDownloader downloader) {
        this.downloader = downloader;
    }

    public int parse(String vastXml) {
        Document document;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(vastXml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return 2;
        }
        NodeList inLines = document.getElementsByTagName("InLine");
        if (inLines.getLength() == 0) {
            return 3;
        }
        Element inLine = (Element) inLines.item(0);
        VastModel parsed = new VastModel();
        NodeList mediaFiles = inLine.getElementsByTagName("MediaFile");
        if (mediaFiles.getLength() == 0 || mediaFiles.item(0).getTextContent().trim().isEmpty()) {
            return 4;
        }
        parsed.mediaFileUrl = mediaFiles.item(0).getTextContent().trim();
        NodeList durations = inLine.getElementsByTagName("Duration");
        if (durations.getLength() > 0) {
            // HH:MM:SS or HH:MM:SS.mmm
            String[] parts = durations.item(0).getTextContent().trim().split(":");
            parsed.durationMillis = (long) ((Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60
                    + Double.parseDouble(parts[2])) * 1000);
        }
        NodeList clickThroughs = inLine.getElementsByTagName("ClickThrough");
        if (clickThroughs.getLength() > 0) {
            parsed.clickThrough = clickThroughs.item(0).getTextContent().trim();
        }
        NodeList impressions = inLine.getElementsByTagName("Impression");
        for (int i = 0; i < impressions.getLength(); i++) {
            parsed.impressions.add(impressions.item(i).getTextContent().trim());
        }
        NodeList trackings = inLine.getElementsByTagName("Tracking");
        for (int i = 0; i < trackings.getLength(); i++) {
            Element tracking = (Element) trackings.item(i);
            String event = tracking.getAttribute("event");
            if (!parsed.trackingEvents.containsKey(event)) {
                parsed.trackingEvents.put(event, new ArrayList<String>());
            }
            parsed.trackingEvents.get(event).add(tracking.getTextContent().trim());
        }
        model = parsed;
        return 0;
    }

    public VastModel getModel() {
        return model;
    }
}
