// Stand-in for the 360-degree video library (MD360 renderer): a plain renderer over a GLSurfaceView
// that hands the video surface to the player and reports hotspot picks on a tap.
package com.tellalin.sdk360ext.md360director.vrlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.Surface;

import com.tellalin.sdk360ext.md360director.vrlib.plugins.MDHotspot;
import com.tellalin.sdk360ext.md360director.vrlib.plugins.MDHotspotPlugin;

import java.util.ArrayList;
import java.util.List;

public class MDVRLibrary {
    private final List<MDHotspotPlugin> plugins = new ArrayList<>();
    private final Builder builder;
    private boolean destroyed;

    private MDVRLibrary(Builder builder) {
        this.builder = builder;
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public void onTextureResize(float width, float height) {
    }

    public boolean forceTouchEvent(MotionEvent event) {
        // Any ACTION_UP picks the first hotspot added, wherever the tap lands; MD360 picks the
        // hotspot under the tap.
        if (destroyed || event.getAction() != MotionEvent.ACTION_UP || plugins.isEmpty()) return false;
        MDHotspotPlugin picked = plugins.get(0);
        if (picked.builder.clickListener != null) picked.builder.clickListener.onHotspotPicked(picked.hotspot);
        return true;
    }

    public void addPlugin(MDHotspotPlugin plugin) {
        plugins.add(plugin);
        if (plugin.builder.bitmapProvider != null) plugin.builder.bitmapProvider.onProvideBitmap(new BitmapHelper(plugin.hotspot));
    }

    public void notifyPlayerChanged() {
    }

    public void onOrientationChanged(Activity activity) {
    }

    /**
     * Does nothing here; MD360 pauses its GL rendering.
     */
    public void onPause(Context context) {
    }

    /**
     * Does nothing here; MD360 resumes its GL rendering.
     */
    public void onResume(Context context) {
    }

    public void onDestroy() {
        destroyed = true;
        plugins.clear();
    }

    public interface IOnSurfaceReadyCallback {
        void onSurfaceReady(Surface surface);
    }

    public interface INotSupportCallback {
        void onNotSupport(int mode);
    }

    public interface IBitmapProvider {
        void onProvideBitmap(BitmapHelper bitmapHelper);
    }

    public interface ITouchPickListener {
        void onHotspotPicked(MDHotspot hotspot);
    }

    public static class BitmapHelper {
        private final MDHotspot hotspot;

        BitmapHelper(MDHotspot hotspot) {
            this.hotspot = hotspot;
        }

        public void setBitmap(Bitmap bitmap) {
            hotspot.bitmap = bitmap;
        }
    }

    public static class Builder {
        private final Activity activity;
        private IOnSurfaceReadyCallback surfaceReadyCallback;
        private INotSupportCallback notSupportCallback;
        private MD360DirectorFactory directorFactory;
        private int displayMode;
        private int interactiveMode;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder displayMode(int mode) {
            displayMode = mode;
            return this;
        }

        public Builder interactiveMode(int mode) {
            interactiveMode = mode;
            return this;
        }

        public Builder asVideo(IOnSurfaceReadyCallback callback) {
            surfaceReadyCallback = callback;
            return this;
        }

        public Builder ifNotSupport(INotSupportCallback callback) {
            notSupportCallback = callback;
            return this;
        }

        public Builder directorFactory(MD360DirectorFactory factory) {
            directorFactory = factory;
            return this;
        }

        public MDVRLibrary build(GLSurfaceView view) {
            if (view == null) throw new IllegalArgumentException("GLSurfaceView is null");
            if (directorFactory != null) directorFactory.createDirector(0);
            if (surfaceReadyCallback != null) surfaceReadyCallback.onSurfaceReady(new Surface(new SurfaceTexture(0)));
            return new MDVRLibrary(this);
        }
    }
}
