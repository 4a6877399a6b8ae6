/*
 * Sets up a WebView that loads pages zoomed out to fit its width, with JavaScript and gesture zoom
 * enabled but no zoom buttons. It pins horizontal scrolling to 0 and adds a transparent 1x1
 * EditText as a child view.
 */
package com.galtarex.fobd.projectcommon.uilib;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;

public class FitWidthWebView extends WebView {

    public Context mContext;
    public EditText mFocusDistraction;

    public FitWidthWebView(Context context) {
        super(context);
        init(context);
    }

    public FitWidthWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FitWidthWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        // In the layout editor preview all setup is skipped, leaving mContext and
        // mFocusDistraction null.
        if (isInEditMode()) return;
        mContext = context;

        // Create dummy EditText for focus distraction
        mFocusDistraction = new EditText(context);
        mFocusDistraction.setBackgroundResource(android.R.color.transparent);
        addView(mFocusDistraction);
        // Sizes are set after addView, since the view only has layout params once it has been
        // added.
        mFocusDistraction.getLayoutParams().width = 1;
        mFocusDistraction.getLayoutParams().height = 1;

        WebSettings webSettings = getSettings();
        // Together with the wide viewport, pages open scaled out to show their full width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);                     // Support javascript
        webSettings.setSupportZoom(true);                           // Allow zoom of webview
        webSettings.setBuiltInZoomControls(false);                  // Hide zoom controls
        setInitialScale(10);
        webSettings.setUseWideViewPort(true);                     // Use wide viewport
    }

    @Override
    public void scrollTo(int x, int y) {
        // Keep horizontal scroll position fixed at 0
        super.scrollTo(0, y);
    }
}
