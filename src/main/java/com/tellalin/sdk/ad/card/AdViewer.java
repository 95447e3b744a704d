/*
 * Contract for card viewers: build the view, handle its clicks, load content.
 */
package com.tellalin.sdk.ad.card;

import android.view.View;

public interface AdViewer extends AdViewHost {

    public View createView();

    public void onViewClicked(View view);

    public void loadContent();


}
