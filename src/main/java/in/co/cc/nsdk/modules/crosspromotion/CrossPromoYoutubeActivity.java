/*
 * Plays a cross-promotion ad in a full-screen YouTube player, or hands a Play Store link to
 * another app. onCreate reads the API key and ad id from the launching intent, builds a layout
 * around a YouTubePlayerView, decodes the ad list stored as JSON in default shared preferences,
 * and then starts player initialization. When initialization succeeds, the listener picks the
 * first active entry whose id matches and either opens its store URL or loads its video. Static
 * init sets the logging flag shared by all instances, and the player is paused in onPause and
 * released in onDestroy.
 */
package in.co.cc.nsdk.modules.crosspromotion;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.co.cc.nsdk.ExceptionHandler;
import in.co.cc.nsdk.utils.NLog;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CrossPromoYoutubeActivity extends YouTubeBaseActivity {

    /**
     * Reference to this activity, used as the Context for views, the exception handler and
     * startActivity.
     */
    private CrossPromoYoutubeActivity mActivity;

    private static final String TAG = CrossPromoYoutubeActivity.class.getSimpleName();
    public static CrossPromoViewPagerImageActivity.CrossPromotionEventsObserver eCrossPromoCallBack;
    /**
     * Gates every log call in this class; being static, one init call affects all later instances.
     */
    public static boolean toShowLog = false;

    /**
     * Set only when a YouTube video is loaded; stays null after a store link, a failed lookup or
     * failed initialization, which is why onPause and onDestroy check it.
     */
    private YouTubePlayer youTubePlayer;
    private ArrayList<CrossPromoImagesModel> imageDataList;
    private String adId;

    public static void init(CrossPromoViewPagerImageActivity.CrossPromotionEventsObserver crossPromoCallBack, boolean newToShowLog){
        eCrossPromoCallBack = crossPromoCallBack;
        toShowLog = newToShowLog;
    }

    @Override
    public void onBackPressed()
    {
        if (toShowLog)
            NLog.e(TAG+" :: "+"Inside onBackPressed()");
        super.onBackPressed();
        finish();
    }


    @SuppressLint("LongLogTag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = CrossPromoYoutubeActivity.this;
        // Replaces the process-wide default handler for uncaught exceptions on all threads, not
        // just this activity's.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(mActivity));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The launching intent must carry extras; getExtras returns null otherwise and this line
        // throws.
        String YOUTUBE_API_KEY = getIntent().getExtras().getString("YoutubeKey");
        if (toShowLog)
            NLog.e(TAG+" :: "+"YOUTUBE_API_KEY received");

        adId = getIntent().getExtras().getString("AdId");

        RelativeLayout mainLayout = new RelativeLayout(mActivity);
        // Outer layout fills the screen; the inner one takes full width and its content's height,
        // centered horizontally.
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);


        RelativeLayout layout = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        YouTubePlayerView playerView = new YouTubePlayerView(mActivity);

        layout.addView(playerView, layoutParams);
        mainLayout.addView(layout, mainParams);

        setContentView(mainLayout);


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Gson gson = new Gson();

        // With no stored list, the empty default makes Gson return null, so the listener's loop
        // throws into its catch and nothing plays.
        String json = prefs.getString("CROSS_PROMO_YOUTUBE_MAIN_LIST", "");
        // The anonymous subclass keeps the generic element type so Gson builds
        // CrossPromoImagesModel objects rather than maps.
        Type type = new TypeToken<ArrayList<CrossPromoImagesModel>>() {
        }.getType();
        imageDataList = gson.fromJson(json, type);


        // Initialization runs asynchronously; the listener fires later, after imageDataList and
        // adId are already set.
        playerView.initialize(YOUTUBE_API_KEY, onInitializedListener);
    }

    YouTubePlayer.OnInitializedListener onInitializedListener = new YouTubePlayer.OnInitializedListener() {
        @Override
        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult arg1) {
            if (toShowLog)
                NLog.e(TAG + " :: " + "Inside onInitializationFailure()");
        }

        @Override
        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {

            if (toShowLog)
                NLog.e(TAG+" :: "+"Inside onInitializationSuccess()");

            try
            {

                // Scans in list order; inactive entries and active ones with other ids are only
                // logged, and the break below ends the scan at the first active case-insensitive
                // id match, so later duplicates are ignored.
                for(int k = 0; k < imageDataList.size(); k++)
                {

                    if(imageDataList.get(k).getAdStatus().equalsIgnoreCase("Active"))
                    {

                        if(imageDataList.get(k).getAdId().equalsIgnoreCase(adId))
                        {

                            String url = imageDataList.get(k).getAdUrl();

                            // A null or empty URL is logged and still ends the scan.
                            if (url != null && url.length() > 0) {

                                if (toShowLog)
                                    NLog.e(TAG + " :: " + "url - " + url);

                                // Any URL containing the Play Store path is opened by another app
                                // via ACTION_VIEW and the player stays empty; if no app can handle
                                // it the exception is only printed.
                                if (url.contains("play.google.com/store")) {
                                    try {
                                        if (toShowLog)
                                            NLog.e(TAG + " :: " + "Url is for Google playstore");
                                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                } else {

                                    if (toShowLog)
                                        NLog.e(TAG + " :: " + "Url is for Youtube");

                                    // The video code is the "v" parameter of the YouTube url, or
                                    // the last path segment of a short link
                                    Uri videoUri = Uri.parse(url);
                                    String videoCode = videoUri.getQueryParameter("v");
                                    if (videoCode == null)
                                        videoCode = videoUri.getLastPathSegment();
                                    if (toShowLog)
                                        NLog.e(TAG + " :: " + "videoCode - " + videoCode);

                                    // Stored before registering the fullscreen listener, which
                                    // reads this field when the user toggles full screen.
                                    youTubePlayer = player;
                                    youTubePlayer.setOnFullscreenListener(onFullScreenListener);
                                    youTubePlayer.loadVideo(videoCode);
                                    youTubePlayer.play();

                                }

                            } else {
                                if (toShowLog)
                                    NLog.e(TAG + " :: " + "Url is null");
                            }

                            break;
                        }
                        else
                        {
                            if (toShowLog)
                                NLog.e(TAG + " :: " + "Ad Id not present :: k - " + k);
                        }
                    }

                    else
                    {
                        if (toShowLog)
                            NLog.e(TAG + " :: " + "Ad status is In-Active");
                    }
                }



                if (toShowLog)
                    NLog.e(TAG + " :: " + "imageDataList.size() " + imageDataList.size());

            }catch(Exception e){
                e.printStackTrace();
            }

        }
    };



    /**
     * Uses minimal controls in full screen and the default controls otherwise; it is only
     * registered after youTubePlayer is assigned.
     */
    YouTubePlayer.OnFullscreenListener onFullScreenListener = new YouTubePlayer.OnFullscreenListener(){

        @Override
        public void onFullscreen(boolean toFullScreen) {

            if (toShowLog)
                NLog.e(TAG + " :: " + "Inside onFullscreen() :: isFullscreen - " + toFullScreen);

            if(toFullScreen){
                youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
            }else{
                youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
            }

        }
    };


    @Override
    public void onDestroy() {
        if (toShowLog)
            NLog.e(TAG + " :: " + "Inside onDestroy()");

        if (youTubePlayer != null) {
            // Frees the player's resources before the activity is torn down.
            youTubePlayer.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (toShowLog)
            NLog.e(TAG + " :: " + "Inside onPause()");

        if (youTubePlayer != null) {
            youTubePlayer.pause();
        }
        super.onPause();
    }



}
