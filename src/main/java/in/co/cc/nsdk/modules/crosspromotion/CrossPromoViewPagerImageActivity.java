package in.co.cc.nsdk.modules.crosspromotion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;
import in.co.cc.nsdk.utils.NLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pages through the active images of the cached "Image" campaigns (the list stored under
 * "CROSS_PROMO_MAIN_LIST") for the ad spot in the "AdSpotId" extra, skipping games already
 * installed. A tap opens the image's link, or the game's Play Store page; each impression, click
 * and close goes to the observer and to the cross promotion funnel.
 */
public class CrossPromoViewPagerImageActivity extends Activity {

    public interface CrossPromotionEventsObserver {
        void onListenEvents(String eventName, HashMap<String, String> eventMap);
    }

    private static final String TAG = CrossPromoViewPagerImageActivity.class.getSimpleName();
    /**
     * Static, so it outlives the activity and is shared by every instance; init replaces it.
     */
    public static CrossPromotionEventsObserver eCrossPromoCallBack;
    public static boolean toShowLog = false;

    private final ArrayList<CrossPromoImagesModel> items = new ArrayList<CrossPromoImagesModel>();
    private String adSpotId;

    /**
     * Static state shared by every instance; call this before starting the activity.
     */
    public static void init(CrossPromotionEventsObserver crossPromoCallBack, boolean newToShowLog) {
        eCrossPromoCallBack = crossPromoCallBack;
        toShowLog = newToShowLog;
    }

    /**
     * item is null for Close, which then reports only the action and the spot.
     */
    private void sendEvent(String action, CrossPromoImagesModel item) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Action", action);
        map.put("AdSpotId", adSpotId);
        if (item != null) {
            map.put("AdId", item.getAdId());
            map.put("packageName", item.getPackageName());
        }
        if (toShowLog) NLog.e(TAG + " :: " + action + " " + map);
        // The observer gets a copy, so its changes don't reach the funnel event.
        if (eCrossPromoCallBack != null) eCrossPromoCallBack.onListenEvents(action, new HashMap<String, String>(map));
        AdsFunnel.getInstance().crossPromoEvent(map);
    }

    private static boolean hasSpot(CrossPromoMainModel campaign, String spotId) {
        // With no spot requested every campaign matches; a campaign without a spot list matches no
        // requested spot.
        if (spotId == null || spotId.isEmpty()) return true;
        if (campaign.getSpotItems() == null) return false;
        for (CrossPromoSpotModel spot : campaign.getSpotItems()) {
            if (spotId.equalsIgnoreCase(spot.getSpotId())) return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        adSpotId = getIntent().getStringExtra("AdSpotId");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Type type = new TypeToken<ArrayList<CrossPromoMainModel>>() {
        }.getType();
        // An empty stored value makes Gson return null, which is handled below as nothing to show.
        ArrayList<CrossPromoMainModel> campaigns = new Gson().fromJson(prefs.getString("CROSS_PROMO_MAIN_LIST", ""), type);
        if (campaigns != null) {
            for (CrossPromoMainModel campaign : campaigns) {
                if (!"Image".equalsIgnoreCase(campaign.getCampaignFormat()) || !hasSpot(campaign, adSpotId)
                        || campaign.getImagesItems() == null) continue;
                for (CrossPromoImagesModel item : campaign.getImagesItems()) {
                    // Checked once, here; a game installed while the pager is open keeps its page.
                    if (!CrossPromoUtils.isAppInstalled(this, item.getPackageName())) items.add(item);
                }
            }
        }
        // Finishing before setContentView, so the activity never shows.
        if (items.isEmpty()) {
            if (toShowLog) NLog.e(TAG + " :: nothing to show");
            finish();
            return;
        }

        RelativeLayout root = new RelativeLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own view, as instantiateItem returns it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final CrossPromoImagesModel item = items.get(position);
                NetworkImageView image = new NetworkImageView(CrossPromoViewPagerImageActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setImageUrl(item.getAdImagePath(), CrossPromoManager.getInstance().getImageLoader());
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Click is reported before the link opens; the activity closes even when
                        // no app can open it.
                        sendEvent("Click", item);
                        openLink(item);
                        finish();
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Returning to a page sends its impression again.
                sendEvent("Impression", items.get(position));
            }
        });
        root.addView(pager, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView close = new TextView(this);
        close.setText("X");
        close.setTextColor(Color.WHITE);
        close.setTextSize(24);
        close.setGravity(Gravity.CENTER);
        // Padding is in pixels while the text size is in sp, so the touch area shrinks on dense
        // screens.
        close.setPadding(24, 12, 24, 12);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent("Close", null);
                finish();
            }
        });
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Added after the pager, so it draws on top of the images.
        root.addView(close, closeParams);
        setContentView(root);

        // The first page gets no onPageSelected call, so its impression is sent here.
        sendEvent("Impression", items.get(0));
    }

    private void openLink(CrossPromoImagesModel item) {
        String url = item.getAdUrl();
        if (url == null || url.isEmpty()) {
            // No link of its own: the game's Play Store page by package name.
            url = "https://play.google.com/store/apps/details?id=" + item.getPackageName();
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // No app can open the link; it is only logged, and the caller still finishes.
            e.printStackTrace();
        }
    }
}
