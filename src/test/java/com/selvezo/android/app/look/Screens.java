package com.selvezo.android.app.look;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.TestEnv;
import com.selvezo.android.app.activity.HomeActivity;
import com.selvezo.android.app.activity.LookActivity;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.request.BaseRequest;
import com.selvezo.android.app.request.LookRequest;
import com.selvezo.android.app.request.WhereToGetApiService;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the look and tip tests share: opening screens the way the app does, finding views, reading the server back. */
final class Screens {

    private Screens() {
    }

    /** Follows the look deep link w2g://l/ID from the launcher into the look screen and waits for the look and its related looks. */
    static LookActivity openLook(String id) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("w2g://l/" + id))).setup().get();
        LookActivity look = start(LookActivity.class, next(home, LookActivity.class));
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
            // started for a result too: only what the look screen starts comes next
        }
        waitLookShown(look);
        return look;
    }

    static void waitLookShown(Activity look) {
        TestEnv.waitUntil("look and related looks", () -> findText(look, "Similar looks") != null);
    }

    static <A extends Activity> A start(Class<A> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity the screen started, of the given class (others started before it are skipped). */
    static Intent next(Activity from, Class<? extends Activity> cls) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        fail("no " + cls.getSimpleName() + " started");
        return null;
    }

    /** Lets taps that wait for a possible double tap go through. */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static View findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    static View findText(View root, String text) {
        List<View> found = new ArrayList<>();
        collect(root, text, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(View view, String text, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    /** The row that shows the text (a list item, or a tip of the look's top tips), e.g. the tip of that comment. */
    static View row(View root, String text) {
        View view = findText(root, text);
        assertNotNull("shown: " + text, view);
        while (!(view.getParent() instanceof RecyclerView) && ((View) view.getParent()).getId() != R.id.tipsLayout) {
            view = (View) view.getParent();
        }
        return view;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A dialog shown by the screen or by one of its (nested) fragments. */
    @SuppressWarnings("unchecked")
    static <D extends DialogFragment> D dialog(FragmentActivity activity, String tag) {
        TestEnv.waitUntil("dialog " + tag, () -> find(activity.getSupportFragmentManager(), tag) != null);
        return (D) find(activity.getSupportFragmentManager(), tag);
    }

    private static Fragment find(FragmentManager manager, String tag) {
        Fragment found = manager.findFragmentByTag(tag);
        if (found == null && manager.getFragments() != null) {
            for (Fragment fragment : manager.getFragments()) {
                if (found == null && fragment != null && fragment.isAdded()) {
                    found = find(fragment.getChildFragmentManager(), tag);
                }
            }
        }
        return found;
    }

    /** Runs one of the app's own requests against the stand-in server (reading the store back). */
    static <T> T call(BaseRequest<T> request) {
        request.setRestTemplate(new WhereToGetApiService().createRestTemplate());
        try {
            return request.loadDataFromNetwork();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String token() {
        return SessionManager.getInstance().getAccessToken();
    }

    static String url(String path) {
        return BaseRequest.BASE_URL + path;
    }

    /** The look as the server now has it, seen by the signed-in user. */
    static Look2 serverLook(String id) {
        return call(new LookRequest(url("/look/" + id), token())).getData();
    }
}
