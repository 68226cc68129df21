package com.selvezo.android.app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.selvezo.android.app.R;
import com.selvezo.android.app.model.NormalUser;
import com.selvezo.android.app.model.action.Action;

/**
 * Shares a user's wish list through Facebook, Twitter, mail or a text message. Each share carries
 * the wish list's share link (the user's shareWish action), or the user's own url when the server
 * sent no such action.
 */
public class ShareUtils {

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String FACEBOOK_SHARER_URL = "https://www.facebook.com/sharer/sharer.php?u=";
    private static final String TWITTER_TWEET_URL = "https://twitter.com/intent/tweet?text=";

    /**
     * Through the Facebook app when it is installed, otherwise through Facebook's share page in the
     * browser. The Facebook app takes a link only, not a text.
     */
    public static void shareToFacebook(NormalUser user, Activity activity) {
        String link = getShareLink(user);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        intent.setPackage(FACEBOOK_PACKAGE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_SHARER_URL + Uri.encode(link)));
        }
        start(activity, intent);
    }

    /**
     * Opens a tweet prefilled with the text and the link.
     */
    public static void shareToTwitter(NormalUser user, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TWITTER_TWEET_URL + Uri.encode(getShareText(user, activity))));
        start(activity, intent);
    }

    /**
     * A new mail, with no recipient, whose subject names the user and whose body holds the link.
     */
    public static void shareByMail(NormalUser user, Activity activity) {
        String subject = activity.getString(R.string.share_wishlist_subject, user.getName());
        start(activity, IntentUtils.createEmailIntent(activity, Uri.parse("mailto:"), subject, getShareText(user, activity)));
    }

    /**
     * A new text message, with no recipient, holding the text and the link.
     */
    public static void shareByMessage(NormalUser user, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", getShareText(user, activity));
        start(activity, Intent.createChooser(intent, activity.getString(R.string.share_wishlist_chooser)));
    }

    private static String getShareText(NormalUser user, Activity activity) {
        return activity.getString(R.string.share_wishlist_text, user.getName(), getShareLink(user));
    }

    private static String getShareLink(NormalUser user) {
        Action shareWish = user.getActions() != null ? user.getActions().getShareWish() : null;
        if (shareWish != null && shareWish.getUrlDo() != null) {
            return shareWish.getUrlDo();
        }
        return user.getUrl();
    }

    /**
     * A device with no app for the intent shows a short message instead of failing.
     */
    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.share_no_app, Toast.LENGTH_SHORT).show();
        }
    }
}
