package com.selvezo.android.app.profile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvezo.android.app.request.BaseRequest;
import com.selvezo.android.app.request.WhereToGetApiService;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** What the profile and search tests read off the screens, and the server's answers read back through the app. */
public final class Screens {

    private Screens() {
    }

    /** The texts of the shown TextViews (buttons and toggles too) under a view, in layout order. */
    public static String texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString().replace("\n", " "));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The row at a position as the list's own adapter builds and binds it. */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Every row's texts, one string per row. */
    public static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(texts(row(list, i)));
        }
        return out;
    }

    /** Starts the activity that the app asked for, with the very intent it sent. */
    public static <A extends Activity> A open(Class<A> activityClass, Intent intent) {
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Runs one of the app's requests against the stand-in server, as its RoboSpice service would. */
    public static <T> T fetch(BaseRequest<T> request) {
        request.setRestTemplate(new WhereToGetApiService().createRestTemplate());
        try {
            return request.loadDataFromNetwork();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
