/*
 * Runs Facebook login and exchanges the Facebook access token for an application session. onCreate
 * initializes the Facebook SDK, creates a CallbackManager and registers a login callback. The
 * button starts a read-permission login, and onActivityResult feeds the result into the
 * CallbackManager, which leads to signInWithFacebook on success. That sends a
 * FacebookSigninRequest carrying the token and the TagInfo2 list from the arguments.
 * FacebookSigninCallback then either stores the application token and user in SessionManager and
 * opens HomeActivity in a fresh task, or shows the login button again.
 */
package com.selvezo.android.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.selvezo.android.app.R;
import com.selvezo.android.app.activity.HomeActivity;
import com.selvezo.android.app.api.BaseRequestListener;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.model.ApiError;
import com.selvezo.android.app.model.FacebookSignin;
import com.selvezo.android.app.model.TagInfo2;
import com.selvezo.android.app.request.FacebookSigninRequest;
import com.selvezo.android.app.response.BaseResponse;
import com.selvezo.android.app.response.FacebookSigninResponse;
import com.selvezo.android.app.util.log.Analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vendor.auth.login.session.state.LoginState;

public class FacebookLoginFragment extends BaseFragment {

  private static final String FACEBOOK_LOGIN_FRAGMENT = "FACEBOOK_LOGIN_FRAGMENT";

  private static final String EXTRA_FEATURE_ITEMS = "EXTRA_FEATURE_ITEMS";

  /**
   * Permissions requested each time the button starts a login.
   */
  private static final List<String> READ_PERMISSIONS =
      Arrays.asList("email", "user_likes", "user_birthday");

  private ProgressBar progressBar;

  private Button loginButton;

  /**
   * Sent along with the sign-in request. It is null when newInstance received a null list, because
   * the key is then absent from the arguments.
   */
  private ArrayList<TagInfo2> featureItems;

  private CallbackManager callbackManager;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Passing 0 for both values turns off the activity's pending transition animation.
    getActivity().overridePendingTransition(0, 0);
    Bundle bundle = getArguments();
    // getArguments is non-null when the fragment comes from newInstance, which always sets a
    // bundle.
    featureItems = bundle.getParcelableArrayList(EXTRA_FEATURE_ITEMS);
    // Initialized with the application context before the CallbackManager is created and the
    // callback is registered.
    FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
    callbackManager = CallbackManager.Factory.create();
    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback() {

      @Override
      public void onSuccess(Object o) {
        handleLoginResult((LoginResult) o);
      }

      // A cancelled login changes nothing; the button is still visible because progress is shown
      // only after success.
      @Override
      public void onCancel() {

      }

      @Override
      public void onError(FacebookException e) {
        // Errors are only logged, and the login button stays available.
        Analytics.logError(FACEBOOK_LOGIN_FRAGMENT, "Error while connecting to facebook", e);
      }

      // Only the token string from the Facebook result is forwarded to the server sign-in.
      public void handleLoginResult(LoginResult loginResult) {
        String token = loginResult.getAccessToken().getToken();
        signInWithFacebook(token);
        Analytics.logDebug(FACEBOOK_LOGIN_FRAGMENT, "Facebook did login. now calling Trendbox server");
      }
    });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View layout = inflater.inflate(R.layout.fragment_facebook_login, container, false);

    bindViews(layout);
    bindLoginButton();
    return layout;
  }

  private void bindLoginButton() {
    loginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Passing the fragment makes the login result arrive in this fragment's onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(FacebookLoginFragment.this, READ_PERMISSIONS);
      }
    });
  }

  private void bindViews(View layout) {
    progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
    loginButton = (Button) layout.findViewById(R.id.facebookButtonVisible);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Without this forwarding, the registered FacebookCallback would never run.
    callbackManager.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    LoginState.reset();
  }

  private void signInWithFacebook(String token) {
    // Progress replaces the button until success or failure; showLoginButton reverses this on
    // failure.
    progressBar.setVisibility(View.VISIBLE);
    loginButton.setVisibility(View.GONE);
    getActivity().setProgressBarIndeterminateVisibility(true);
    // The cache key is derived from the token, and 1000 ms is passed along with it.
    Integer cacheKey = FacebookSigninRequest.getCacheKey(token);
    getSpiceManager().execute(
        new FacebookSigninRequest(token, featureItems), cacheKey, 1000L,
        new FacebookSigninCallback());
  }

  @SuppressLint("InlinedApi")
  private void openHome() {
    Intent intent = new Intent(getActivity(), HomeActivity.class);
    // CLEAR_TASK together with NEW_TASK removes the existing activities, so Back does not return
    // to the login screen.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    getActivity().startActivity(intent);
  }

  /**
   * Two routes lead to completeLogin. onSuccess calls it directly, while onResponseObject and
   * onCachedResponse go through handleLoginResponse, which checks getError first.
   */
  private class FacebookSigninCallback extends BaseRequestListener {

    public FacebookSigninCallback() {
      super(FacebookLoginFragment.this);
    }

    public void onResponseObject(Object response) {
      handleLoginResponse((FacebookSigninResponse) response);
    }

    @Override
    public void onSuccess(BaseResponse response) {
      completeLogin((FacebookSigninResponse) response);
    }

    public void onCachedResponse(BaseResponse response) {
      handleLoginResponse((FacebookSigninResponse) response);
    }

    public void handleLoginResponse(FacebookSigninResponse response) {
      Analytics.logDebug(FACEBOOK_LOGIN_FRAGMENT, "login on Trendbox successful");
      getActivity().setProgressBarIndeterminateVisibility(false);
      // A response that carries an error is reported with the reconcile message and does not log
      // the user in.
      if (response.getError() == null) {
        completeLogin(response);
      } else {
        notifyFailure(R.string.error_signup_reconcile_facebook, null);
      }
    }

    @Override
    public void onRequestError(SpiceException spiceException) {
      // Base error handling runs first, and the exception is logged afterwards.
      super.onRequestError(spiceException);
      Analytics.logError(FACEBOOK_LOGIN_FRAGMENT, "error while logging on Trendbox", spiceException);
    }

    @Override
    public void notifyFailure(int resId, ApiError error) {
      // After the base failure handling, the button returns and the activity's indeterminate
      // progress is turned off.
      super.notifyFailure(resId, error);
      showLoginButton();
      getActivity().setProgressBarIndeterminateVisibility(false);
    }

    public void completeLogin(FacebookSigninResponse response) {
      FacebookSignin data = response.getData();
      final String token = data.getApplication_token();
      // A null or empty application token counts as a failure, with the same message as an error
      // response.
      if (token == null || token.length() <= 0) {
        notifyFailure(R.string.error_signup_reconcile_facebook, null);
      } else {
        trackEvent("account", "login", "facebook", 1L);
        // The session is stored before HomeActivity starts, so the new task begins logged in.
        SessionManager.getInstance().login(token, data.getUser());
        openHome();
      }
    }
  }

  public void showLoginButton() {
    progressBar.setVisibility(View.GONE);
    loginButton.setVisibility(View.VISIBLE);
  }

  public static FacebookLoginFragment newInstance(ArrayList<TagInfo2> styles) {
    FacebookLoginFragment facebookLoginFragment = new FacebookLoginFragment();

    Bundle bundle = new Bundle();
    // For a null list the key is left out, so onCreate reads featureItems as null.
    if (styles != null) {
      bundle.putParcelableArrayList(EXTRA_FEATURE_ITEMS, styles);
    }

    facebookLoginFragment.setArguments(bundle);
    return facebookLoginFragment;
  }
}
