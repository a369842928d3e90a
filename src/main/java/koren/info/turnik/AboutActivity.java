/*
 * Shows the app's bundled about.html asset in a WebView built in code that fills the whole
 * activity, with no layout resource.
 */
package koren.info.turnik;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView mWebView = new WebView(this);
        setContentView(mWebView);
        mWebView.loadUrl("file:///android_asset/about.html");
    }
}
