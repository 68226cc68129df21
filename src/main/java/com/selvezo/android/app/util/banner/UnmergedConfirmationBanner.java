/*
 * Builds a timed Crouton banner confirming an unmerge when the object is constructed, but displays
 * it only when show is called. A tap anywhere on the banner cancels it early.
 */
package com.selvezo.android.app.util.banner;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.selvezo.android.app.R;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

public class UnmergedConfirmationBanner {
    private final Crouton banner;

    public UnmergedConfirmationBanner(Activity activity) {

        // A 5000 ms display time, unlike the -1 used by the other banners, so this banner goes
        // away on its own.
        Configuration config = new Configuration.Builder().setDuration(5000)
                .setInAnimation(R.anim.push_in_down)
                .setOutAnimation(R.anim.push_out_up)
                .build();

        View view = LayoutInflater.from(activity).inflate(R.layout.view_banner_unmerged_confirmation, null);

        banner = Crouton.make(activity, view, -1, config);

        // The final field is already assigned here, so the listener can cancel it when tapped.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                banner.cancel();
            }
        });
    }

    public void show() {
        banner.show();
    }

}
