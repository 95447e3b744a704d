package com.tellalin.sdk.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/** The player's icons, drawn as plain placeholder shapes: a filled circle in the icon's colour. */
public final class EmbeddedBitmaps {
    private static final int SIZE = 48;

    private EmbeddedBitmaps() {
    }

    private static Bitmap circle(int color) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        new Canvas(bitmap).drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f - 2, paint);
        return bitmap;
    }

    public static Bitmap getPausedStateIcon() {
        return circle(Color.LTGRAY);
    }

    public static Bitmap getPlayingStateIcon() {
        return circle(Color.GRAY);
    }

    public static Bitmap getIcon360Bitmap() {
        return circle(Color.CYAN);
    }

    public static Bitmap getSkipBitmap() {
        return circle(Color.WHITE);
    }

    public static Bitmap getReplayBitmap() {
        return circle(Color.WHITE);
    }

    public static Bitmap getInfoBitmap() {
        return circle(Color.LTGRAY);
    }

    public static Bitmap getBrandingBitmap() {
        return circle(Color.YELLOW);
    }

    public static Bitmap getAudioCheckedBitmap() {
        return circle(Color.WHITE);
    }

    public static Bitmap getAudioUncheckedBitmap() {
        return circle(Color.GRAY);
    }

    public static Bitmap getCloseIcon() {
        return circle(Color.WHITE);
    }

    /** Rounded dark translucent background of the player's text buttons. */
    public static Drawable getButtonBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#99000000"));
        drawable.setCornerRadius(12f);
        return drawable;
    }
}
