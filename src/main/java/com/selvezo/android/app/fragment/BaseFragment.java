/*
 * Shared base for app fragments: it owns a request manager tied to the fragment lifecycle and
 * implements the common user actions. Each action follows the same path. It may ask for Facebook
 * publish permission, records an analytics event, then sends an ActionRequest, a report or a
 * resend request with the session's access token through getSpiceManager. spiceManager.start runs
 * in onStart and shouldStop() runs in onStop, so the actions here are expected to run while the fragment is
 * started.
 */
package com.selvezo.android.app.fragment;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.widget.ImageView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import com.facebook.appevents.AppEventsLogger;
import com.octo.android.robospice.SpiceManager;
import com.selvezo.android.app.R;
import com.selvezo.android.app.activity.AchievementActivity;
import com.selvezo.android.app.activity.BaseActivity;
import com.selvezo.android.app.activity.BaseActivity.ApiSpiceManager;
import com.selvezo.android.app.activity.BlurrableActivity;
import com.selvezo.android.app.activity.TagActivity;
import com.selvezo.android.app.activity.UserActivity;
import com.selvezo.android.app.api.BaseRequestListener;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.fragment.dialog.ConfirmEmailDialog;
import com.selvezo.android.app.listener.IndexListener;
import com.selvezo.android.app.menu.ReportActionProvider;
import com.selvezo.android.app.model.AchievementSet;
import com.selvezo.android.app.model.ApiError;
import com.selvezo.android.app.model.Garment2;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.TagInfo2;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.model.action.Action;
import com.selvezo.android.app.request.ActionRequest;
import com.selvezo.android.app.request.AddGarmentRequest;
import com.selvezo.android.app.request.AskResendValidationEmailRequest;
import com.selvezo.android.app.request.ReportRequest;
import com.selvezo.android.app.request.WhereToGetApiService;
import com.selvezo.android.app.response.ActionResponse;
import com.selvezo.android.app.response.AddGarmentResponse;
import com.selvezo.android.app.response.ReportResponse;
import com.selvezo.android.app.util.FacebookPermissions;
import com.selvezo.android.app.util.log.Analytics;
import com.selvezo.android.app.view.cell.ConfirmEmailViewHolder;
import com.selvezo.android.app.view.cell.TagViewHolder;
import com.selvezo.android.app.view.cell.UserViewHolder;

import java.util.List;

/**
 * Base class for the Fragments of the App, giving default handling of shared actions
 * (report, like, follow, confirmation e-mail)
 *
 */
public abstract class BaseFragment extends Fragment implements IndexListener, ReportActionProvider.ReportListener,
        TagViewHolder.TagActionListener, UserViewHolder.UserActionListener, ConfirmEmailViewHolder.ConfirmEmailListener {
    /**
     * One manager per fragment instance, created with WhereToGetApiService as its service class.
     */
    private final SpiceManager spiceManager = new ApiSpiceManager(WhereToGetApiService.class);

    public SpiceManager getSpiceManager(){
        return spiceManager;
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        spiceManager.shouldStop();
    }

    /**
     * Both showMessage methods and showErrorMessage go through Crouton.makeText(...).show()
     * and differ only in the text and the Style constant passed.
     */
    public void showMessage(String msg) {
        Crouton.makeText(getActivity(), msg, Style.ALERT).show();
    }

    @Override
    public void showMessage(int resId) {
        Crouton.makeText(getActivity(), getString(resId), Style.ALERT).show();
    }

    public void showErrorMessage(String msg) {
        Crouton.makeText(getActivity(), msg, Style.CONFIRM).show();
    }

    /**
     * @return the size of the screen
     */
    @SuppressLint("NewApi")
    public Point getScreenSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Display.getSize throws NoSuchMethodError on platforms that predate it, so the deprecated
        // getWidth and getHeight are used there instead.
        try {
            display.getSize(size);
        } catch (NoSuchMethodError err) {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size;
    }

    protected void setActivityTitle(String title) {
        ((BaseActivity) getActivity()).setScreenTitle(title);
    }

    /**
     * url is the request URL, id only labels the analytics event, and photoId is the key of
     * the cached photo to update.
     */
    protected void sendLike(boolean liked, String url, final String type, String id, String photoId) {
        // The permission request and the cache update share one try, so any exception is logged
        // and the like request is still sent.
        try {
            FacebookPermissions.askForPublishPermission(getActivity());
            // modify liked state in cache
            updateCache(photoId, liked);
        } catch (Exception e) {
            Analytics.logError("BASE_FRAGMENT", "Exception during the like", e);
        }

        // The Facebook LikeLook event is sent only for liking a look, with the type matched
        // case-insensitively, and never for an unlike.
        if ("look".equalsIgnoreCase(type) && liked) {
            AppEventsLogger
                    .newLogger(getContext())
                    .logEvent("LikeLook");
        }

        // The value is 1 for a like and 0 for an unlike.
        trackEvent(type, "like", id, liked?1:0);

        // send the request
        getSpiceManager().execute(new ActionRequest(url, SessionManager.getInstance().getAccessToken()), new BaseRequestListener<ActionResponse>() {
            @Override
            public void onSuccess(ActionResponse response) {
            }
        });
    }

    // update the last received list of image cached
    private void updateCache(String imageUrl, boolean liked) {
        // save() persists the updated cache only while an access token is held; when logged out it
        // resets the image cache instead, discarding this change.
        SessionManager.getInstance().getImageCache().updatePhoto(imageUrl, liked);
        SessionManager.getInstance().save(); // ask for saving
    }

    @Override
    public void onFollowChanged(boolean follow, TagInfo2 tag) {
        AppEventsLogger.newLogger(getContext()).logEvent("FollowTag");

        trackEvent("tag", "follow", tag.getName(), follow?1:0);

        // update follow state
        Action followAction = tag.getActions().getFollow();
        // The tag's follow state and count change locally before the request is sent, so a count
        // of 10 becomes 11 on follow and 9 on unfollow. The request uses the action's do or undo
        // URL accordingly.
        followAction.setDone(follow);
        if (follow) {
            followAction.setCount(followAction.getCount() + 1);
        } else {
            followAction.setCount(followAction.getCount() - 1);
        }

        getSpiceManager().execute(new ActionRequest(follow?followAction.getUrlDo():followAction.getUrlUndo(), SessionManager.getInstance().getAccessToken()), new BaseRequestListener<ActionResponse>() {
            @Override
            public void onSuccess(ActionResponse response) {
                // Nothing to do here
            }
        });
    }

    @Override
    public void onUserFollowChanged(boolean follow, User user) {
        AppEventsLogger.newLogger(getContext()).logEvent("FollowUser");

        trackEvent("user", "follow", user.getName(), follow?1:0);

        // Unlike onFollowChanged, the user's follow action is only read for its URLs; its done
        // flag and count stay unchanged here.
        Action followAction = user.getActions().getFollow();
        getSpiceManager().execute(new ActionRequest(follow?followAction.getUrlDo():followAction.getUrlUndo(), SessionManager.getInstance().getAccessToken()), new BaseRequestListener<ActionResponse>() {
            @Override
            public void onSuccess(ActionResponse response) {
                // Nothing to do here
            }
        });
    }

    public void wantGarment(boolean want, String url, final String garmentId, int position) {
        FacebookPermissions.askForPublishPermission(getActivity());
        // The tracked id carries a suffix, so garment 42 is recorded as "42:garmentId".
        trackEvent("garment", "want", garmentId+":garmentId", want ? 1 : 0);
        getSpiceManager().execute(new ActionRequest(url, SessionManager.getInstance().getAccessToken()), new BaseRequestListener<ActionResponse>() {
            @Override
            public void onSuccess(ActionResponse response) {
                // nothing to do here
            }
        });
    }

    /**
     * Asks for a garment of each chosen type (a type code, as the want dialog gives it) that the
     * look has none of, so that it can be wanted.
     */
    protected void addMissingGarments(Look2 look, List<String> types) {
        for (String type : types) {
            boolean found = false;
            for (Garment2 garment : look.getGarments()) {
                found |= type.equals(String.valueOf(garment.getTypeAsInt()));
            }
            if (!found) {
                getSpiceManager().execute(new AddGarmentRequest(SessionManager.getInstance().getAccessToken(), look.getId(), Integer.parseInt(type)), new BaseRequestListener<AddGarmentResponse>() {
                    @Override
                    public void onSuccess(AddGarmentResponse response) {
                        // nothing to do here
                    }
                });
            }
        }
    }

    public void wishTip(boolean want, String url, final String tipId) {
        //We ask for publish permissions
        FacebookPermissions.askForPublishPermission(getActivity());

        trackEvent("tip", "wish", tipId, want?1:0);

        // send server request
        getSpiceManager().execute(new ActionRequest(url, SessionManager.getInstance().getAccessToken()), new BaseRequestListener<ActionResponse>() {
            @Override
            public void onSuccess(ActionResponse response) {
                // blur settings depending on achievements
                final AchievementSet achievements = response.getData().getAchievements();
                // Only a non-empty achievement list triggers anything. In that case the activity
                // must be a BlurrableActivity, its blur retries are scheduled, and
                // AchievementActivity is started with the set.
                if (achievements.list!=null && achievements.list.size()>0) {
                    ((BlurrableActivity)(getActivity())).scheduleBlurRetries();
                    AchievementActivity.start(getActivity(), achievements);
                }
            }
        });
    }
    
    /**
     * Every analytics event here goes through Analytics.trackEvent with the hosting activity and
     * the given type, action, id and numeric value.
     */
    protected void trackEvent(String type, String action, String id, long value) {
        Analytics.trackEvent(getActivity(), type, action, id, value);
    }

    @Override
    public void onPictureClicked(final TagInfo2 tag, ImageView picture) {
        // open activity
        TagActivity.launch(getActivity(), picture, tag);
    }

    @Override
    public void onUserPictureClicked(User user, ImageView picture) {
        // Users without a name are ignored, so no screen is opened for them.
        if (user.getName()!=null) {
            // open activity
            UserActivity.launch(getActivity(), picture, user);
        }
    }

    @Override
    public void onReportSelected(String urlReport, Action action) {
        final BaseActivity activity = (BaseActivity) getActivity();
        // getActivity returns null once the fragment is detached, and in that case no report is
        // sent.
        if (activity!=null) {
            final String token = SessionManager.getInstance().getAccessToken();
            final ReportRequest request = new ReportRequest(token, action ,urlReport);
            // Progress is switched on before sending; on success the activity's title is replaced
            // with the thank-you message.
            activity.showProgress(true);
            getSpiceManager().execute(request, new BaseRequestListener<ReportResponse>() {
                @Override
                public void onSuccess(ReportResponse response) {
                    activity.showToast(R.string.thank_you_for_the_report);
                }
            });
        }
    }


    @Override
    public void onResendClicked() {
        trackEvent("email", "resend", "", 1);

        getSpiceManager().execute(new AskResendValidationEmailRequest(SessionManager.getInstance().getAccessToken()),
                new BaseRequestListener<ActionResponse>() {

                    // On success the toast includes the account's email, so the session must hold
                    // an Account at that time.
                    @Override
                    public void onSuccess(ActionResponse actionResponse) {
                        ((BaseActivity)getActivity()).showToast(getString(R.string.confirmation_email_soon_inbox,
                                SessionManager.getInstance().getAccount().getEmail()));
                    }

                    // On failure the base BaseRequestListener handling runs first, then the
                    // could-not-send message is shown in a toast.
                    @Override
                    public void notifyFailure(int statusCode, ApiError error) {
                        super.notifyFailure(statusCode, error);
                        ((BaseActivity)getActivity()).showToast(R.string.could_not_send_new_email);
                    }
                });
    }

    /**
     * Dismissing only records an analytics event; no request is sent.
     */
    @Override
    public void onDismissClicked() {
        trackEvent("email", "dismiss", "", 1);
    }

    public void showConfirmEmailDialog() {
        ConfirmEmailDialog dialog = new ConfirmEmailDialog();
        // Registers this fragment as the dialog's listener; the fragment implements
        // onResendClicked and onDismissClicked above.
        dialog.setListener(this);
        dialog.show(getFragmentManager(), "ConfirmEmailDialogFragment");
    }

}
