/*
 * Shows the help manual in a web view, choosing the page from the app's assets by the current
 * global language. The page for that language is probed by opening its asset; if that open fails,
 * a fallback page under Lan/ is loaded instead.
 */
package com.galtarex.fobd.feature.set;

import android.content.res.AssetManager;
import android.os.Bundle;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galtarex.fobd.MyConstants;
import com.galtarex.fobd.R;
import com.galtarex.fobd.projectcommon.base.FOBDBaseActivity;
import com.galtarex.fobd.projectcommon.uilib.FitWidthWebView;

import java.io.IOException;

public class ManualActivity extends FOBDBaseActivity {

    @Bind(R.id.webView) FitWidthWebView webView;

    private int iVersion = 0;
    private String binFileName;
    private String pkgFileName;

    //=== Methods ===============================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manual_activity);
        ButterKnife.bind(this);

        String url = "Lan-" + MyConstants.globalSet.lan + "/test.html";
        AssetManager assets = getAssets();
        try {
            // Only the probe's stream is closed; the activity's asset manager stays open.
            assets.open(url).close();
        } catch (IOException e) {
            url = "Lan/manual.html";
        }
        webView.loadUrl("file:///android_asset/" + url);
    }

}
