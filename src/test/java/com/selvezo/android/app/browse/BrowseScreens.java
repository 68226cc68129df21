package com.selvezo.android.app.browse;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.TestEnv;
import com.selvezo.android.app.activity.HomeActivity;
import com.selvezo.android.app.adapter.viewmodel.BaseViewModel;
import com.selvezo.android.app.fragment.HomeFeedFragment;
import com.selvezo.android.app.model.DrawerMenuItem;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** What the browsing tests share: starting screens, reading lists and the texts they show. */
final class BrowseScreens {

    private BrowseScreens() {
    }

    /** Signs in and starts the launcher screen the way the launcher does; it shows the home feed. */
    static HomeActivity home(String email, String password) {
        TestEnv.signIn(email, password);
        return home(new Intent(Intent.ACTION_MAIN));
    }

    static HomeActivity home(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        TestEnv.waitUntil("home screen", () -> content(home) != null && content(home).getView() != null);
        return home;
    }

    /** The fragment in the screen's fragmentContainer. */
    static Fragment content(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** The tab of the home feed's pager that is of the given class, once its view is made. */
    static <T extends Fragment> T tab(HomeActivity home, Class<T> tabClass) {
        HomeFeedFragment feed = (HomeFeedFragment) content(home);
        TestEnv.waitUntil(tabClass.getSimpleName(), () -> {
            for (Fragment f : feed.getChildFragmentManager().getFragments()) {
                if (tabClass.isInstance(f) && f.getView() != null) return true;
            }
            return false;
        });
        for (Fragment f : feed.getChildFragmentManager().getFragments()) {
            if (tabClass.isInstance(f)) return tabClass.cast(f);
        }
        throw new AssertionError();
    }

    /** The fragment's list, once the server's first page is in it (more than its header and footer rows). */
    static RecyclerView loadedList(Fragment fragment) {
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.listView);
        TestEnv.waitUntil("first page", () -> {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                int type = list.getAdapter().getItemViewType(i);
                if (type != BaseViewModel.ViewType.PADDING.ordinal() && type != BaseViewModel.ViewType.LOAD_MORE.ordinal()
                        && type != BaseViewModel.ViewType.HEADER_TAG.ordinal()) return true;
            }
            return false;
        });
        return list;
    }

    /** Starts the activity the way the app asked for it (the intent it started). */
    static <T extends Activity> T open(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from, next);
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Scrolls to the end of a paged list, as a user does, until no further page comes. */
    static void scrollToEnd(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        while (adapter.getItemViewType(adapter.getItemCount() - 1) == BaseViewModel.ViewType.LOAD_MORE.ordinal()) {
            int count = adapter.getItemCount();
            list.scrollToPosition(count - 1);
            TestEnv.waitUntil("next page", () -> adapter.getItemCount() != count);
        }
    }

    /** Each row of the list as the user sees it: its cell class, then its texts. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (row == null) break;
            RecyclerView.ViewHolder holder = list.getChildViewHolder(row);
            rows.add(holder.getClass().getSimpleName() + ": " + String.join(" / ", texts(holder.itemView)));
        }
        return rows;
    }

    /** The cell of the list at position, scrolled into view (null if the list got shorter). */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        TestEnv.waitUntil("row " + position, () -> true);
        if (list.findViewHolderForAdapterPosition(position) == null || list.isLayoutRequested()) {
            // a screen that started another one with a transition gets no more layout passes
            // here: lay the list out as the next frame would
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        // (a last page that comes empty takes the load-more row away)
        TestEnv.waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null
                || position >= list.getAdapter().getItemCount());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The position of the first of rows that starts with start. */
    static int indexOf(List<String> rows, String start) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(start)) return i;
        }
        throw new AssertionError(start + " not in " + rows);
    }

    /** The texts of the visible text views under view, in layout order (new lines as " | "). */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace("\n", " | "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The visible view under root whose text is text. */
    static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the drawer entry titled titleRes (0: the user header). */
    static void select(HomeActivity home, int titleRes) {
        int position = titleRes == 0 ? 0 : position(home, titleRes);
        ListView menu = (ListView) home.findViewById(android.R.id.list);
        shadowOf(menu).performItemClick(position);
        TestEnv.waitUntil("entry " + position, () -> true);
    }

    static int position(HomeActivity home, int titleRes) {
        ListView menu = (ListView) home.findViewById(android.R.id.list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((DrawerMenuItem) menu.getAdapter().getItem(i)).getTitleResId() == titleRes) return i;
        }
        return -1;
    }
}
