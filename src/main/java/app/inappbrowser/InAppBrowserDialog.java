/*
 * Shows a full-screen dialog with a WebView above a bottom toolbar of five image buttons: close,
 * back, forward, reload and open-externally. The constructor builds every view in code, and
 * callers then use loadUrl, which clears the WebView's history, starts the load and shows the
 * dialog. A private WebViewClient shows a spinner while a page loads and enables back and forward
 * from the WebView's history when a page finishes. It also hands Play store links and non-http
 * schemes to other apps through ACTION_VIEW intents, dismissing the dialog when one is started.
 * The BrowserListener is told about each such hand-off and about dismissal.
 */
package app.inappbrowser;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.List;

public class InAppBrowserDialog extends Dialog {
    /**
     * Callback for the dialog's owner. onUrlOpenedExternally receives the URL that was handed to
     * another app, and onDismissed runs from the dialog's dismiss listener, so it fires however
     * the dialog was closed.
     */
    public interface BrowserListener{
        public void onUrlOpenedExternally(InAppBrowserDialog dlg, String url);
        public void onDismissed(InAppBrowserDialog dlg);
    }
    /**
     * Tag for the log messages written from shouldOverrideUrlLoading.
     */
    private static final String logTag = InAppBrowserDialog.class.getSimpleName();


    /**
     * The context passed to the constructor, kept apart from the dialog's own getContext(). It is
     * used for the package manager query and for starting external activities from the WebView
     * client.
     */
    private Context context;
    /**
     * Root layout that holds the bottom bar and the WebView, and also the progress spinner once
     * the first page starts loading.
     */
    private RelativeLayout root;

    /**
     * Assigned near the end of the constructor, after the button click handlers that call it are
     * created. Those handlers only run on user clicks, by which time it is set.
     */
    private WebView webView = null;

    /**
     * Kept as fields, unlike the other buttons, because onPageFinished updates their enabled state
     * after each page.
     */
    private ImageView backButton;
    private ImageView forwardButton;

    private BrowserListener listener;

    /**
     * One listener shared by all five toolbar buttons to give touch feedback: dark background
     * while pressed or dragged, light background on up, cancel or any other action.
     */
    private View.OnTouchListener touchHighlightListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                v.setBackgroundColor(getContext().getResources()
                        .getColor(android.R.color.background_dark));
            } else {
                v.setBackgroundColor(getContext().getResources()
                        .getColor(android.R.color.background_light));
            }
            // Returning false leaves the event unconsumed, so the view's own click handling still
            // runs and the OnClickListener on each button fires.
            return false;
        }
    };

    public InAppBrowserDialog(Context context, BrowserListener listener){
        // Theme_NoTitleBar gives a dialog without a title bar. Together with the MATCH_PARENT
        // root, the browser fills the screen.
        super(context, android.R.style.Theme_NoTitleBar);

        this.context = context;
        this.listener = listener;
        Resources resources = context.getResources();
        ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root = new RelativeLayout(getContext());
        root.setBackgroundColor(resources.getColor(android.R.color.white));
        setContentView(root, rootParams);

        // Bottom bar is 50 dp tall, converted to pixels, and pinned to the bottom of the root. The
        // WebView is later laid out above it.
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(50));
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        LinearLayout bottomBar = new LinearLayout(getContext());
        // The id is set only so that the WebView's RelativeLayout.ABOVE rule can refer to this
        // bar. Without an id that rule would have nothing to anchor to.
        bottomBar.setId(100);
        bottomBar.setBackgroundColor(0xFFF0F0F0);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setVerticalGravity(Gravity.CENTER_VERTICAL);
        root.addView(bottomBar, rlParams);


        // Width MATCH_PARENT with weight 1 on every button makes the five buttons share the bar
        // equally. With bar width W, each button gets W + (W - 5W)/5 = W/5. The same params object
        // is reused for all five.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1);

        // Margins and button paddings are raw pixel values, unlike the dp-converted bar height, so
        // their on-screen size varies with screen density.
        buttonParams.setMargins(2, 4, 2, 2);
        ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

        ImageView btn = new ImageView(getContext());
        btn.setPadding(8, 8, 8, 8);
        btn.setScaleType(scaleType);
        // The decode result is null-checked below, so a failed decode leaves the button with no
        // image but still clickable.
        Drawable cancelImage = DeviceUtils.decodeBase64Drawable(getContext().getResources(),
                        "iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAAJ50lEQVR4Xu2dTVLcOBSW3FW4d5OcYJITDJxg4ASBEwROMLBJy6uQldXZQE4wnRMMnGDICYacYJgTDOySVNFKfV1yly0kS7Il291YVa6kaFmW3qf3K+mJkrEMigJ0UL0ZO0NGQAY2CUZARkAGRoGBdWfkkBEQfwp8/PhxlxDyixBiXwjxihCCB6X8/6LhO0IIHpQ7SimeG0LIw7t37279v97tG4PkEACwXC5/J4Tsy+dFILLcE0IAzk2SJF+GCNBgAMnz/FWSJG+FEMclDgiEg7EZcM9iuVx+zrKs4KrY36xtv3dA5vM5QDglhEAs9VluKaWXs9nsc5+d6A0QCcS5Izc8CCFAMDx3y+Wy0AV36swGpxVtJkmyC50jhNillK70kAOxwTXnfQHTOSCOQDxAzkMZ4wkl66GbpGFQ6KY6gHoBpjNApKK+kEpaO1GFEF8IIYvpdHp1dnYGBRytXFxcvPj27dshIeSYUgoDwlRuhBAnXemYTgCZz+fvhRAQTyYgILfPuxq02gkp5s4ppW9NfZRi7EO0GSIbjgoIBkop/cugsKEXLqfT6WVsbnAlouSaU0opjAydOLsVQhzFnDjRAJnP54dCiD8JITof4hqWVcyBuYKgqycn0iUh5I3m93tK6clsNrtq8w0jJ8ZolHP+ByEEA6oUIcR/kNlZlsE5G3zJ8xzKf0Ep/VXT2VPG2KfQgwjOIZxzcAWcO7Vcp2l6PBTx5EpIiLHv378vDNyyYIyduLblUi8oICYwKKVns9nsCce4dHAodebz+akQAlaiWoKCEgwQAxgPSZLsh/Ij+gZHmu4Qt6rCDwZKEEB0YEBfTCaTw20Bo5gMsUFpDYiBlb+mabq/afrClQOlXgGn/FZ+J4RobgWING3hZ6wLOGM6ne5uKxjFQKXPgthaxQKjlB61MYkbAyJt9X8UP2OrdIaNYwzi614IsdfUx2oMCOccYFRC5kmS7G2bznAEBbQol1vG2J7tXd3vjQDJ8xxxn/eh5WeTAQzhHZ0eFUJ8yLLMGL8z9dsbEMmm6oy4ZowhcvpsC+ccoZRKqEUI8dpXdHkDwjn/uxxCfy5K3DbTDEr+hjF2YHu3Iml8Kud5jrUDhEbKVtXBpsSmfMbapC5iX5RSTNgyfbCWgtCLU/HiEM75v8qS67MXVSqVNaLrjjH22gkNQtz39mq4A+sZu74y0rVjm1pPugNY81+HV+SKoxOXOHOIyh1NrYgyoSXIq4CdEOLMh7VDAlbqxwsf4pn6oLFCnbnECRCd7kjT9GVbb5xzLtrI2xCgaMZ2zxh72aZtGVr5v8nYnABRnUAhBDaW6dY8vMbBOcdGhkrkNMQMde2EbqJhy2mapq/aTrY8z7GwVV6jd7K4rIBImQhlXrYcvO1rHZEMBIH48rJMXAHQiMuKxYjf28aiim80pZsLIBWvHFt1sizD0maQ0gcoXX0zz3PsK1tvMXLRu1ZANMo8+OztikCYQT1/y6rcawHRhEmCyNe+xFeXYGCMOuVuC8DWAqIJmkV1BGMSLGbbdbJbdRRti1i1gPg2FkKpxCBcjDZdx+o7qW2AwJZeb3SzsZtrJ231QhIwZFu2fut+14j9Wj/HCIhOfzDGQp1kso4tBCFDtGHtqEMF1d+qm9hGQNTIZWhz12EcrSyioYAhLTvV/DVGyOsAUf2PRitgLoSvq9OEsE3eadtPi2LHJkFsr12VOn+kDpCK62+zDmIOyIfAPnVj9rnctqrY60JPdYA4s1kXA3MhtEudLvqqfsNH/G8MIDYvG7+rq5lSPASPLPiCGgQQTcgkSEDRdzCa2fZkGdnUZhdBSpfxaAKNxhCKkUPUtQrGmDXu5dK5EHVMoqnc9lDAKPrkSs+NBKROfA1FTKkTbwTEY6dHCK61tbHVgDxLkZXnOQ7Or3d2N9mFZ5s1TX53AaPkgPVuYUnxitPI61VXbC7MsqzIaFQhw2j2NpkVnu8EMXs1y4+97lB0cfpc6njSMkj1UICMoZMgcBASKnSiHjn4xBhDhoNOS5NZ3+SdmIPinAcJLlY2Do/h9+aQ+Yh/nwWq1jv6fIYUYpaHaMOnz6a6nHPnlVfbEm5lZ+G4hOsPj+/Kqw2QyqmgLtZEYszqGG26QhN0k4NvY66dNNWLSbiYbdeN23fnju9Gufs0TV+33YisG0AXBOviG+WxBd8oJ91+NYQSPBzRJaH6/FZdyKQA0rrGoTl84rSt3lV8dUmgok9dfVNzQNa6UcQFkEpgDIMKFWjUpeaQ7QfnQnWCmEAZ/HEEDIRzjjNz60QrAQ/sqIdIOzkbYuEU6w51F+5XD+y4OtZWDpF65Mk6dogjbZoQf3TOsHGKi5y3AWI4rOM0NidADMrdKg9tHZcia3U6VSbFdDqpamvX93cpvlYZ7yilx22y+UhaqZsMjesfal99AFG5pFXWm6IjMA1jmNG+oKB+iL7osiT5bLhwBkTHJYSQK8bYUZPBb+s7nHPkD1vnffEVgb6AjKk1amaSIaGbk+5w9kM0SrCyxRS32KRpujcUsdMX50mvHFmS1mvlrpZVuc9eHCLF1hO/ZBRdK9egIqqa+mvegOisCGmdbHxu3qbc1WsCs6LTqrOIv3e1XtKUcDHeMyR0+8oYa3RjUCMOKYmuStYbQsh9kiQHzyXvogQD+bHKR/1aZUlqDAhAMcSinoWSl0ocoZ/Kucu2sbBWgEhQdDnRb9M0PdhWy0uCAc6oiCUfB9AkPlsDIsWXmvkGf75LkuRo28SXQUwh9BMkQ1IQQGpA2SqdEhuMlbUa0vLQ5Igqmo9y+UnIvtvaqrmkJghnNPbUbR2vAeUqTdOTTdMrUl8gr9aTvMShxFQrT90GSI2iX+kVqfg24sojaUUiJ+STowMhFLiOlkFFVvkDpbUO3W1nVzLp5SDun9XE6xAeAhC6bN0PIdZMolpZpsbl2gA221Xu2ZD1cdvZ5c7OzqehiLHSBcnYVK7L6/JVCHEYMzVuNA4pg6RL3q+AuJDpJnrhGDlxcLmAMbGnS3o+F3Fuq9MJIEWoRV5BV3vNKa7T3tnZuY7NNVDWP378eCOvCzfmkJTXweKqv04mS2eAFDMD69e4ZtVwN2B5AkHUBb2IXvoRmBAAoPY2B3nnIq6D7XSdv3NAGgCDV7ALH4FMPIgArK7vfnx8xOaBysyF+JlMJqvDqsvlEqENWEj4F48131dfQETzQ2wyUmPRgGNsNzb7Nutdv7ipumuOUDvaG4foTE2pVAGO7qpTbyLbXpDcAJG06EpH2Po0GEDKHfW8iN42xvLvD9BLlNLVM8TA5yABUSkMgB4fHyH/oYyhEwrPGQ5chZvkrC/0Cv7FczOZTO6HCMBgRZbPNN/muhvBIdsMwMghA0d35JCBATQCMgIyMAoMrDs/AY4afs4aklgJAAAAAElFTkSuQmCC");

        if(cancelImage != null){
            btn.setImageDrawable(cancelImage);
        }
        btn.setBackgroundColor(getContext().getResources().getColor(android.R.color.background_light));
        btn.setOnTouchListener(touchHighlightListener);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close button: dismiss() also triggers the dismiss listener set at the end of the
                // constructor, which notifies BrowserListener.onDismissed.
                dismiss();
            }
        });
        bottomBar.addView(btn, buttonParams);

        backButton = new ImageView(getContext());
        Drawable backImage = DeviceUtils.decodeBase64Drawable(getContext().getResources(),
                "iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAACw0lEQVR4Xu3awXHaQACF4V1O3JwSkg5cQtxB3IFTAhfQ3sJJM1zcQkpwB3EJLsHpgArYjAgej40kVuyu9gl+zmLm6X16AgZZw0uqASuVhjAGELGLABBAxBoQi8NCABFrQCwOCwFErAGxOCwEELEGxOKwEEDEGhCLw0IAEWtALA4LAUSsAbE4LAQQsQbE4rAQQMQaEIvDQgARa0AsDgsBRKwBsTgsBJCwBjabze1ut3s0xmxns9l6uVy+hL1z2kdJLuSA8ccY8+VQ73NVVXfTrjosvRxIC4bx3v91zn0NO6VpHyUF0obR1GutvV+tVk/TrjosvQxIF4b3/qdz7nfY6Uz/KAkQMN4vpOIgYHxcdVEQMI5vscVAwGj/vCsCAkb3l4/RQcDo/yY4KggYp7+WjwYCxmmM/Y/gsMPijgIjvL/sIGCEY2RfCBjDMLKCgDEcIxsIGOdhZAEB43yM5CBgxGEkBQEjHiMZSF3XD9ba5oGEt//A9+mu7c+lFCTRv0Pquv5urW0eSLj216v3fh3772YUSNdt6oplXquq+hZz/ilAno0xNzEhLuW9KZ6OiQJpijys5OpRGgxjzK+it6y3K7sLhQ/14duPXggow0vve0cykL7bF0sJR0sKAkp48V1HJgcBJQ4lCwgo56NkAwHlPJSsIKAMR8kOAsowlFFAQAlHGQ0ElDCUUUFAOY0yOggo/ShFQEDpRikGAko7SlEQUI5RioOA8hFFAgSUdxQZEFD+o0iB9KBEP81x+heAxhFyIG0ozQME8/n8drFYbDVqy5dCEuQTSvME5A/nXPNky8W/ZEEuvvmOEwRETB4QQMQaEIvDQgARa0AsDgsBRKwBsTgsBBCxBsTisBBAxBoQi8NCABFrQCwOCwFErAGxOCwEELEGxOKwEEDEGhCLw0IAEWtALA4LAUSsAbE4LAQQsQbE4vwD/NL/dI/ruBQAAAAASUVORK5CYII=");
        if(backImage != null){
            backButton.setImageDrawable(backImage);
        }
        backButton.setBackgroundColor(getContext().getResources().getColor(android.R.color.background_light));
        backButton.setScaleType(scaleType);
        // Starts disabled because a fresh WebView has no history. onPageFinished enables it once
        // canGoBack() is true.
        backButton.setEnabled(false);
        backButton.setOnTouchListener(touchHighlightListener);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goBack();
            }
        });
        bottomBar.addView(backButton, buttonParams);

        forwardButton = new ImageView(getContext());
        Drawable forwardImage = DeviceUtils.decodeBase64Drawable(getContext().getResources(),
                "iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAACmElEQVR4Xu3c0XHTQBSF4V25AOiAdELogBLogPDiFtZ+SjpIK5RACXSAacBiPGNmPMIJK8vW/tH98yyPrs6nI3slTXLyD5VARk3jMEkQ2EkgiCCwBGDj2BBBYAnAxrEhgsASgI1jQwSBJQAbx4YIAksANo4NEQSWAGwcGyIILAHYODZEEFgCsHFsiCCwBGDj2BBBYAnAxrEhgsASgI1jQwRpk0Ap5S7n/JhSet913bf1ev2jzSSv7zVMQ0op33POH49x7Lqu+0REiQTyM+f84eT8RKJEAvmSc34eXDBwKGFADhClFDxKKJC3gBIOhI4SEoSMEhaEihIahIgSHoSGIshxYUL5SSzIyUqRgCLIYOneGkWQMzdfW6II8sLd8FYogrzyeKIFiiD/eUo1N4ogFY8N50QRpAJkzsWjIJUgc6EIMgJkDpTJINvt9qHv+68ppbuRx7a0za/yOHgyyGaz+XV4tWZp6V54PJNRrgGySym9u/AAlvax313X3U95vWgyyOGStd/vHwav2Cwt6JrjmYxx2MlkkJpJl7TNC2uSq2AIMvJMuTWGICNA5sAQpBJkLgxBKkDmxBDksju9V/sCP7d7f2WNe0B1UwwbAsMQ5AzI3N8ZwxG8ZJ0k0hrDhsAwBDmCEJrx99wIf8kiYYRvCA0jNAgRIywIFSMkCBkjHAgdIxTIW8AIBXLm7Zib3yisuLv/zyZh1iGllNP/dYLECNWQ4yXrqe/73Wq1+jzlVZ1Lzvzaz4RpSG0grbcTpLXAYP+CCAJLADaODREElgBsHBsiCCwB2Dg2RBBYArBxbIggsARg49gQQWAJwMaxIYLAEoCNY0MEgSUAG8eGCAJLADaODREElgBsHBsiCCwB2Dg2RBBYArBx/gDDhCh0qRUSzQAAAABJRU5ErkJggg==");
        if(forwardImage != null){
            forwardButton.setImageDrawable(forwardImage);
        }
        forwardButton.setBackgroundColor(getContext().getResources().getColor(android.R.color.background_light));
        forwardButton.setScaleType(scaleType);
        // Disabled for the same reason as the back button, and re-enabled from canGoForward()
        // after each finished page.
        forwardButton.setEnabled(false);
        forwardButton.setOnTouchListener(touchHighlightListener);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goForward();
            }
        });
        bottomBar.addView(forwardButton, buttonParams);

        ImageView doneView = new ImageView(getContext());
        doneView.setScaleType(scaleType);
        doneView.setPadding(6, 6, 6, 6);
        Drawable refreshImg = DeviceUtils.decodeBase64Drawable(getContext().getResources(),"iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAAHR0lEQVR4Xu2d3XHjNhDHsdSM6be4g/NVEKeCOBXEV8FdKjj7RSKfYj8R8ovlCqKrIOcKYlcQu4IoFeT0Zt8DN/PXgArFkBKJDwr0ATMej2ZAENgfdrH4WpIIySsJkFe1CZURAYhnnSAACUA8k4Bn1QkaEoB4JgHPqhM0JADxTAKeVSdoSADimQQ8q07QkADEMwloVmc6nZ4x829CiC/MfJWm6VyzqI3HgoZoSlFK+ZcQ4lg9vkiS5K1mUcMEcn19fcLM30MIzHyqWgGBFEIpGvaIXosfRHQvhFgQ0WI8Hj/YEFhRhpSSy+UlSWKlc1spxGZDi7KyLDsmop+FEBA+/o4M3wNIAHTPzHdpmi5MyvtmgEyn0/fMfCaEwJ/LdE9E88lk8knnJa8ayM3NzdHXr18/MvOHGhOkI68uz3whotnBwcHtxcXFytS1Sa8WiJTyoxDisoVJWipz8xhF0WOe5xDeomp6YOoANYqiozzPT4gIYw/+v9kh6BWYyWRy9U0CybLslIhuhBAnWwTwBLOCwXk8HmOw1k7KKThVWgjnoCktmPmXNE0x3jSmV6UhUkqAOG9oLTRhzswz04G3SZrKYcD7YSK/a8g3i+P4qsmMvQogShC/N2jFEhAODw9nXWy5tsoIITB2PT8/nxMR4NSBeWTmd3UdY/BAYDLyPP+jYay4jeP4si8QVYgA8/LygnEM41k1YSYOKBsmbNBAsiz7QERYZqimJ2Y+32WvTbSgy7MY12Au6xwANa6sl0cGC6QJBjN/Ojw8PN+XVjSBUmZsRkTvq3nKUAYJZAsMeDFWFuO6aECXvFmWXRLRr01QBgdEjRl/butlXQS0j7xNHYqI3jEznJN18notS3lTgLGx/hRF0Q+m84m+wTRAwaR0o21eA5FSAsbGhK86KPYtWJP3bXFK/NcQKeWs6j4OGUYh8el0es7MmNDWJi81RC2HYK6xTvCm0jTFjNiLpHo7BuvqPopR/bwEUmOqnuI4PvXJta3s9BlB8HpQr1NpZv7Jl0lfIbwsy7CDuGvltzMorzRELT1gj7nsedwmSdK0gNi5wbYegMnCcr9tKF4BqZlELeM4PvbJVNkC6rocK3vqUsp/ytqhjsVgsS6kjhIwBlLjowft6AihnN0YiJTysxACp0OK5OXYYSCjXh81AqKWSDCYl+cdb13t9PUqmT29zAhIjav7lCTJtj3yPTVzOK81AlI1V0R0MZlMsHQSkqYETIFseFdDXM3VlJuzx7SB1Ox3LJMkMT3u6ayhQylYG0iNu3uXJInr459Dkat2PU2AbGxxhsmgNoONB02A4LDyj0Vp2NacTCaYk4RkIAFrQHxc2TWQy94e1QZS3Vdg5jAhtIDRBIiTG0QW2rSXImzdOQxALOGzdedQG0h5542Z/07T1OoetSU59VaMrYNzJkBWO2+qxZe+n0R0TWbvQFw3cEjlV1e9TSyGtoYMSWCu61o9/sTMD2maFle3O70+AOkkrvrMysNan/UNQCwI1aSI6iEPk2WkoCEmJNSz1X0hk6OzAYgdINb2hQIQQyC294UCEEMgNecKjPaFAhBDINUD5qbnCgIQAyAujkEFIAZAai4nGZkrVCUA0QRSd+LfxN0tqhGAaAKpmQxaWfEOQDSA1GmH6WBuXUOqy88a7aw+gjBJ1qJ9WqjPuogsyxB+oxzpwdqJf2sa4gAIBGAt2qctIHUXW21ph9VB3QUQk30FWwDK5ShThTv45d1RqwfMvdUQwMCOpE87kVJKLLFvnM60ffypFyA2VdpFz29TZkM0B+uXk3oBggbb8NHbCM5FngYYVk1VH14WYiduhM0bIpTqbqASHMIRnri4KeZMQ+pCGA1NUxo0YxlF0amrqEbOgOAi/ZZ4U5dt4+O6MEFtytxX8DWnQNDwLaGN5nEcX/gWXEC5togP+b+7Ln2YXOdAdkBpFbS4TY+2kUdN+gCjegoTYwaCdToPS9gLEAUFkaxxf6QuPu7WoMU2hL2tDKUViIVVF0bK6ZhRrVdvQPBitf+MXlYX6lsrKL4JrNJHABAkp+5+JMLYnrnwpprq3SsQVGJH0GJkQTxDhBq/dSUItdOHoMnQiKaLqtYnfW06T+9AikptC1pcqjgC8M+jKHowdTOVduIKHiBs/QDAPoM77w1ICQwujzbFXi93qtUXcogI8djxyQr8XlZBofePRqM3eZ4fFZ+qaPmFniURwR3fa+CDvQMpzNiOoPhttF0rDxYxoyjCB13mPrjgXgApS1JFfEOs+PUNXy1J737ojpk/9+HK7q7Kfzm8A1IyZZgLwFXGBA1H+5u+89G2vasv9ODjMHmeA4TRR8HavrRrPm+BVBuinIDiM3mruxdEBA9pw4VW+yiFsFefzRuNRo+mTkFXwermtwYk3DnURbD5nE0g4c6hBSbWgFioSyginFz0rw8EDfGMSQASgHgmAc+qEzQkAPFMAp5VJ2hIAOKZBDyrTtCQAMQzCXhWnaAhngH5F1P97JIJDF9VAAAAAElFTkSuQmCC");
        if(refreshImg != null){
            doneView.setImageDrawable(refreshImg);
        }
        doneView.setBackgroundColor(getContext().getResources().getColor(android.R.color.background_light));
        doneView.setOnTouchListener(touchHighlightListener);
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload button: reloads the current page in the WebView. The view is named
                // doneView but acts as a refresh action.
                webView.reload();
            }
        });
        bottomBar.addView(doneView, buttonParams);

        ImageView externalBrowser = new ImageView(getContext());
        externalBrowser.setScaleType(scaleType);
        externalBrowser.setPadding(6, 6, 6, 6);
        Drawable browserImg = DeviceUtils.decodeBase64Drawable(getContext().getResources(),"iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAADl0lEQVR4Xu3dwZnSUBQF4PsqcDpwrMApYTrQErADli8rdZXAhulASxg7sIPRCsQKlCUs8vzeGPgYJJBwTpLn5GQ73Jt85+e+QAaIM22W5/nEOffezK6HjsMNfQAp7L8oih8pYMQsBGIWJ2TpnHuZwpNDIH9BJmb2IQUUgfQ8FtX56lPdbgXSI8g5DJ1DEsMQSE8gdZMRQnjnnHuyfGnJ6hjlFEaWZZ+Logj7hyCQDkHOYcRdC6RDgP3WTTAEkhiGQHoAaToZ20PRktUhSlsMTUhiGALpCOSSydCSlSCGJoSMgkyGJiRBDE0ICYUxGScnJM/za+fcwsxuzeyKdNz/S5tlCOFjvK7U5ICZGEcnpMKI/1Me87b03r86FwAb4yhIURT3Zvbm3ME857+HEH5mWXbyEyddYNSB/BrhMrV7fkWM+P/0U0tWVxh1IE+ux3vvdUl+bznoEkMgLdfdrjEE0gKkDwyBNATpC0MgDUD6xBDIGZC+MQRyAmQIDIHUgAyFIZAjIENiCOQAZGiMCuSbmb2uDu27O/zUw1jeqV+KsfdtK2tzlbju9JXn+a1zbhr/HkK4GyXIpRjVM3r/21aNrhI3eLW9e8joQBCMY2s+e0UZFQiKIZA2s97Tm76uz7mjmBDGZGy9BQJOCRNDS1ZiGAIBQNiToSUrQQxNyAUoXU2GJiRBDE1IC5T5fH5TluXDYUn86nHTTyU22Z1e9jZJycxms9k0hBA/Drvb2BiakIYY8WGLxeJqvV4vzexFdeWUOhk6h7TA2D40omw2m0lZlvdZlkUc+qYlix4p1lAgWH70aoHQI8UaCgTLj14tEHqkWEOBYPnRqwVCjxRrKBAsP3q1QOiRYg0FguVHrxYIPVKsoUCw/OjVAqFHijUUCJYfvVog9EixhgLB8qNXC4QeKdZQIFh+9GqB0CPFGgoEy49eLRB6pFhDgWD50asFQo8UaygQLD96tUDokWINBYLlR68WCD1SrKFAsPzo1QKhR4o1FAiWH71aIPRIsYYCwfKjVwuEHinWUCBYfvRqgdAjxRoKBMuPXi0QeqRYQ4Fg+dGrBUKPFGsoECw/erVA6JFiDQWC5UevFgg9UqyhQLD86NUCoUeKNRQIlh+9ug+Q39vfmKIf/fNvuPLeU+8dHH/ZevS3XgWeN1+892+B+n9KnW5OfHGcqxDCDfuH0h5vs1qh3FW37378iTxttQmszOxrCGHKxoh7/AMP6BhVFM0m5wAAAABJRU5ErkJggg==");
        if(browserImg != null){
            externalBrowser.setImageDrawable(browserImg);
        }
        externalBrowser.setBackgroundColor(getContext().getResources().getColor(android.R.color.background_light));
        externalBrowser.setOnTouchListener(touchHighlightListener);
        externalBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until the WebView has a current URL, for example before any page
                // has started loading.
                if(webView != null && webView.getUrl() != null){
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(webView.getUrl()));
                    // The intent is resolved first so that startActivity is only called when some
                    // activity can handle it. Otherwise the failure is logged and the dialog stays
                    // open.
                    if(DeviceUtils.isIntentResolvable(intent, getContext())){
                        // Prefers an explicit intent aimed at the first matching activity. This
                        // avoids the system chooser when several apps can view the URL, and falls
                        // back to the implicit intent when no explicit one could be built.
                        Intent activityIntent = resolveActivityIntent(intent);
                        if(activityIntent != null){
                            getContext().startActivity(activityIntent);
                        }else {
                            getContext().startActivity(intent);
                        }
                        dismiss();
                    }else {
                        ZaprLogger.error(InAppBrowserDialog.class.getSimpleName(),
                                "Unable to start activity for browsing URL : "+webView.getUrl());
                    }
                    // Runs whether or not an activity was found, and after dismiss() in the
                    // success case. This is unlike the WebView client, which notifies before
                    // starting the activity.
                    if(listener != null) listener.onUrlOpenedExternally(InAppBrowserDialog.this, webView.getUrl());
                }
            }
        });
        bottomBar.addView(externalBrowser, buttonParams);

        // Height 0 combined with ALIGN_PARENT_TOP and ABOVE the bar makes RelativeLayout stretch
        // the WebView over all space between the top of the screen and the toolbar.
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 0);

        webViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        webViewParams.addRule(RelativeLayout.ABOVE, bottomBar.getId());

        webView = new WebView(getContext());
        // Installing the custom client keeps http(s) navigation inside this WebView and routes
        // other links through shouldOverrideUrlLoading below.
        webView.setWebViewClient(new BrowserWebViewClient());
        // Overview mode plus a wide viewport makes pages render at their declared viewport width
        // and zoom out to fit the screen instead of showing a narrow column.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);

        root.addView(webView, webViewParams);

        // Registered once, so BrowserListener.onDismissed is reported for every dismissal path:
        // the close button, the external hand-offs, and back-key or cancel dismissals.
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(listener != null) listener.onDismissed(InAppBrowserDialog.this);
            }
        });
    }

    /**
     * Builds an explicit copy of the URL intent targeting the first activity that
     * queryIntentActivities returns. The copy keeps the action and data and adds a component.
     * Returns null when no activity matches, which callers treat as "use the implicit intent".
     */
    private Intent resolveActivityIntent(Intent urlIntent){
        List<ResolveInfo> resolveInfoList = context.getPackageManager()
                .queryIntentActivities(urlIntent, 0);
        if(resolveInfoList!=null && resolveInfoList.size()>0 ){
            // Only the first entry is used. The code applies no ranking of its own, so the choice
            // follows the order the package manager returns.
            ActivityInfo info = resolveInfoList.get(0).activityInfo;
            String pkgName = info.packageName;
            String activityName = info.name;
            Intent intent = new Intent(urlIntent);
            intent.setComponent(new ComponentName(pkgName, activityName));
            return intent;
        }
        return null;
    }

    /**
     * Entry point for callers; it both loads the page and shows the dialog, so the dialog need not
     * be shown beforehand.
     */
    public void loadUrl(String url){
        // Stops any load in progress and wipes history before loading, so a reused dialog starts
        // each URL fresh and back cannot return to a previous session's pages.
        webView.stopLoading();
        webView.clearHistory();
        webView.loadUrl(url);
        show();
    }

    /**
     * Created once per dialog in the constructor. It holds the single ProgressBar instance that is
     * reused across all page loads.
     */
    private class BrowserWebViewClient extends WebViewClient {

        /**
         * The spinner is built eagerly here but attached to the root only on the first
         * onPageStarted.
         */
        ProgressBar progressBar = new ProgressBar(getContext(), null,
                android.R.attr.progressBarStyle);

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A view can have only one parent, so the spinner is added only while it is detached.
            // Later loads just toggle its visibility; adding it twice would throw.
            if (progressBar.getParent() == null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Centred over the whole root, which places it over the WebView area near the
                // middle of the screen.
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                root.addView(progressBar, params);
            }
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // History state is read only when a page finishes. A page that fails without finishing
            // leaves the buttons as they were after the previous page.
            backButton.setEnabled(view.canGoBack());
            forwardButton.setEnabled(view.canGoForward());
            // Hidden rather than removed, so the next onPageStarted only has to make it visible
            // again.
            progressBar.setVisibility(View.GONE);
        }

        // Play store links and non-http schemes are handed to an external app; http(s) stays in the WebView.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url != null && (url.startsWith("https://play.google.com/")
                    || url.startsWith("http://play.google.com/"))) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (DeviceUtils.isIntentResolvable(intent, context)) {
                    ZaprLogger.warn(logTag, "Opening Play store URL externally...");
                    // Here the listener is notified before startActivity, so it sees the URL even
                    // if starting the activity throws.
                    if(listener != null) listener.onUrlOpenedExternally(InAppBrowserDialog.this, url);
                    context.startActivity(intent);

                    // The dialog is closed only when an activity was actually started. An
                    // unresolvable Play link leaves the dialog on the current page and just logs.
                    dismiss();
                }else {
                    ZaprLogger.warn(logTag, "Unable to open landing page URL. " + url);
                }
            } else if (url != null && url.startsWith("http")) {
                return false;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (DeviceUtils.isIntentResolvable(intent, context)){
                    ZaprLogger.warn(logTag, "Unable to open URL in InAppBrowser. Opening externally");
                    if(listener != null) listener.onUrlOpenedExternally(InAppBrowserDialog.this, url);
                    context.startActivity(intent);

                    dismiss();
                }else {
                    ZaprLogger.warn(logTag, "Unable to open landing page URL. " + url);
                }
            }
            // Returning true for both external branches means the WebView never tries to load Play
            // or non-http URLs itself, even when no app could take them.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Hides the spinner on a load error so it does not keep spinning when onPageFinished
            // is not reached. The back and forward states are left unchanged.
            progressBar.setVisibility(View.GONE);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    protected void onStop() {
        // Halts any page still loading when the dialog stops. The null check covers the case where
        // onStop runs before the WebView was created.
        if(webView!=null)
            webView.stopLoading();

        super.onStop();
    }
}
