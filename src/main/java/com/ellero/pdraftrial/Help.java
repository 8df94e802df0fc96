package com.ellero.pdraftrial;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

//activity that shows the bundled help page in a web view
public class Help extends Activity 
{
	WebView browser;

	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		// WebView is built in code and set as content view, so the layout needs no web view entry.
		browser = new WebView(this);
		browser.getSettings().setJavaScriptEnabled(true);
		setContentView(browser);
		// Help page loads from the app's bundled assets, so it must be packaged under assets as
		// help.html.
		browser.loadUrl("file:///android_asset/help.html");
	}
        
    
}
