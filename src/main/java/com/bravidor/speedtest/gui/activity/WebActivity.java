package com.bravidor.speedtest.gui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the privacy policy bundled in the app's assets.
 */
public class WebActivity extends BaseActivity {

	private WebView webView;
	
	public static final String webPath = "file:///android_asset/privacypolicy.htm";
	
	@SuppressLint("SetJavaScriptEnabled") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903079);
		
		webView = (WebView) findViewById(2131493086);
		// JavaScript is enabled for the bundled page only; no other URL is loaded here.
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.loadUrl(webPath);
		
		webView.setOnLongClickListener(new LongClickListener(this));
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
}
