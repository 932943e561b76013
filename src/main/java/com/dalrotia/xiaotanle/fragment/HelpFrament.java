/*
 * Shows a help page inside a WebView built in code, titling the action bar through the host's
 * FragmentListener on creation and restoring the other title when destroyed. The page address
 * comes from a Umeng online config parameter, with a fixed address as fallback.
 */
package com.dalrotia.xiaotanle.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;
import com.dalrotia.xiaotanle.listener.FragmentListener;

public class HelpFrament extends Fragment {

	private FragmentListener fragmentListener;
	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement FragmentListener, or this cast throws
		// ClassCastException on attach.
		fragmentListener=(FragmentListener) activity;
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentListener.ActionbarChage("帮助");
		WebView webView=new WebView(getActivity());
        WebSettings settings=webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading keeps followed links inside this WebView.
				view.loadUrl(url);
				return true;
			}
		});
		String url=MobclickAgent.getConfigParams(getActivity(), "HelpPage");
		// An address of five characters or fewer is treated as unset.
		if(url==null||url.length()<=5){
			url="http://app.example/help";
		}
		webView.loadUrl(url);
		return webView;
	}
	@Override
	public void onDestroy() {
		fragmentListener.ActionbarChage("更多");
		super.onDestroy();
	}
}
