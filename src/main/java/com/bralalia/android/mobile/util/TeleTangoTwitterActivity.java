/*
 * Shows a sign-in page in a full-screen WebView and waits for the OAuth callback. The start URL
 * comes from the "URL" extra. Once a navigation reaches the callback URL held in UserSession, the
 * oauth_verifier query value is put on the launching intent and returned with RESULT_OK, and the
 * activity finishes.
 */
package com.bralalia.android.mobile.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TeleTangoTwitterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WebView mWebView=new WebView(this);
		setContentView(mWebView);
		
		final Intent intent = getIntent();
		final String url = (String) intent.getExtras().get("URL");
		
		final Activity activity=this;

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (url.contains(UserSession.getInstance(activity).getTwitterCallbackUrl())) {
					Uri uri = Uri.parse(url);

					// We take from a valid url the parameters
					String verifier = uri.getQueryParameter("oauth_verifier");

					intent.putExtra("oauth_verifier", verifier);
					
					setResult(Activity.RESULT_OK, intent);
		            
					finish();

					return true;
				}

				// Any other URL is left for the WebView to load.
				return false;
			}
		});

		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.loadUrl(url);

	}	
	
}
