/*
 * Assembles a VAST XML document from a VastAd and serializes it to a string. buildVast sets
 * trackingsByEvent, creates the VAST/Ad root and lets buildInLine create the InLine and Linear
 * skeleton held in fields. It then fills those elements through the private add methods, and
 * toXmlString writes the result with a transformer shared by all instances. Versions starting with
 * "4" also get ViewableImpression, AdVerifications and CustomClick output. buildVast must run once
 * per builder before toXmlString, since a document takes a single root element.
 */
package com.tellalin.support;

import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.utils.StringUtils;

import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class VastBuilder implements Serializable
{

	private static DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance ();
	private static DocumentBuilder documentBuilder = null;

	private static TransformerFactory transformerFactory = TransformerFactory.newInstance ();
	private static Transformer transformer = null;

	/**
	 * Runs once per class load; a failure is logged and leaves the parser or transformer null.
	 */
	static
	{
		// Extension XML comes from the ad server, so external entities must not be resolved
		try
		{
			documentBuilderFactory.setFeature ( "http://xml.org/sax/features/external-general-entities", false );
			documentBuilderFactory.setFeature ( "http://xml.org/sax/features/external-parameter-entities", false );
		} catch (ParserConfigurationException e)
		{
			// the platform parser does not support these features
		}

		try
		{
			// Created after the entity features are set, because a builder takes the factory's
			// settings when it is created.
			documentBuilder = documentBuilderFactory.newDocumentBuilder ();
		} catch (ParserConfigurationException e)
		{
			Logger.printStackTrace ( "Could not get a document builder for tellalin vast ad ", e );
		}

		try
		{
			transformer = transformerFactory.newTransformer ();
		} catch (TransformerConfigurationException e)
		{
			Logger.printStackTrace ( "Could not get transformer for tellalin vast ad ", e );
		}
	}


	/**
	 * Each instance owns an empty document from the shared parser, so construction depends on the
	 * static block having created it.
	 */
	private Document document = documentBuilder.newDocument ();

	private Element adElement;
	private Element inLineElement;
	private Element creativesElement;

	private Element linearElement;
	private Element videoClicksElement;
	private Element trackingEventsElement;
	private Element mediaFilesElement;

	/**
	 * Maps event names to trackers, taken from the VastAd in buildVast and read by every add
	 * method. ClickTracking goes to VideoClicks, and Impression and Error go to InLine. In version
	 * 4, Viewable, NotViewable and ViewUndetermined go to ViewableImpression, ViewableImpression
	 * goes to Verification and CustomClick goes to VideoClicks; other names become Tracking
	 * elements.
	 */
	private Map<String, List<Tracker>> trackingsByEvent;

	VastBuilder ()
	{
	}

	/**
	 * The URL is wrapped in CDATA so characters such as & in query strings need no escaping.
	 */
	private Element createImpression (String url)
	{
		final Element impressionElement = document.createElement ( "Impression" );
		impressionElement.appendChild ( document.createCDATASection ( url ) );
		return impressionElement;
	}

	/**
	 * Expects a CDATA node from this document; the event name is written to the event attribute
	 * unchanged.
	 */
	private void addTracking (String event, CDATASection url, Element parnetElement)
	{
		final Element trackingElement = document.createElement ( "Tracking" );
		trackingElement.setAttribute ( "event", event );
		trackingElement.appendChild ( url );

		parnetElement.appendChild ( trackingElement );
	}

	private CDATASection createCdata (String title)
	{
		return document.createCDATASection ( title );
	}

	/**
	 * Needs adElement to exist. Keeps the new InLine, Creatives, Linear, VideoClicks,
	 * TrackingEvents and MediaFiles elements in fields for the later add steps. buildVast attaches
	 * Creatives to InLine later, so it follows AdTitle, Impression and Error.
	 */
	private void buildInLine ()
	{
		inLineElement = document.createElement ( "InLine" );
		final Element adSystemElement = document.createElement ( "AdSystem" );
		adSystemElement.setTextContent ( "Tellalin" );

		inLineElement.appendChild ( adSystemElement );

		creativesElement = document.createElement ( "Creatives" );
		final Element curCreative = document.createElement ( "Creative" );
		creativesElement.appendChild ( curCreative );

		linearElement = document.createElement ( "Linear" );
		curCreative.appendChild ( linearElement );

		videoClicksElement = document.createElement ( "VideoClicks" );
		trackingEventsElement = document.createElement ( "TrackingEvents" );

		linearElement.appendChild ( videoClicksElement );
		linearElement.appendChild ( trackingEventsElement );

		mediaFilesElement = document.createElement ( "MediaFiles" );
		linearElement.appendChild ( mediaFilesElement );

		adElement.appendChild ( inLineElement );

	}

	/**
	 * Within VideoClicks, the ClickTracking entries come before ClickThrough. Duration and the
	 * optional AdParameters are appended to Linear after the VideoClicks, TrackingEvents and
	 * MediaFiles built by buildInLine. Trackers that are null or have empty URLs are skipped.
	 */
	private void addLinearDetails (VastAd vastAd)
	{
		if (trackingsByEvent.get ( "ClickTracking" ) != null)
		{
			for (Tracker trackingUrl : trackingsByEvent.get ( "ClickTracking" ))
			{
				if (trackingUrl != null && StringUtils.isNotEmpty ( trackingUrl.getUrl () ))
				{
					Element clickTrackingElement = document.createElement ( "ClickTracking" );
					CDATASection clickTracking = document.createCDATASection ( trackingUrl.getUrl () );

					clickTrackingElement.appendChild ( clickTracking );
					videoClicksElement.appendChild ( clickTrackingElement );
				}
			}
		}

		addCustomTrackingEvents ();

		if (StringUtils.isNotEmpty ( vastAd.clickThroughUrl ))
		{
			Element clickThroughElement = document.createElement ( "ClickThrough" );
			CDATASection clickThroughUrl = document.createCDATASection ( vastAd.clickThroughUrl );

			clickThroughElement.appendChild ( clickThroughUrl );
			videoClicksElement.appendChild ( clickThroughElement );
		}

		Element durationElement = document.createElement ( "Duration" );
		durationElement.setTextContent ( vastAd.duration );

		linearElement.appendChild ( durationElement );

		if (StringUtils.isNotEmpty ( vastAd.adParameters ))
		{
			Element adParametersElement = document.createElement ( "AdParameters" );
			adParametersElement.appendChild ( document.createCDATASection ( vastAd.adParameters ) );

			linearElement.appendChild ( adParametersElement );
		}

		for (VastAd.VastMediaFile vastMediaFile : vastAd.getMediaFiles ())
		{

			Element mediaFileElement;

			// Version "4.1" with apiFramework "VPAID" gives InteractiveCreativeFile; version
			// "3.0", or a missing apiFramework, gives MediaFile.
			if (vastAd.vastVersion.startsWith ( "4" ) && vastMediaFile.getApiFramework () != null
					&& vastMediaFile.getApiFramework ().startsWith ( "VPAID" ))
			{
				mediaFileElement = document.createElement ( "InteractiveCreativeFile" );
			} else
			{
				mediaFileElement = document.createElement ( "MediaFile" );
			}

			mediaFileElement.setAttribute ( "delivery", vastMediaFile.getDelivery () );
			mediaFileElement.setAttribute ( "width", vastMediaFile.getWidth () );
			mediaFileElement.setAttribute ( "height", vastMediaFile.getHeight () );
			mediaFileElement.setAttribute ( "bitrate", vastMediaFile.getBitrate () );
			mediaFileElement.setAttribute ( "type", vastMediaFile.getType () );

			// The five basic attributes are always set; scalable, maintainAspectRatio and
			// apiFramework are written only when non-null.
			if (vastMediaFile.getScalable () != null)
			{
				mediaFileElement.setAttribute ( "scalable", vastMediaFile.getScalable ().toString () );
			}

			if (vastMediaFile.getMaintainAspectRatio () != null)
			{
				mediaFileElement.setAttribute ( "maintainAspectRatio", vastMediaFile.getMaintainAspectRatio ().toString () );
			}

			if (vastMediaFile.getApiFramework () != null)
			{
				mediaFileElement.setAttribute ( "apiFramework", vastMediaFile.getApiFramework () );
			}

			mediaFileElement.appendChild ( document.createCDATASection ( vastMediaFile.getUrl () ) );

			mediaFilesElement.appendChild ( mediaFileElement );
		}

	}

	/**
	 * Impression URLs are appended straight to InLine, one element each, skipping null trackers
	 * and empty URLs.
	 */
	private void addImpressions ()
	{
		if (trackingsByEvent.get ( "Impression" ) != null)
		{
			for (Tracker trackingUrl : trackingsByEvent.get ( "Impression" ))
			{
				if (trackingUrl != null && StringUtils.isNotEmpty ( trackingUrl.getUrl () ))
				{
					final Element impressionElement = createImpression ( trackingUrl.getUrl () );
					inLineElement.appendChild ( impressionElement );
				}
			}
		}
	}

	/**
	 * Error URLs follow the impressions in InLine because buildVast calls this after
	 * addImpressions.
	 */
	private void addErrors ()
	{
		if (trackingsByEvent.get ( "Error" ) != null)
		{
			for (Tracker trackingUrl : trackingsByEvent.get ( "Error" ))
			{
				if (trackingUrl != null && StringUtils.isNotEmpty ( trackingUrl.getUrl () ))
				{
					final Element errorElement = document.createElement ( "Error" );
					errorElement.appendChild ( document.createCDATASection ( trackingUrl.getUrl () ) );
					inLineElement.appendChild ( errorElement );
				}
			}
		}
	}

	/**
	 * Turns every event key outside the listed names, compared ignoring case, into one Tracking
	 * element per usable tracker under TrackingEvents, in the map's iteration order. For example,
	 * key "start" with two URLs gives two Tracking elements with event="start".
	 */
	private void addCustomTrackingEvents ()
	{
		for (String eventType : trackingsByEvent.keySet ())
		{
			if (eventType.equalsIgnoreCase ( "ClickTracking" ) || eventType.equalsIgnoreCase ( "CompanionClickTracking" )
					|| eventType.equalsIgnoreCase ( "Impression" ) || eventType.equalsIgnoreCase ( "Viewable" )
					|| eventType.equalsIgnoreCase ( "NotViewable" ) || eventType.equalsIgnoreCase ( "ViewUndetermined" )
					|| eventType.equalsIgnoreCase ( "Error" ) || eventType.equalsIgnoreCase ( "CustomClick" )
					|| eventType.equalsIgnoreCase ( "ViewableImpression" ))
			{
				continue;
			}

			final List<Tracker> pixelUrlList = trackingsByEvent.get ( eventType );
			if (pixelUrlList != null && pixelUrlList.size () > 0)
			{
				for (Tracker trackingUrls : pixelUrlList)
				{
					if (trackingUrls != null && StringUtils.isNotEmpty ( trackingUrls.getUrl () ))
					{
						addTracking ( eventType, document.createCDATASection ( trackingUrls.getUrl () ), trackingEventsElement );
					}
				}
			}
		}
	}

	/**
	 * Serializes the whole document with the shared transformer, so it reflects only what
	 * buildVast has added.
	 */
	String toXmlString () throws TransformerException
	{
		DOMSource source = new DOMSource ( document );
		StringWriter strWriter = new StringWriter ();
		StreamResult result = new StreamResult ( strWriter );

		transformer.transform ( source, result );
		return strWriter.toString ();
	}

	/**
	 * Each step appends to InLine, so its children end up as AdSystem, AdTitle, the Impression and
	 * Error entries, Creatives, Extensions, then ViewableImpression and AdVerifications for
	 * version 4.
	 */
	public void buildVast (VastAd vastAd)
	{

		Element vastElement = document.createElement ( "VAST" );
		vastElement.setAttribute ( "version", vastAd.vastVersion );

		adElement = document.createElement ( "Ad" );
		vastElement.appendChild ( adElement );

		document.appendChild ( vastElement );

		trackingsByEvent = vastAd.trackingEvents;

		adElement.setAttribute ( "id", vastAd.adId );
		buildInLine ();

		final Element adTitle = document.createElement ( "AdTitle" );
		adTitle.appendChild ( createCdata ( vastAd.adTitle ) );

		inLineElement.appendChild ( adTitle );

		addImpressions ();
		addErrors ();

		addLinearDetails ( vastAd );

		inLineElement.appendChild ( creativesElement );

		final Element extensionsElement = document.createElement ( "Extensions" );
		inLineElement.appendChild ( extensionsElement );

		try
		{
			// Each non-empty extension string is parsed as its own XML document and its root is
			// deep-imported, because a node from another document cannot be appended directly. The
			// try covers the whole loop, so one malformed extension stops the rest while earlier
			// ones stay.
			for (int i = 0 ; i < vastAd.extensions.size () ; i++)
			{
				String vastExtensionXml = vastAd.extensions.get ( i );
				if( vastExtensionXml != null && vastExtensionXml.length () > 0 )
				{
					Document doc = documentBuilder.parse ( new InputSource ( new StringReader ( vastExtensionXml ) ) );
					Element extensionChild = doc.getDocumentElement ();
					extensionsElement.appendChild ( document.importNode ( extensionChild, true ) );
				}
			}
		}
		catch (Exception e)
		{
			Logger.printStackTrace ( e );
		}

		// ViewableImpression is added for every version 4 ad, even when no Viewable, NotViewable
		// or ViewUndetermined trackers exist; each tracker becomes an element named by its key as
		// written in the map.
		if (vastAd.vastVersion.startsWith ( "4" ))
		{
			final Element viewableImpressionElement = document.createElement ( "ViewableImpression" );
			inLineElement.appendChild ( viewableImpressionElement );

			for (String eventType : trackingsByEvent.keySet ())
			{
				if (eventType.equalsIgnoreCase ( "Viewable" ) || eventType.equalsIgnoreCase ( "NotViewable" )
						|| eventType.equalsIgnoreCase ( "ViewUndetermined" ))
				{
					final List<Tracker> pixelUrlList = trackingsByEvent.get ( eventType );
					if (pixelUrlList != null && pixelUrlList.size () > 0)
					{
						for (Tracker trackingUrls : pixelUrlList)
						{
							if (trackingUrls != null && StringUtils.isNotEmpty ( trackingUrls.getUrl () ))
							{
								final Element trackingElement = document.createElement ( eventType );
								trackingElement.appendChild ( document.createCDATASection ( trackingUrls.getUrl () ) );
								viewableImpressionElement.appendChild ( trackingElement );
							}
						}
					}
				}
			}
		}


		if (vastAd.vastVersion.startsWith ( "4" ))
		{

			final Element adVerificationsElement = document.createElement ( "AdVerifications" );
			final Element verificationElement = document.createElement ( "Verification" );

			adVerificationsElement.appendChild ( verificationElement );

			inLineElement.appendChild ( adVerificationsElement );

			// JavaScript resources take precedence; only without them are ViewableImpression
			// trackers placed in Verification, using the first key that matches ignoring case.
			if (vastAd.javaScriptResources.size () > 0)
			{
				for (String resourceUrl : vastAd.javaScriptResources)
				{
					final Element javaScriptResourceElement = document.createElement ( "JavaScriptResource" );
					javaScriptResourceElement.appendChild ( document.createCDATASection ( resourceUrl ) );
					verificationElement.appendChild ( javaScriptResourceElement );
				}
			} else
			{
				for (String eventType : trackingsByEvent.keySet ())
				{
					if (eventType.equalsIgnoreCase ( "ViewableImpression" ))
					{
						final List<Tracker> pixelUrlList = trackingsByEvent.get ( eventType );
						if (pixelUrlList != null && pixelUrlList.size () > 0)
						{
							for (Tracker trackingUrls : pixelUrlList)
							{
								if (trackingUrls != null && StringUtils.isNotEmpty ( trackingUrls.getUrl () ))
								{
									final Element trackingElement = document.createElement ( eventType );
									trackingElement.appendChild ( document.createCDATASection ( trackingUrls.getUrl () ) );
									verificationElement.appendChild ( trackingElement );
								}
							}
						}

						break;
					}
				}
			}
		}

		// CustomClick trackers go at the end of VideoClicks, after ClickThrough, and only the
		// first key that matches ignoring case is used.
		if (vastAd.vastVersion.startsWith ( "4" ))
		{
			for (String eventType : trackingsByEvent.keySet ())
			{
				if (eventType.equalsIgnoreCase ( "CustomClick" ))
				{
					final List<Tracker> pixelUrlList = trackingsByEvent.get ( eventType );
					if (pixelUrlList != null && pixelUrlList.size () > 0)
					{
						for (Tracker trackingUrls : pixelUrlList)
						{
							if (trackingUrls != null && StringUtils.isNotEmpty ( trackingUrls.getUrl () ))
							{
								final Element trackingElement = document.createElement ( eventType );
								trackingElement.appendChild ( document.createCDATASection ( trackingUrls.getUrl () ) );
								videoClicksElement.appendChild ( trackingElement );
							}
						}
					}

					break;
				}
			}

		}
	}
}
