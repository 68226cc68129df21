package com.selvezo.android.app.util.banner;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.selvezo.android.app.R;

public class UnmergedConfirmationBanner {
    private final b.a.a.a.a.b_2 banner;

    public UnmergedConfirmationBanner(Activity activity) {

        // 5000 ms display time, so this banner hides itself unless it is tapped first.
        b.a.a.a.a.a_2 config = new b.a.a.a.a.a_2.a_3().a(5000)
                .b(R.anim.push_in_down)
                .c(R.anim.push_out_up)
                .a();

        View view = LayoutInflater.from(activity).inflate(R.layout.view_banner_unmerged_confirmation, null);

        // Built once in the constructor; each show() call reuses the same banner and view.
        banner = b.a.a.a.a.b_2.a(activity, view, -1, config);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                banner.b();
            }
        });
    }

    public void show() {
        banner.c();
    }

}
