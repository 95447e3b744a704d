package com.tellalin.sdk.verification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.tellalin.overlay.AdTemplateStore;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.utils.DisplayUtils;
import com.tellalin.sdk.utils.StringUtils;

import com.iab.omid.library.tellalin.Omid;
import com.iab.omid.library.tellalin.ScriptInjector;
import com.iab.omid.library.tellalin.adsession.AdEvents;
import com.iab.omid.library.tellalin.adsession.AdSession;
import com.iab.omid.library.tellalin.adsession.AdSessionConfiguration;
import com.iab.omid.library.tellalin.adsession.AdSessionContext;
import com.iab.omid.library.tellalin.adsession.Owner;
import com.iab.omid.library.tellalin.adsession.Partner;
import com.iab.omid.library.tellalin.adsession.VerificationScriptResource;
import com.iab.omid.library.tellalin.adsession.video.InteractionType;
import com.iab.omid.library.tellalin.adsession.video.PlayerState;
import com.iab.omid.library.tellalin.adsession.video.Position;
import com.iab.omid.library.tellalin.adsession.video.VastProperties;
import com.iab.omid.library.tellalin.adsession.video.VideoEvents;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This singleton class will provide all required api for OMSDK integration
 * and managing OMSDK session.
 */
public class OmidManager {

    /**
     * AdEvents provides event definitions to indicate various AdSession level changes
     */
    private AdEvents adEvents;

    /**
     * VideoEvents provides event definitions to indicate video playback changes
     */
    private VideoEvents videoEvents;

    /**
     * Information about the partner(integration SDK) which uses the Om Service
     */
    private Partner partner;

    /**
     * The current ad session
     */
    private AdSession adSession;

    private boolean enabled = false;

    /**
     * Instance of this class.
     */
    private static OmidManager instance;

    /**
     * A map which holds all fired events
     */
    private static HashMap<String, Boolean> firedEvents = new HashMap<>();

    private OmidManager() {
    }

    /**
     * Provides the state of OM and the Manager
     */
    private boolean isStateValid() {
        // All four must be present: the service script, video events, ad events and the session.
        if (DisplayUtils.isValidString(AdTemplateStore.omidJsServiceContent) && videoEvents != null && adEvents != null && adSession != null) {
            return true;
        } else {
            Logger.e("TELLALIN_OM_MANAGER videoEvents = " + videoEvents + ", adEvents = " + adEvents + ", adSession = " + adSession + " [OM is in invalid State]");
            return false;
        }
    }

    /**
     * Provides the adSession if the session context is successfully created
     *
     * @param adView               Optional object which we provide during AdSession context creation
     * @param sessionConfiguration Object containing information about the parties
     *                             involved in initializing an AdSession.
     * @param sessionContext       Holds all the objects that could be used during
     *                             AdSession creation.
     * @param friendlyObstructions List of views which should be considered as friendly
     */
    private AdSession createAdSession(View adView, AdSessionConfiguration sessionConfiguration, AdSessionContext sessionContext, ArrayList<View> friendlyObstructions, boolean isNativeVideo) {

        AdSession adSession = null;
        // If either input failed to build, null is returned and no exception is thrown.
        if (sessionContext != null && sessionConfiguration != null) {
            try {
                // Any throwable from the factory is logged and turned into a null return.
                adSession = AdSession.createAdSession(sessionConfiguration, sessionContext);
                Logger.d("TELLALIN_OM_MANAGER Session created successfully in [tryInitSession]");
            } catch (Throwable exception) {
                Logger.e("TELLALIN_OM_MANAGER Error occurred in [tryInitSession] for [createAdSession] with message: " + exception.toString());
            }
        }
        return adSession;
    }

    /**
     * Provides the config which is used to initiate the adSession.
     *
     * @param creativeType Type of the creative
     */
    private AdSessionConfiguration createAdSessionConfiguration(Owner creativeType, boolean isNativeVideo) {
        AdSessionConfiguration adSessionConfiguration = null;

        try {


            // JAVASCRIPT creatives pass the type twice with true. Native video passes it twice
            // with false. Other native ads pass null as the second argument.
            if (creativeType == Owner.JAVASCRIPT) {
                adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(creativeType, creativeType, true);
            } else {
                if (isNativeVideo) {
                    adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(creativeType, creativeType, false);
                } else {
                    adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(creativeType, null, false);
                }
            }
            Logger.d("TELLALIN_OM_MANAGER AdSessionConfiguration created in [createAdSessionConfiguration]");
        } catch (Throwable exception) {
            Logger.e("TELLALIN_OM_MANAGER Error occurred in [createAdSessionConfiguration] for [createAdSessionConfiguration] with message: " + exception.toString());
        }
        return adSessionConfiguration;
    }

    /**
     * Holds all the objects that could be used during AdSession creation.
     *
     * @param webView                    The WebView which should be tracked for OM
     * @param verificationScriptResource List of verificationScriptResource
     */
    private AdSessionContext createAdSessionContext(WebView webView, List<VerificationScriptResource> verificationScriptResource) {
        AdSessionContext adSessionContext = null;


        try {
            // A WebView selects the web-view context. Otherwise the stored OM service script and
            // the verification resources are used.
            if (webView != null) {
                adSessionContext = AdSessionContext.createHtmlAdSessionContext(partner, webView, "");
            } else {
                adSessionContext = AdSessionContext.createNativeAdSessionContext(partner, AdTemplateStore.omidJsServiceContent, verificationScriptResource, "");

            }
            Logger.d("TELLALIN_OM_MANAGER AdSessionContext created at [createAdSessionContext]");
        } catch (Throwable exception) {
            Logger.e("TELLALIN_OM_MANAGER Error occurred in [createAdSessionContext] for [createAdSessionContext] with message: " + exception.toString());
        }
        return adSessionContext;
    }

    /**
     * Provides a Partner object, either an existing one or will create a new one if previous partner object is [null]
     *
     * @param partnerName    Name of the partner which integrated OM
     * @param partnerVersion Version of the partner which integrated OM
     */
    private Partner createPartner(String partnerName, String partnerVersion) {
        Partner tPartner = null;

        // Once a partner exists it is reused, and later name and version arguments are ignored.
        if (partner != null) {
            return partner;
        }

        try {
            tPartner = Partner.createPartner(partnerName, partnerVersion);
            Logger.d("TELLALIN_OM_MANAGER Partner created successfully in [createPartner]");
        } catch (Throwable exception) {
            Logger.e("TELLALIN_OM_MANAGER Error occurred in [createPartner] with message: " + exception.toString());
        }
        return tPartner;
    }


    /**
     * Provides VastProperties to be used during video ad events
     *
     * @param isSkippable true if the video is skippable
     * @param skipOffset  float value for skip offset
     */
    private VastProperties createVastProperties(boolean isSkippable, float skipOffset) {

        VastProperties vastProperties;

        // A skippable ad passes its offset. A non-skippable ad passes no offset, so skipOffset is
        // ignored.
        if (isSkippable) {
            vastProperties = VastProperties.createVastPropertiesForSkippableVideo(skipOffset, true, Position.STANDALONE);
        } else {
            vastProperties = VastProperties.createVastPropertiesForNonSkippableVideo(true, Position.STANDALONE);
        }

        Logger.d("TELLALIN_OM_MANAGER created Vast Properties at [createVastPropertiesNativeVideo]");

        return vastProperties;
    }

    /**
     * Provides the instance of this class
     */
    public static synchronized OmidManager getInstance() {
        // Access is synchronized, so only one instance is created even under concurrent first
        // calls.
        if (instance == null) {
            instance = new OmidManager();
        }
        return instance;
    }


    /**
     * Creates and Initializes all the components necessary for a Native ad session
     *
     * @param adView               View of the ad
     * @param verifications        Measurement provider model
     * @param friendlyObstructions List of views considered friendly
     * @param isNativeVideo        True if it's a video ad, creativeType is native.
     */
    private void setUpNative(View adView, List<OmidVerification> verifications, ArrayList<View> friendlyObstructions, boolean isNativeVideo) {
        if (!DisplayUtils.isValidString(AdTemplateStore.omidJsServiceContent)) {
            Logger.e("TELLALIN_OM_MANAGER omidJSServiceContent is not valid in [setUpNative]");
            return;
        }

        // Only one session is held at a time. destroySession must run before another ad can be set
        // up; until then every setup call is a no-op.
        if (adSession != null) {
            Logger.d("TELLALIN_OM_MANAGER adSession already created in [setUpNative]");
            return;
        }

        if (verifications == null || verifications.size() == 0) {
            Logger.e("TELLALIN_OM_MANAGER measurementProviderModelList is not valid in [setUpNative]");
            return;
        }

        List<VerificationScriptResource> verificationScriptResources = new ArrayList<>();
        VerificationScriptResource verificationScriptResource = null;

        for (OmidVerification omidVerificationProvider : verifications) {
            try {
                // An entry is kept if either the vendor key or the URL is non-empty. An empty or
                // malformed URL makes the URL constructor throw. That throw is caught below, so
                // only that entry is skipped and the loop goes on.
                if (StringUtils.isNotEmpty(omidVerificationProvider.getVendorKey()) || StringUtils.isNotEmpty(omidVerificationProvider.getJavascriptResourceUrl())) {
                    if (StringUtils.isNotEmpty(omidVerificationProvider.getVerificationParameters())) {
                        verificationScriptResource = VerificationScriptResource.createVerificationScriptResourceWithParameters(omidVerificationProvider.getVendorKey(), new URL(omidVerificationProvider.getJavascriptResourceUrl()), omidVerificationProvider.getVerificationParameters());
                        Logger.d("TELLALIN_OM_MANAGER VerificationScriptResource created with " + "[vendorKey = " + omidVerificationProvider.getVendorKey() + "], [url = " + omidVerificationProvider.getJavascriptResourceUrl() + "], [params = " + omidVerificationProvider.getVerificationParameters() + "] in [setUpNative]");
                    } else {
                        verificationScriptResource = VerificationScriptResource.createVerificationScriptResourceWithoutParameters(omidVerificationProvider.getVendorKey(), new URL(omidVerificationProvider.getJavascriptResourceUrl()));
                        Logger.d("TELLALIN_OM_MANAGER VerificationScriptResource created with " + "[vendorKey = " + omidVerificationProvider.getVendorKey() + "], [url = " + omidVerificationProvider.getJavascriptResourceUrl() + "] in [setUpNative]");
                    }
                    verificationScriptResources.add(verificationScriptResource);
                }
            } catch (Throwable exception) {
                Logger.e("TELLALIN_OM_MANAGER Error occurred in creating [createVerificationScriptResource] in [setUpNative] with message: " + exception.toString());
            }
        }


        // If no entry produced a resource, no session is made, even though the input list was
        // non-empty.
        if (verificationScriptResources.size() == 0) {
            Logger.e("TELLALIN_OM_MANAGER verificationScriptResources is not valid in [setUpNative]");
            return;
        }

        // Passing a null WebView selects the script-based context built from the stored service
        // content and the resources.
        AdSessionContext sessionContext = createAdSessionContext(null, verificationScriptResources);
        AdSessionConfiguration adSessionConfig = createAdSessionConfiguration(Owner.NATIVE, isNativeVideo);
        adSession = createAdSession(adView, adSessionConfig, sessionContext, friendlyObstructions, false);


        if (adSession == null) {
            return;
        }

        // Registration comes after the session is stored in the field, because registerAdView acts
        // on that field rather than on a local value.
        registerAdView(adView);
        // Each view goes through addFriendlyObstruction, which repeats the availability, enabled
        // and session checks.
        setFriendlyObstructions(adSession, friendlyObstructions);

        // Without ad events the setup stops early, but the session stays stored and blocks new
        // setups until it is destroyed.
        adEvents = createAdEvents();
        if (adEvents == null) {
            return;
        }

        if (isNativeVideo) {
            videoEvents = createVideoEvents();
        }

        startSession();

        // With no braces, the if governs only the try block that follows. For native video the
        // impression is not sent here; it is sent once in trackVideoEvent on "loaded".
        if (!isNativeVideo)
            try {
                adEvents.impressionOccurred();
                Logger.d("TELLALIN_OM_MANAGER Impression occurred in [setUpNative] for AdEvents");
            } catch (Throwable exception) {
                Logger.e("TELLALIN_OM_MANAGER Error occurred in [setUpNative] for [impressionOccurred] with message: " + exception.toString());
            }
    }

    /**
     * Creates and Initializes the webView for an ad session
     *
     * @param webView              The webView holds ad html content
     * @param creativeType         The creative type of the ad
     * @param friendlyObstructions List of views considered friendly
     */
    private void setUpWebView(WebView webView, Owner creativeType, ArrayList<View> friendlyObstructions) {
        if (!DisplayUtils.isValidString(AdTemplateStore.omidJsServiceContent)) {
            Logger.e("TELLALIN_OM_MANAGER omidJSServiceContent is not valid in [setUpWebView]");
            return;
        }

        if (adSession != null) {
            Logger.d("TELLALIN_OM_MANAGER adSession already created in [setUpWebView]");
            return;
        }

        AdSessionContext sessionContext = createAdSessionContext(webView, null);
        AdSessionConfiguration adSessionConfig = createAdSessionConfiguration(creativeType, false);

        adSession = createAdSession(webView, adSessionConfig, sessionContext, friendlyObstructions, false);

        if (adSession == null) {
            return;
        }

        registerAdView(webView);
        setFriendlyObstructions(adSession, friendlyObstructions);

        adEvents = createAdEvents();

        if (adEvents == null) {
            return;
        }

        // Only NATIVE web views are started and given an impression here. For JAVASCRIPT
        // creatives, startSession and the impression are left to the caller.
        if (creativeType == Owner.NATIVE) {
            startSession();
            try {
                adEvents.impressionOccurred();
                Logger.d("TELLALIN_OM_MANAGER [impressionOccurred] occurred in [setUpWebView]");
            } catch (Throwable exception) {
                Logger.e("TELLALIN_OM_MANAGER Error occurred in [setUpWebView] for [impressionOccurred] with message: " + exception.toString());
            }
        }
    }

    /**
     * Injects the OM JS service content into the provided script content
     *
     * @param omidServiceScript The script content into which the OM JS service content is injected.
     */
    public String getOMInjectedServiceScript(String omidServiceScript) {
        String scriptContent = omidServiceScript;
        // If OM is missing or disabled, the script is returned unchanged, so callers can always
        // use the result.
        if (!isOmAvailable()) return scriptContent;
        if (!enabled) return scriptContent;

        try {
            // If injection fails, the original script is returned.
            scriptContent = ScriptInjector.injectScriptContent(AdTemplateStore.omidJsServiceContent, omidServiceScript);
            Logger.d("TELLALIN_OM_MANAGER Script injected at [getOMInjectedServiceScript]");
        } catch (Throwable exception) {
            Logger.e("TELLALIN_OM_MANAGER Error occurred in [getOMInjectedServiceScript] for [injectScriptContent] with message: " + exception.toString());
        }
        return scriptContent;
    }

    /**
     * Provides events definitions to indicate various AdSession level changes.
     */
    private AdEvents createAdEvents() {
        AdEvents tAdEvents = null;
        try {
            tAdEvents = AdEvents.createAdEvents(adSession);
            Logger.d("TELLALIN_OM_MANAGER AdEvents created successfully in [tryInitAdEvents]");
        } catch (Throwable exception) {
            Logger.e("TELLALIN_OM_MANAGER Error occurred in [tryInitAdEvents] for [createAdEvents] with message: " + exception.toString());
        }
        return tAdEvents;
    }

    /**
     * Provides video events to track the playback of the current ad session.
     */
    private VideoEvents createVideoEvents() {
        VideoEvents tVideoEvents = null;
        try {
            tVideoEvents = VideoEvents.createVideoEvents(adSession);
            Logger.d("TELLALIN_OM_MANAGER VideoEvents created successfully in [tryInitVideoEvents]");
        } catch (Throwable exception) {
            Logger.e("TELLALIN_OM_MANAGER Error occurred in [tryInitVideoEvents] for [createVideoEvents] with message: " + exception.toString());
        }
        return tVideoEvents;
    }


    /**
     * Check availability of the OM_SDK.
     */
    public static boolean isOmAvailable() {
        Class tempClass;
        try {
            // This looks the class up by name on every call. If it is absent, every public method
            // returns early.
            tempClass = Class.forName("com.iab.omid.library.tellalin.Omid");
        } catch (Throwable th) {
            Logger.e("TELLALIN_OM_MANAGER " + th.toString());
            tempClass = null;
        }

        if (tempClass == null) {
            Logger.e("TELLALIN_OM_MANAGER OM_SDK not available");
            return false;
        }

        return true;
    }

    /**
     * Initialize all the essential components for the OM SDK Client library to function.
     * The activation itself is posted to the main thread.
     *
     * @param context        The context
     * @param partnerName    Partner name
     * @param partnerVersion Partner version
     */
    public void initializeOM(final Context context, final String partnerName, final String partnerVersion) {
        if (!isOmAvailable()) return;

        // The enabled flag is set before the content check, so it stays true even when
        // initialization returns early. The other entry points then rely on their own content
        // checks to stop.
        setEnabled(true);

        if (!DisplayUtils.isValidString(AdTemplateStore.omidJsServiceContent)) {
            Logger.e("TELLALIN_OM_MANAGER OM cannot be initialized as omidJSServiceContent is invalid " + " at [initializeOM]");
            return;
        }

        // Activation runs later, on the main thread, so partner is still null when this method
        // returns. A setup call made before the posted task runs passes a null partner into the
        // session context, and the context factory may then throw. In that case no session is
        // created.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    boolean activated = Omid.activateWithOmidApiVersion(Omid.getVersion(), context);
                    boolean omidLoaded = Omid.isCompatibleWithOmidApiVersion(Omid.getVersion());
                    if (activated && omidLoaded) {
                        Logger.d("TELLALIN_OM_MANAGER OM initialized at [initializeOM]");
                        partner = createPartner(partnerName, partnerVersion);
                    } else {
                        // Clearing the script content makes every later isValidString check fail.
                        // No setup path will then create a session, and isStateValid stays false,
                        // so OM stays off for the rest of the process.
                        AdTemplateStore.omidJsServiceContent = "";
                        Logger.e("TELLALIN_OM_MANAGER OM initialization failed at [initializeOM] with message: ");
                    }
                } catch (Throwable exception) {
                    // This is the same shutdown as the failed-activation branch. Any exception
                    // during activation leaves OM off for good.
                    AdTemplateStore.omidJsServiceContent = "";
                    Logger.e("TELLALIN_OM_MANAGER OM initialization failed at [initializeOM] with message: " + exception.toString());
                }
            }
        });
    }

    /**
     * Used to register a view as OMID AdView.
     *
     * @param adView The adView which is running the ad
     */
    public void registerAdView(View adView) {
        if (!isOmAvailable()) return;

        if (!enabled) return;

        // A null session makes this a silent no-op.
        if (adSession != null) {
            adSession.registerAdView(adView);
            Logger.d("TELLALIN_OM_MANAGER AdView registered at [registerAdView]");
        }
    }

    /**
     * Creates and Initializes all the native (non-video) ad components necessary for running
     * the OMID related Ad verification with VerificationScriptResources.
     *
     * @param adView               The native ad view
     * @param verifications        Provides all valid MeasurementProviderModel
     * @param friendlyObstructions List of friendly views
     */
    public void setUpNativeAd(View adView, List<OmidVerification> verifications, ArrayList<View> friendlyObstructions) {
        if (!isOmAvailable()) return;

        if (!enabled) return;

        setUpNative(adView, verifications, friendlyObstructions, false);
    }

    /**
     * Creates and Initializes all the webView components necessary for running the OMID related Ad
     * with the native creativeType.
     *
     * @param webView              In Webview we render our native ad
     * @param friendlyObstructions List of friendly views
     */
    public void setUpNativeWebView(WebView webView, ArrayList<View> friendlyObstructions) {
        if (!isOmAvailable()) return;

        if (!enabled) return;

        setUpWebView(webView, Owner.NATIVE, friendlyObstructions);
    }

    /**
     * Reports a native video playback event to the OM video events.
     *
     * @param eventTag   The event tag for the event
     * @param eventValue The value for that event
     */
    public void trackVideoEvent(String eventTag, Map<String, Object> eventValue) {

        if (!isOmAvailable()) return;

        if (!enabled) return;

        // This also requires videoEvents. For display sessions, which never create it, every call
        // to this method does nothing.
        if (!isStateValid()) return;

        switch (eventTag) {
            case "playerStateChange":
                if (eventValue != null) {
                    String state = (String) eventValue.get("playerStateChange");

                    // A null state, from a missing key, throws here. Unknown state strings are
                    // ignored.
                    if (state.equals("player_state_minimized")) {
                        videoEvents.playerStateChange(PlayerState.MINIMIZED);
                        Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [PLAYER_STATE_CHANGE] state [PLAYER_STATE_MINIMIZED]");
                    } else if (state.equals("player_state_collapsed")) {
                        videoEvents.playerStateChange(PlayerState.COLLAPSED);
                        Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [PLAYER_STATE_CHANGE] state [PLAYER_STATE_COLLAPSED]");
                    } else if (state.equals("player_state_normal")) {
                        videoEvents.playerStateChange(PlayerState.NORMAL);
                        Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [PLAYER_STATE_CHANGE] state [PLAYER_STATE_NORMAL]");
                    } else if (state.equals("player_state_expanded")) {
                        videoEvents.playerStateChange(PlayerState.EXPANDED);
                        Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [PLAYER_STATE_CHANGE] state [PLAYER_STATE_EXPANDED]");
                    } else if (state.equals("player_state_fullscreen")) {
                        videoEvents.playerStateChange(PlayerState.FULLSCREEN);
                        Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [PLAYER_STATE_CHANGE] state [PLAYER_STATE_FULLSCREEN]");
                    }
                }
                break;
            case "adUserInteraction":
                if (eventValue != null) {
                    String interactionType = (String) eventValue.get("adUserInteraction");
                    // The constant comes first in the comparison, so a null or unknown interaction
                    // type is simply ignored.
                    if ("interaction_type_click".equals(interactionType)) {
                        videoEvents.adUserInteraction(InteractionType.CLICK);
                        Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [AD_USER_INTERACTION] interactionType [InteractionTypeClick]");
                    } else if ("interaction_type_invitation_accepted".equals(interactionType)) {
                        videoEvents.adUserInteraction(InteractionType.INVITATION_ACCEPTED);
                        Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [INTERACTION_TYPE_INVITATION_ACCEPTED] interactionType [INTERACTION_TYPE_INVITATION_ACCEPTED]");
                    }
                }
                break;
            case "volumeChange":
                if (eventValue != null) {
                    // The value is parsed from its string form, so Integer 1 gives "1" and then
                    // 1.0f. A missing "volume" key throws a NullPointerException, and text that is
                    // not a number throws NumberFormatException. Neither is caught here.
                    float volume = Float.valueOf(eventValue.get("volume").toString());
                    videoEvents.volumeChange(volume);
                    Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [VOLUME_CHANGE]");
                }
                break;
            case "loaded":
                if (eventValue != null) {
                    // Loaded is handled once per session. It records the skip setup and then sends
                    // the impression for native video ads, which setUpNative holds back.
                    if (firedEvents.get("loaded") == null) {
                        // Unboxing throws if "is_skippable" is missing. The exception is not
                        // caught here, so it reaches the caller and the event is not marked as
                        // fired.
                        boolean isSkippable = (Boolean) eventValue.get("is_skippable");
                        float skipOffset = Float.valueOf(eventValue.get("skip_offset").toString());
                        videoEvents.loaded(createVastProperties(isSkippable, skipOffset));
                        firedEvents.put("loaded", true);
                        Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [LOADED]");
                        try {
                            adEvents.impressionOccurred();
                            Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [LOADED] impression occurred  for AdEvents");
                        } catch (Throwable exception) {
                            Logger.e("TELLALIN_OM_MANAGER Error occurred in [playbackProgressEventsNativeVideo] for [impressionOccurredWithError] with message: " + exception.toString());
                        }
                    }
                }
                break;
            case "start":
                if (eventValue != null) {
                    if (firedEvents.get("start") == null) {
                        float duration = Float.valueOf(eventValue.get("duration").toString());
                        float volume = Float.valueOf(eventValue.get("volume").toString());
                        // Start is marked as fired only when the duration is positive. A start
                        // reported with duration 0 is dropped, and a later start with a real
                        // duration can still be sent.
                        if (duration > 0) {
                            videoEvents.start(duration, volume);
                            firedEvents.put("start", true);
                            Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [START]");
                        }
                    }
                }
                break;
            case "midpoint":
                // The event is marked as fired before the call is made, so if the call throws,
                // this event is never retried in the session. The same holds for the quartile,
                // skipped and complete events.
                if (firedEvents.get("midpoint") == null) {
                    firedEvents.put("midpoint", true);
                    videoEvents.midpoint();
                    Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [MID_POINT]");
                }
                break;
            case "firstQuartile":
                if (firedEvents.get("firstQuartile") == null) {
                    firedEvents.put("firstQuartile", true);
                    videoEvents.firstQuartile();
                    Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [FIRST_QUARTILE]");
                }
                break;
            case "thirdQuartile":
                if (firedEvents.get("thirdQuartile") == null) {
                    firedEvents.put("thirdQuartile", true);
                    videoEvents.thirdQuartile();
                    Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [THIRD_QUARTILE]");
                }
                break;
            case "skipped":
                if (firedEvents.get("skipped") == null) {
                    firedEvents.put("skipped", true);
                    videoEvents.skipped();
                    Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [SKIPPED]");
                }
                break;
            case "complete":
                if (firedEvents.get("complete") == null) {
                    firedEvents.put("complete", true);
                    videoEvents.complete();
                    Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [COMPLETE]");
                }
                break;
            // Buffer, pause and resume events have no once-only guard and are sent every time they
            // are reported.
            case "bufferStart":
                videoEvents.bufferStart();
                Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [BUFFER_START]");
                break;
            case "bufferFinish":
                videoEvents.bufferFinish();
                Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [BUFFER_FINISH]");
                break;
            case "pause":
                videoEvents.pause();
                Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [PAUSE]");
                break;
            case "resume":
                videoEvents.resume();
                Logger.d("TELLALIN_OM_MANAGER [playbackProgressEventsNativeVideo] event [RESUME]");
                break;
        }

    }

    /**
     * Sets the OMID integration feature flag state
     *
     * @param isEnabled A boolean to determine if the feature is enabled
     */
    public void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
    }

    /**
     * Used to add a friendly obstruction
     *
     * @param friendlyObstruction Obstructing view
     */
    public void addFriendlyObstruction(View friendlyObstruction) {
        if (!isOmAvailable()) return;

        if (!enabled) return;
        if (adSession == null) return;

        adSession.addFriendlyObstruction(friendlyObstruction);
    }

    /**
     * Creates and Initializes all the native video components necessary for running the OMID related Ad verification.
     *
     * @param adView               The native video view
     * @param verifications        Provides all valid MeasurementProviderModel
     * @param friendlyObstructions List of friendly views
     */
    public void setUpNativeVideoAd(View adView, List<OmidVerification> verifications, ArrayList<View> friendlyObstructions) {
        if (!isOmAvailable()) return;

        if (!enabled) return;

        setUpNative(adView, verifications, friendlyObstructions, true);
    }

    /**
     * Creates and Initializes all the javascript components necessary for running the OMID related Ad verification.
     *
     * @param webView              The webView holds ad html content
     * @param friendlyObstructions List of friendly views
     */
    public void setUpJavascriptWebView(WebView webView, ArrayList<View> friendlyObstructions) {
        if (!isOmAvailable()) return;

        if (!enabled) return;

        setUpWebView(webView, Owner.JAVASCRIPT, friendlyObstructions);
    }

    /**
     * Starts the current ad session.
     */
    public void startSession() {
        if (!isOmAvailable()) return;
        if (!enabled) return;

        // Nothing is called when no session exists. Each setup path calls this at most once.
        if (adSession != null) {
            adSession.start();
            Logger.d("TELLALIN_OM_MANAGER Session started in [startSession]");
        }
    }

    /**
     * Finishes the current ad session.
     */
    public void destroySession() {
        // Unlike the other public methods, this one does not check enabled. A session created
        // while enabled can still be finished after setEnabled(false).
        if (!isOmAvailable()) return;

        if (adSession == null) return;

        adSession.finish();
        // The field is nulled so the setup methods' "already created" guard passes for the next
        // ad.
        adSession = null;
        // Clearing the map lets the next session fire loaded, start and the quartile events again.
        firedEvents.clear();
        Logger.d("TELLALIN_OM_MANAGER Session destroyed at [destroySession]");
    }

    /**
     * Adds each view in the given list to the list of friendly obstructions tracked by the
     * AdSession object.
     */
    private void setFriendlyObstructions(AdSession adSession, ArrayList<View> friendlyObstructions) {
        // A null list is logged and skipped; the session is kept.
        if (adSession == null || friendlyObstructions == null) {
            Logger.e("TELLALIN_OM_MANAGER Friendly obstructions [null] at [setFriendlyObstructions]");
            return;
        }

        for (View friendlyObstruction : friendlyObstructions) {
            addFriendlyObstruction(friendlyObstruction);
        }

        Logger.d("TELLALIN_OM_MANAGER Setting friendly obstructions at [setFriendlyObstructions]");
    }
}
