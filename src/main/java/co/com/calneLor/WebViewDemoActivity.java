/*
 * Loads the URL passed in the "url" extra into a WebView with JavaScript, saved form data and
 * built-in zoom enabled, and adds a banner ad to the lypropaganda container.
 */
package co.com.calneLor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class WebViewDemoActivity extends Activity {

    private WebView mWebView;
    String url;
    
    /**
     * Silences the lint warning raised by setJavaScriptEnabled(true).
     */
    @SuppressLint("SetJavaScriptEnabled")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_layout);
        
        Intent i = getIntent();

        // Receiving the Data
        url = i.getStringExtra("url");
        
        // Obtain handles to UI objects
        mWebView = findViewById(R.id.web_view);

        // Enable Javascript
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(true);
        
        // Turns on pinch zoom together with the on-screen zoom controls.
        webSettings.setBuiltInZoomControls(true);

        // Load a URL
        mWebView.loadUrl(url);
        
        addView();
    }
    
    /**
     * Handles link clicks inside the same view.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the link in this WebView. Returning true tells the WebView the host has
            // handled the URL.
            view.loadUrl(url);
            return true;
        }
    }
    
    AdView adView;
	/**
	 * Adds a standard banner to lypropaganda and requests an ad with default settings.
	 */
	public void addView(){

		this.adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.BANNER);

		LinearLayout lyPropaganda = findViewById(R.id.lypropaganda);
		lyPropaganda.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);		

	}
}
