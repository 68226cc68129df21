/*
 * Builds the intents that start a new look from one of four sources. Camera and gallery always
 * open CreateLookActivity with an "ACTION" extra naming the source. Tumblr and Instagram do the
 * same only when the account in SessionManager has that service linked, and otherwise open the
 * activity that links it.
 */
package com.selvezo.android.app.menu;

import android.content.Context;
import android.content.Intent;

import com.selvezo.android.app.activity.CreateLookActivity;
import com.selvezo.android.app.activity.social.SocialLinkInstagramActivity;
import com.selvezo.android.app.activity.social.SocialLinkTumblrActivity;
import com.selvezo.android.app.container.SessionManager;

public class ShareIntents {

    public static Intent createTumblrIntent(Context context) {

        Intent intent;

        // The user check comes first so that, with no user, the short-circuit skips reading the
        // account and the Tumblr linking screen opens.
        if (
            SessionManager.getInstance().getUser() != null &&
            SessionManager.getInstance().getAccount().getSocialProvider().getTumblr().isLinked()
            ) {

            intent = new Intent(context, CreateLookActivity.class);
            // The "ACTION" extra is the only thing that sets this intent apart from the gallery
            // and camera ones.
            intent.putExtra("ACTION", "TUMBLR");

        } else {
            intent = new Intent(context, SocialLinkTumblrActivity.class);
        }

        return intent;
    }

    public static Intent createGalleryIntent(Context context) {

        Intent intent = new Intent(context, CreateLookActivity.class);
        intent.putExtra("ACTION", "GALLERY");

        return intent;
    }

    public static Intent createCameraIntent(Context context) {

        Intent intent = new Intent(context, CreateLookActivity.class);
        intent.putExtra("ACTION", "CAMERA");

        return intent;
    }

    public static Intent createInstagramIntent(Context context) {

        Intent intent;

        if (SessionManager.getInstance().getAccount().getSocialProvider().getInstagram().isLinked()) {

            intent = new Intent(context, CreateLookActivity.class);
            intent.putExtra("ACTION", "INSTAGRAM");

        } else {

            intent = new Intent(context, SocialLinkInstagramActivity.class);
        }

        return intent;
    }
}
