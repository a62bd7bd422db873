/*
 * Displays the "url" extra as plain text in a TextView and adds a banner ad under it.
 */
package co.com.calneLor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Shows the "url" extra, a page's HTML, as plain text; it is never loaded.
 */
public class WebViewDemoActivity7 extends Activity {

	private TextView mTextView;
	/**
	 * Holds the raw extra. A missing extra gives null, which TextView shows as empty text.
	 */
	String html;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_layout7);

		Intent i = getIntent();

		// Receiving the Data
		html = i.getStringExtra("url");

		// Obtain handles to UI objects
		mTextView = findViewById(R.id.txt_view);

		mTextView.setText(html);

		addView();
	}

	/**
	 * Loads a clicked link in the same view and returns true so the host handles it.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
