/*
 * Shows one URL in a WebView with JavaScript enabled, showing the host activity's progressBar view
 * while pages load. The URL comes from the newInstance arguments and is loaded in
 * onActivityCreated unless restored history replaces it. Links open inside the WebView, except
 * mailto links, which start an email intent. The back key steps back through page history while
 * any remains, and an optional PageFinishedListener receives each finished URL.
 */
package com.selvezo.android.app.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvezo.android.app.BundleCache;
import com.selvezo.android.app.R;
import com.selvezo.android.app.util.IntentUtils;
import com.selvezo.android.app.util.UserAgentUtils;

public class WebViewFragment extends Fragment {

    private WebView webView;
    private PageFinishedListener listener;
    private String url;

    public static WebViewFragment newInstance(String url) {
        WebViewFragment f = new WebViewFragment();
        Bundle b = new Bundle();
        b.putString("webview_url", url);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString("webview_url");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null) {
            // The spinner belongs to the activity, so it is hidden when this view goes away, even
            // mid-load.
            getActivity().findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assumes the host activity has a progressBar view; it stays visible until onPageFinished
        // hides it.
        getActivity().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        // A first start, or a restore that finds no saved history, loads the URL.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle b = new Bundle();
        webView.saveState(b);
        // The key is fixed, so all instances write to the same cache entry.
        BundleCache.getInstance().putBundle("WEB_VIEW_FRAGMENT", b);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = (WebView) inflater.inflate(R.layout.fragment_webview, container, false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new ProgressWebViewClient());
        UserAgentUtils.appendUserAgent(webView, getActivity());
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean answer = false;
                // only the back key navigates the page history, once per press
                if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        webView.goBack();
                    }
                    // Both the press and the release are consumed while history remains, so the
                    // activity does not also handle back.
                    answer = true;
                }
                return answer;
            }
        });
        return webView;
    }

    public void setListener(PageFinishedListener listener) {
        this.listener = listener;
    }

    private class ProgressWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!TextUtils.isEmpty(url) && url.startsWith("mailto:")) {
                startActivity(IntentUtils.createEmailIntent(getActivity(), Uri.parse(url), null, null));
            } else {
                if (getActivity() != null) {
                    getActivity().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                    view.loadUrl(url);
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (getActivity() != null) {
                getActivity().findViewById(R.id.progressBar).setVisibility(View.GONE);
                // The listener is optional and is called only while the fragment is attached.
                if (listener != null) {
                    listener.onPageLoaded(url);
                }
            }
        }
    }

    public interface PageFinishedListener {
        void onPageLoaded(String url);
    }
}
