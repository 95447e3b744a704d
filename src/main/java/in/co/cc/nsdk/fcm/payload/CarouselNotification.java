package in.co.cc.nsdk.fcm.payload;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.nordedex.admobnsdk.utils.NSDKGeneralUtil;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.fcm.FCMAnalyticsBroadcastReceiver;
import in.co.cc.nsdk.fcm.FcmManager;
import in.co.cc.nsdk.utils.NLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Shows an advanced push: the banner image (basic, banner, text) or one image of the showcase
 * (animation, animated_banner) as a big picture, with the push's buttons. A showcase of several
 * images gets previous/next buttons, or, with the animated_banner layout, moves on by itself every
 * refreshInterval seconds. The images are the files FcmManager downloaded into
 * getDir("<id>_noti"). Every intent goes to FCMAnalyticsBroadcastReceiver, which reads the payload
 * back from ComplexPreferences under the notification id.
 */
public class CarouselNotification {

    private static final String TAG = "CarouselNotification";
    private static final long DEFAULT_REFRESH_INTERVAL_MS = 3000;

    /** Runs the animated_banner frames; FCMAnalyticsBroadcastReceiver removes them (what 0) on dismiss. */
    public static Handler handler = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private final NotificationPayload payload;
    private final String fcmPayLoadJson;

    public CarouselNotification(Context context, NotificationPayload payload, Map<String, String> fcmPayload) {
        this.mContext = context;
        this.payload = payload;
        this.fcmPayLoadJson = new Gson().toJson(fcmPayload);
    }

    /**
     * Keeps the payload for the receiver and shows the first image, with sound.
     */
    public void customProgressAnimationNotification() {
        NAZARASDK.FirebaseNSDK.getComplexPreference().putObject(payload.getNotificationId() + "", payload);
        startDisplayNotification(mContext, payload.getNotificationId(), true, 0, payload);
    }

    /**
     * Posts (or replaces) notification noti_id showing image index; a negative index counts from
     * the last image. Only the first display (alert) plays the payload's sound.
     */
    public void startDisplayNotification(final Context context, final int noti_id, boolean alert, int index, NotificationPayload data) {
        try {
            int count = frameCount(data);
            if (count > 0) {
                index = ((index % count) + count) % count;
            }

            NotificationImageGroup group = group(data, index);
            String title = (group != null && group.getTitle() != null) ? group.getTitle() : data.getTitle();
            String text = (group != null && group.getText() != null) ? group.getText() : data.getMessage();

            Bundle open = extras(noti_id, data, "advanced");
            open.putString("open_type", data.getDeepLinkType());
            open.putString("open_endpoint", data.getDeepLinkValue());
            open.putString(AppConstants.DEEP_LINK, data.getDeepLinkValue());
            Bundle delete = extras(noti_id, data, "advanced");

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId(data))
                    .setSmallIcon(smallIcon(context, data))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), NSDKGeneralUtil.getResId(context, "ic_launcher_icon", "drawable")))
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(receiverIntent(context, noti_id * 100 + 1, FCMAnalyticsBroadcastReceiver.ACTION_PUSH_OPEN, open))
                    .setDeleteIntent(receiverIntent(context, noti_id * 100 + 2, FCMAnalyticsBroadcastReceiver.ACTION_PUSH_DELETE, delete));

            if (alert && !"none".equalsIgnoreCase(data.getSoundType())) {
                builder.setSound(sound(context, data));
            }

            Bitmap picture = frame(context, noti_id, data, index);
            if (picture != null) {
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setBigContentTitle(title).setSummaryText(text));
            }

            ArrayList<? extends NotificationAction> actions = group != null ? group.getActions() : data.getActions();
            if (actions != null) {
                for (int j = 0; j < actions.size(); j++) {
                    NotificationAction action = actions.get(j);
                    Bundle button = extras(noti_id, data, "advanced");
                    button.putString("open_type", action.getDeepLinkType());
                    button.putString("open_endpoint", action.getDeepLinkValue());
                    builder.addAction(0, action.getText(), receiverIntent(context, noti_id * 100 + 10 + j, FCMAnalyticsBroadcastReceiver.ACTION_PUSH_OPEN, button));
                }
            }

            boolean animated = "animated_banner".equalsIgnoreCase(data.getlayoutType());
            if (count > 1 && !animated) {
                builder.addAction(0, string(context, "nsdk_push_previous"), receiverIntent(context, noti_id * 100 + 3, FCMAnalyticsBroadcastReceiver.ACTION_PUSH_OPEN, carouselButton(noti_id, data, "prev", index - 1)));
                builder.addAction(0, string(context, "nsdk_push_next"), receiverIntent(context, noti_id * 100 + 4, FCMAnalyticsBroadcastReceiver.ACTION_PUSH_OPEN, carouselButton(noti_id, data, "next", index + 1)));
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelName = context.getResources().getString(NSDKGeneralUtil.getResId(context, "default_notification_channel_id", "string"));
                String channelDescription = context.getResources().getString(NSDKGeneralUtil.getResId(context, "default_notification_channel_des", "string"));
                NotificationChannel notificationChannel = new NotificationChannel(channelId(data), channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(channelDescription);
                if ("none".equalsIgnoreCase(data.getSoundType())) {
                    notificationChannel.setSound(null, null);
                } else if ("unique".equalsIgnoreCase(data.getSoundType())) {
                    notificationChannel.setSound(sound(context, data), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
                }
                notificationManager.createNotificationChannel(notificationChannel);
            }
            NotificationManagerCompat.from(context).notify(noti_id, builder.build());
            NLog.e(TAG + " :: shown notification " + noti_id + " image " + index + " of " + count);

            if (count > 1 && animated) {
                final int nextIndex = index + 1;
                // postDelayed messages have what 0, which is what the receiver removes on dismiss.
                // An opened push is removed from ComplexPreferences, which also ends the frames.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NotificationPayload stored = NAZARASDK.FirebaseNSDK.getComplexPreference().getObject(noti_id + "", NotificationPayload.class);
                        if (stored != null) {
                            startDisplayNotification(context, noti_id, false, nextIndex, stored);
                        }
                    }
                }, refreshInterval(data));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            NLog.e(TAG + " :: Unable to display notification");
        }
    }

    private Bundle extras(int noti_id, NotificationPayload data, String pushType) {
        Bundle bundle = new Bundle();
        bundle.putInt(AppConstants.NOTIFICATION_ID, noti_id);
        bundle.putString("push_type", pushType);
        bundle.putString("MESSAGE_ID", data.getNotificationMessageId());
        bundle.putString("FCM_JSON_PAYLOAD", fcmPayLoadJson);
        return bundle;
    }

    private Bundle carouselButton(int noti_id, NotificationPayload data, String button, int index) {
        Bundle bundle = extras(noti_id, data, "buttons_click");
        bundle.putString("button", button);
        bundle.putInt(AppConstants.INDEX, index);
        return bundle;
    }

    private static PendingIntent receiverIntent(Context context, int requestCode, String action, Bundle extras) {
        Intent intent = new Intent(context, FCMAnalyticsBroadcastReceiver.class);
        intent.setAction(action);
        intent.putExtra("INTENT_IDENTIFIER", extras);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static boolean isShowcase(NotificationPayload data) {
        return "animation".equalsIgnoreCase(data.getDisplayType()) || "animated_banner".equalsIgnoreCase(data.getDisplayType());
    }

    /** The showcase entry of image index (the images are in sequence order, the entries as sent). */
    private static NotificationImageGroup group(NotificationPayload data, int index) {
        if (isShowcase(data) && data.getImages() != null && index < frameCount(data)) {
            String imageUrl = data.getArrayListImageBitmap().get(index);
            for (NotificationImageGroup group : data.getImages()) {
                if (imageUrl != null && imageUrl.equals(group.getImageUrl())) {
                    return group;
                }
            }
        }
        return null;
    }

    private static int frameCount(NotificationPayload data) {
        if (isShowcase(data)) {
            return data.getArrayListImageBitmap() != null ? data.getArrayListImageBitmap().size() : 0;
        }
        return TextUtils.isEmpty(data.getImageUrl()) ? 0 : 1;
    }

    /** The image FcmManager stored: in the memory cache, else in the notification's folder. */
    private static Bitmap frame(Context context, int noti_id, NotificationPayload data, int index) {
        if (frameCount(data) == 0) {
            return null;
        }
        File dir = context.getDir(noti_id + "_noti", Context.MODE_PRIVATE);
        String key = isShowcase(data) ? noti_id + "_" + index : data.getImageUrl();
        File file = new File(dir, isShowcase(data) ? key : noti_id + ".png");
        Bitmap bitmap = NAZARASDK.FirebaseNSDK.getBitmapFromMemCache(key);
        if (bitmap == null && file.length() > 0) {
            bitmap = BitmapFactory.decodeFile(file.getPath());
        }
        return bitmap;
    }

    private static int smallIcon(Context context, NotificationPayload data) {
        int icon = 0;
        if ("drawable".equalsIgnoreCase(data.getSmallIconType()) && !TextUtils.isEmpty(data.getSmallIconName())) {
            icon = NSDKGeneralUtil.getResId(context, data.getSmallIconName(), "drawable");
        }
        return icon != 0 ? icon : NSDKGeneralUtil.getResId(context, "ic_launcher_push", "drawable");
    }

    private static Uri sound(Context context, NotificationPayload data) {
        if ("unique".equalsIgnoreCase(data.getSoundType())) {
            int resourceId = NSDKGeneralUtil.getResId(context, data.getSoundValue(), "raw");
            return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resourceId);
        }
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    /** On Android 8 and later the channel decides the sound, so silent and unique sounds get their own channel. */
    private static String channelId(NotificationPayload data) {
        if ("none".equalsIgnoreCase(data.getSoundType())) {
            return FcmManager.CHANNEL_ID + "_silent";
        }
        if ("unique".equalsIgnoreCase(data.getSoundType())) {
            return FcmManager.CHANNEL_ID + "_" + data.getSoundValue();
        }
        return FcmManager.CHANNEL_ID;
    }

    /** refreshInterval is in seconds. */
    private static long refreshInterval(NotificationPayload data) {
        try {
            return (long) (Double.parseDouble(data.getRefreshInterval()) * 1000);
        } catch (Exception e) {
            return DEFAULT_REFRESH_INTERVAL_MS;
        }
    }

    private static String string(Context context, String name) {
        return context.getString(NSDKGeneralUtil.getResId(context, name, "string"));
    }
}
