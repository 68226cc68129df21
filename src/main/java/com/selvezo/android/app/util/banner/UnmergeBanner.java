/*
 * Shows a Crouton banner that offers to undo a merge and, on request, opens a confirmation dialog.
 * show inflates the layout and wires two buttons. The close button records an analytics event and
 * dismisses the banner. The underlined invite dismisses the banner and calls showConfirmDialog.
 * This class does not run the listener given to the constructor; it hands it to the dialog as its
 * unmerge listener.
 */
package com.selvezo.android.app.util.banner;

import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.fragment.dialog.UnmergeDialog;
import com.selvezo.android.app.util.log.Analytics;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

public class UnmergeBanner {
    private final FragmentActivity activity;
    private final View.OnClickListener clickListener;
    /**
     * Set in show only after the listeners are wired. They read it when clicked, and a click can
     * only happen once the banner is on screen.
     */
    private Crouton banner;

    public UnmergeBanner(FragmentActivity activity, View.OnClickListener clickListener) {

        this.activity = activity;
        this.clickListener = clickListener;

    }

    public void show() {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_banner_unmerge, null);
        view.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Records the action "unmerged" with an empty label and value 0, then dismisses
                // the banner.
                Analytics.trackEvent(activity, "look", "unmerged", "", 0);
                banner.cancel();
            }
        });

        TextView unmergeTextV = (TextView) view.findViewById(R.id.button_unmerge);
        SpannableString spanString = new SpannableString(activity.getString(R.string.banner_unmerge_unmerge_invite));
        // Underlines the whole invite: the span runs from index 0 to the string's length, with
        // flags 0.
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        unmergeTextV.setText(spanString);
        unmergeTextV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The banner is cancelled before the dialog is created, so only the dialog remains
                // for the user to answer.
                banner.cancel();
                showConfirmDialog();
            }
        });
        Configuration config = new Configuration.Builder().setDuration(-1)
                .setInAnimation(R.anim.push_in_down)
                .setOutAnimation(R.anim.push_out_up)
                .build();
        banner = Crouton.make(activity, view, -1, config);
        banner.show();

    }

    /**
     * Package-private, and builds a new dialog on every call. setCancelable(true) lets the user
     * dismiss it. It is added through the activity's support fragment manager under the tag
     * UNMERGE_CONFIRM_DIALOG.
     */
    void showConfirmDialog() {

        UnmergeDialog unmergeDialog = new UnmergeDialog();
        unmergeDialog.setUnmergeListener(clickListener);
        unmergeDialog.setCancelable(true);
        unmergeDialog.show(activity.getSupportFragmentManager(), "UNMERGE_CONFIRM_DIALOG");
    }
}
