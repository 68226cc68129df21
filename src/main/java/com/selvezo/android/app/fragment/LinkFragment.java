/*
 * Shows the web page of a tip's link in a WebView. The like and wish toggles mirror the tip's
 * actions and send do or undo requests when the user flips them. The tip comes from the
 * "EXTRA_TIP" argument that newInstance stores; onCreate reads it before onCreateView uses it. A
 * progress bar in the hosting activity is shown while a page loads and hidden when it finishes.
 * Choosing any menu item opens the page shown right now through an ACTION_VIEW intent.
 */
package com.selvezo.android.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.selvezo.android.app.R;
import com.selvezo.android.app.model.Tip2;
import com.selvezo.android.app.model.action.Action;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.util.IntentUtils;
import com.selvezo.android.app.util.UserAgentUtils;
import com.selvezo.android.app.util.log.Analytics;

public class LinkFragment extends BaseFragment {

    private Tip2          tip;
    private WebView       webView;

    private ToggleButton  wishToggle;
    private ToggleButton  likeToggle;

    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tip = getArguments().getParcelable("EXTRA_TIP");

        setHasOptionsMenu(true);
       
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_link, container, false);

        bindViews(root);

        // make sure all urls open in the webView
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// Returning true stops the WebView from loading the URL; only mailto links are
            	// taken over, opening an email intent, and all other URLs load in place.
            	boolean ok=false;
                if (!TextUtils.isEmpty(url) && url.startsWith("mailto:")) {
                	
                	startActivity(IntentUtils.createEmailIntent(getActivity(), Uri.parse(url),null, null));
                	ok=true;
                } else if (getActivity() != null) {
            	// getActivity() is checked because these callbacks can arrive after the fragment
            	// has left its activity.
            	getActivity().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                }
                return ok;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (getActivity() != null) {
                    getActivity().findViewById(R.id.progressBar).setVisibility(View.GONE);
                }
            }
        });

        // enable javascript
        webView.getSettings().setJavaScriptEnabled(true);
        UserAgentUtils.appendUserAgent(webView, getActivity());
        // Actions are bound before the page load starts, so an error while binding does not stop
        // the page from loading.
        bindActions();
        // Shown before the first load; onPageFinished hides it again.
        getActivity().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
      
        // open the link url
       
        webView.loadUrl(tip.getLink().getUrl());
            showBrand(tip.getLink().getBrand());
        return root;
    }

    private void bindActions() {
        try {
            final Action like = tip.getActions().getLike();
            // The listener is cleared before setChecked so that showing the saved state does not
            // fire it and send a request.
            likeToggle.setOnCheckedChangeListener(null);
            likeToggle.setChecked(like.isDone());
            likeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton bv, boolean isChecked) {
                    // The local action is updated first so the model matches the toggle; checking
                    // sends the do URL and unchecking sends the undo URL.
                    like.setDone(isChecked);
                    sendLike( isChecked,
                            isChecked ? like.getUrlDo() : like.getUrlUndo(), "tip", tip.getId(), null);
                }
            });
           
            // Brand users never see the wish toggle, although its state is still bound.
            boolean isBrand = SessionManager.getInstance().getUser().isBrand();
            if (tip.getLink() != null) {
                wishToggle.setVisibility( isBrand ? View.GONE : View.VISIBLE);
                
				final Action wish = tip.getLink().getActions().getWish();
                wishToggle.setOnCheckedChangeListener(null);
                wishToggle.setChecked(wish.isDone());
                wishToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton bv, boolean isChecked) {
                        wish.setDone(isChecked);
                        wishTip(isChecked,
                                isChecked ? wish.getUrlDo() : wish.getUrlUndo(),  tip.getId());
                    }
                });
            } else {
                wishToggle.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception while binding, such as a tip without actions, is logged, and toggles
            // not yet bound keep their default state.
            Analytics.logException(e);
        }
    }

    /**
     * The link's brand becomes the screen title; a link without a brand keeps the current title.
     */
    private void showBrand(String brand) {
        if (!TextUtils.isEmpty(brand)) {
            setActivityTitle(brand);
        }
    }

    private void bindViews(View root) {
        webView = (WebView) root.findViewById(R.id.webView);
        wishToggle = (ToggleButton) root.findViewById(R.id.wishToggleButton);
        likeToggle = (ToggleButton) root.findViewById(R.id.linkLikeToggleButton);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.share_action_provider, menu);
    }

    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item ends up here: the WebView's current URL opens elsewhere if there is one,
        // and the item counts as handled either way.
        Intent i = new Intent(Intent.ACTION_VIEW);
        if (webView != null) {
            String url = webView.getUrl();
            if (url != null) {
                i.setData(Uri.parse(url));
                getActivity().startActivity(i);
            }
        }
        return true;
    }


    public static LinkFragment newInstance(Tip2 tip) {
        // Stores the tip under "EXTRA_TIP", the key onCreate reads.
        LinkFragment f = new LinkFragment();

        Bundle b = new Bundle();
        b.putParcelable("EXTRA_TIP", tip);
        f.setArguments(b);

        return f;
    }

}
