/*
 * Extends the parent web layout to save a page as an .mht archive and load it back without a
 * network. With a network, or when the context is an instance of an optional activity class found
 * by name at construction, loading is left to the parent. Otherwise the saved archive is loaded:
 * as a string before KitKat, and as a file URL from KitKat on. For that same activity class, the
 * web view is shrunk to 1x1 pixels instead of getting the parent's sizing.
 */
package com.tellalin.sdk.userinterface.view.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.utils.AppUtils;
import com.tellalin.sdk.utils.AssetFileUtils;
import com.tellalin.sdk.utils.DisplayUtils;

import java.io.File;

@SuppressLint("ViewConstructor")
public class WebArchiveLayout extends TellalinMRAIDViewLayout {

	/**
	 * Null when the class is absent or fails to load; every use checks for null first.
	 */
	private Class downloadOffersActivityClass;
	
	public WebArchiveLayout(Context context, boolean isInterstitial,
			String gTellalinId) {
		super(context, isInterstitial, gTellalinId);

		// The availability check runs first, so forName is called only when the class exists. Any
		// Throwable from loading is logged and leaves the field null.
		if(DisplayUtils.isClassAvailable("com.tellalin.pokktplay.ui.activities.DownloadOffersActivity")){
			try {
				downloadOffersActivityClass = Class.forName("com.tellalin.pokktplay.ui.activities.DownloadOffersActivity");
			} catch (Throwable e) {
				Logger.printStackTrace(e);
			}
		}
		
	}
	
	@Override
	public void saveArchive(WebView mWebview) {
		// Nothing is saved without a network.
		if (!AppUtils.isNetworkAvailable(context)){
			return;
		}
		
		// The archive is written only for this application id and a non-null gTellalinId; the file is
		// named after gTellalinId with an .mht suffix.
		if(gTellalinId!=null && "ShowCaseAppId".equalsIgnoreCase(AdManager.getInstance().getApplicationId())){
			mWebview.saveWebArchive(AssetFileUtils.getStoragePath(context)
					+ File.separator + gTellalinId + ".mht");
		}
	}

	
	@SuppressLint("NewApi") @SuppressWarnings("deprecation")
	@Override
	public void loadArchive() {
		// Either condition hands loading to the parent; the archive is read only when neither
		// holds.
		if (downloadOffersActivityClass!=null && downloadOffersActivityClass.isInstance(context)) {
			super.loadArchive();
			return;
		}
		else if (AppUtils.isNetworkAvailable(context)){
			super.loadArchive();
			return;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// If reading fails, dataString stays null and the web view is given null data.
			String dataString = null;
			try {
				dataString = AssetFileUtils.readFileAsString(AssetFileUtils.getStoragePath(context)
						+ File.separator+ gTellalinId + ".mht");
			} catch (Exception e) {
				Logger.printStackTrace(e);
			}

			webView.loadDataWithBaseURL(null, dataString,
					"application/x-webarchive-xml", "UTF-8", null);
			
		}else {
			// Built from the same storage path and file name that saveArchive writes to.
			webView.loadUrl("file:///" + AssetFileUtils.getStoragePath(context)+ File.separator+ gTellalinId + ".mht");
		}
	}

	 
	 
	@Override
	public void setViewParams(View webView){
		// set initial dimensions
		if (downloadOffersActivityClass!=null &&  downloadOffersActivityClass.isInstance(context)) {
			
			// A 1x1 pixel size instead of the parent's dimensions when the context is that
			// activity class.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(1, 1);
			webView.setLayoutParams(layoutParams);
		}else{
			super.setViewParams(webView);
		}
	}




	
	

}
