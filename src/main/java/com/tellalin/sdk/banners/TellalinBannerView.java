package com.tellalin.sdk.banners;

import android.content.Context;
import android.widget.FrameLayout;

/** A container the app places in its layout for a banner ad. */
public class TellalinBannerView extends FrameLayout {
    /**
     * Only a context constructor is defined, so views are created in code.
     */
    public TellalinBannerView(Context context) {
        super(context);
    }
}
