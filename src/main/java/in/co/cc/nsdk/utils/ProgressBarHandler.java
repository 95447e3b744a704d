package in.co.cc.nsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinning progress bar laid over the middle of an activity's content while a request runs;
 * with a context that isn't an activity there is nothing to draw on and show/hide do nothing.
 */
public class ProgressBarHandler {

    private ProgressBar mProgressBar;

    public ProgressBarHandler(Context context) {
        // A content view exists only on an activity. Any other context leaves mProgressBar null,
        // and show() and hide() check for that.
        if (!(context instanceof Activity))
            return;
        ViewGroup layout = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        if (layout == null)
            return;
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        mProgressBar.setIndeterminate(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Added as the last child of the content frame, so it draws over the existing views,
        // centred by Gravity.CENTER.
        layout.addView(mProgressBar, params);
        // Starts hidden. INVISIBLE rather than GONE keeps its place in the layout.
        hide();
    }

    public void show() {
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.INVISIBLE);
    }
}
