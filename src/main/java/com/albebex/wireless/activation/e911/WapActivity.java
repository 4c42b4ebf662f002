/*
 * Shows an E911 address-update web page whose http or https address arrives as an intent extra,
 * and plays a short alert tone as the page opens. Page scripts talk back through a bridge object,
 * and either of its two calls closes the screen and removes its task. The back key also closes the
 * screen. Load errors are logged and shown as a long toast.
 */
package com.albebex.wireless.activation.e911;

import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.albebex.wireless.activation.R;

public class WapActivity extends AppCompatActivity {
    private static final String TAG = "WapActivity";
    private WebView webView;
    /**
     * Address read from the launching intent in onCreate; openUrl relies on it having already
     * passed the scheme check there.
     */
    private String wapUrl;
    private VoWiFiWebFlow webController;

    /**
     * Bridge that page scripts reach as VoWiFiWebServiceFlow. Both methods end the flow the same
     * way, through finishFromRecent, so the page can report a changed entitlement or a plain
     * dismissal.
     */
    private class VoWiFiWebFlow {
        @JavascriptInterface
        public void entitlementChanged() {
            finishFromRecent();
        }

        @JavascriptInterface
        public void dismissFlow() {
            finishFromRecent();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wap_alert);

        webView = findViewById(R.id.webview1);
        webController = new VoWiFiWebFlow();
        this.setTitle("E911 Address Update");
        Intent intent = getIntent();

        // Without an intent there is no address to load, so the screen closes before openUrl runs.
        if (intent == null) {
            this.finish();
            return;
        }

        // A missing extra gives null, which fails both scheme checks below and also closes the
        // screen.
        wapUrl = intent.getStringExtra(WapUtil.getWapTag());
        // Only a web page is opened; a push whose href names another scheme is dropped.
        if (!URLUtil.isHttpUrl(wapUrl) && !URLUtil.isHttpsUrl(wapUrl)) {
            this.finish();
            return;
        }

        openUrl();
    }

    private void openUrl() {
        webView.loadUrl(wapUrl);

        WebSettings mSettings = webView.getSettings();
        // Page scripts can call only the @JavascriptInterface methods of the bridge, and only
        // under this global name.
        webView.addJavascriptInterface(webController, "VoWiFiWebServiceFlow");
        mSettings.setJavaScriptEnabled(true);
        // The page cannot read local files. LOAD_NO_CACHE sends each load to the network, and DOM
        // storage is left on for the page's scripts.
        mSettings.setAllowFileAccess(false);
        mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mSettings.setDomStorageEnabled(true);

        ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);

        // The tone plays for about one second: the thread sleeps while it holds this activity's
        // lock, then the tone is stopped and the generator released to free its native resources.
        // Because this runs from onCreate, the screen's thread waits for that second.
        synchronized (this) {
            Log.d(TAG, "WebView is launched");
            toneGenerator.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        toneGenerator.stopTone();
        toneGenerator.release();

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back arrives as both a down and an up event, and the first of them finishes the
                // activity; returning true marks the key as consumed.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    Log.d(TAG, "back button pressed on keyboard, exiting the WapActivity");
                    finish();
                    return true;
                }
                return false;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A request without a URL is only logged. In either case the default result lets
                // the WebView load the navigation itself.
                if (request == null || request.getUrl() == null) {
                    Log.d(TAG, "Received url for address change is not valid!");
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
            public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {
                // This can fire once for each failing resource, so one page may raise several
                // toasts.
                showErrorMessage(error.getDescription().toString());
            }
        });
    }

    public void showErrorMessage(String errorDescription) {
        Log.d(TAG, "error encountered, see description: " + errorDescription);
        // The application context is used, so the toast does not depend on this activity staying
        // alive.
        Toast.makeText(getApplicationContext(),errorDescription, Toast.LENGTH_LONG).show();
    }

    public void finishFromRecent() {
        // Unlike finish, this also drops the task from the recent-apps list.
        super.finishAndRemoveTask();
    }
}
