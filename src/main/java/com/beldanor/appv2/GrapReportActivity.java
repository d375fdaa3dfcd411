/*
 * Shows one report string in a WebView, choosing by the text's prefix between loading an address
 * and rendering inline HTML.
 */
package com.beldanor.appv2;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.beldanor.appv2.utils.Const;
import com.beldanor.appv2.utils.CustomizeHelper;

/**
 * Shows a living area's picture report (图文报告), passed as the "imageText" extra. The report is
 * either the address of a page, which is opened, or the report's own HTML, which is shown with
 * the server as the base for its relative image paths.
 */
public class GrapReportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grap_report);
        CustomizeHelper.registBackBtn(this, null);

        String imageText = getIntent().getStringExtra("imageText");
        // Without the extra, the layout stays up with an empty WebView.
        if (imageText == null) {
            return;
        }
        WebView webView = (WebView) findViewById(R.id.webGrapReport);
        String text = imageText.trim();
        // The test runs on the trimmed text, so leading spaces do not stop an address from
        // loading; any other text, other schemes included, is rendered as HTML.
        if (text.startsWith("http://") || text.startsWith("https://")) {
            webView.loadUrl(text);
        } else {
            webView.loadDataWithBaseURL(Const.SERVER, text, "text/html", "utf-8", null);
        }
    }
}
