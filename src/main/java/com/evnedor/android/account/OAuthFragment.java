/*
 * Shows a dialog with a JavaScript-enabled WebView that loads the NetworkAuth's authorization URL.
 * It watches each navigation for a token or code parameter. When one appears, the whole URL goes
 * to NetworkAuth.saveCredentials and the WebView does not load that page. A fragment rebuilt
 * through the no-argument constructor has no NetworkAuth and dismisses itself.
 */
package com.evnedor.android.account;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evnedor.android.R;
import com.evnedor.android.account.networks.NetworkAuth;

public class OAuthFragment extends DialogFragment{
	private NetworkAuth networkAuth;
	private WebView webViewOauth;
	
	/**
	 * The framework needs a public no-argument constructor to re-create the fragment; an instance
	 * made this way has a null networkAuth.
	 */
	public OAuthFragment(){
	}
	
	/**
	 * The lint warning is suppressed because the framework never calls this constructor when it
	 * re-creates the fragment.
	 */
	@SuppressLint("ValidFragment")
	public OAuthFragment(NetworkAuth networkAuth){
		this.networkAuth = networkAuth;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.oauth_screen, container, false);
		webViewOauth = (WebView) view.findViewById(R.id.web_oauth);
		webViewOauth.getSettings().setJavaScriptEnabled(true);
		
		getDialog().setTitle(getText(R.string.dialog_title_authorization));
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Rebuilt by the framework without its authorization, so it closes.
		if (networkAuth == null) {
			// Uses the state-loss variant because this can run after the activity's state has been
			// saved, where plain dismiss() would throw.
			dismissAllowingStateLoss();
			return;
		}
		
		webViewOauth.loadUrl(networkAuth.getAuthUrl());
		webViewOauth.setWebViewClient(new CustomWebViewClient());
	}
	
	private class CustomWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = false;
			if(url.contains("oauth_token=") || url.contains("access_token=") || url.contains("code=")){
				// Returning true stops the WebView from loading the callback URL. Every matching
				// URL is passed to saveCredentials, so a redirect chain can trigger it more than
				// once.
				result = true;
				networkAuth.saveCredentials(url);
			}
			return result;
		}
	}
}
