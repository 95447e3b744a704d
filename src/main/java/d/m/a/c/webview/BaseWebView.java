/*
 * A WebView subclass that adds nothing beyond a constructor taking only a Context.
 */
package d.m.a.c.webview;

import android.content.Context;
import android.webkit.WebView;

public class BaseWebView extends WebView{

	
	
	public BaseWebView(Context context) {
		super(context);
		
	}

}
