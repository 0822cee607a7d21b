/*
 * Displays the privacy policy page bundled in the app's assets in a WebView with JavaScript
 * enabled and a long-click listener attached; onDestroy and onResume only call the superclass.
 */
package com.bravidor.speedtestmaster.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.BaseActivity;

public class WebActivity extends BaseActivity {

	private WebView webView;
	
	public static final String webPath = "file:///android_asset/privacypolicy.htm";
	
	@SuppressLint("SetJavaScriptEnabled") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		
		webView = findViewById(R.id.web_view);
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
