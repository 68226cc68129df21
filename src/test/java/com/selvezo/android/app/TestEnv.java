package com.selvezo.android.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.model.LoggedInUser;
import com.selvezo.android.app.request.SignInRequest;
import com.selvezo.android.app.request.WhereToGetApiService;
import com.selvezo.android.app.response.SignupResponse;
import com.selvezo.android.app.service.LookUploadingService;
import com.selvezo.android.app.util.AppPreferences;
import com.selvezo.android.app.util.DateTimeUtils;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.api.ApiServer;

/**
 * What every test shares: the stand-in API server (one per sandbox, seeded afresh for each test,
 * the app pointed at it through its setting selvezo.endpoint), the services that Robolectric's
 * bindService can't create itself, a real sign-in, and waiting for the app's background work.
 */
public final class TestEnv {

    private static ApiServer server;

    private TestEnv() {
    }

    static void beforeApplication(Application app) {
        // Spinners select as on a device (the selection is reported after layout, never -1);
        // Robolectric's legacy shadow reports any setSelection(n) at once, -1 included.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Crouton queues banners in a process-wide manager; the test clock never lets an earlier
        // test's banner expire
        de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
        for (Class<?> c : new Class<?>[] {AppPreferences.class, com.selvezo.android.app.container.SessionManager.class,
                BundleCache.class, DateTimeUtils.class}) {
            clearStatic(c, "instance");
        }
        try {
            if (server == null) {
                server = ApiServer.start(0);
                System.setProperty("selvezo.endpoint", server.getBaseUrl());
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        server.reset();
    }

    static void afterApplication(Application app) {
        // A device calls onServiceDisconnected only when the service dies, never on unbindService;
        // RoboSpice's connection dereferences its (already released) service there.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        bind(app, WhereToGetApiService.class);
        bind(app, LookUploadingService.class);
    }

    /** Robolectric hands bindService a binder only when one is registered for the intent. */
    private static void bind(Application app, Class<? extends Service> serviceClass) {
        Service service = Robolectric.buildService(serviceClass).create().get();
        Intent intent = new Intent(app, serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, serviceClass), service.onBind(intent));
    }

    private static void clearStatic(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ApiServer server() {
        return server;
    }

    /** Signs in through the app's own SignInRequest and stores the session as the sign-in screen does. */
    public static void signIn(String email, String password) {
        SignInRequest request = new SignInRequest(email, password);
        request.setRestTemplate(new WhereToGetApiService().createRestTemplate());
        SignupResponse response = request.loadDataFromNetwork();
        LoggedInUser user = response.getData().getUser();
        SessionManager.getInstance().login(response.getData().getApplication_token(), user);
    }

    /** Runs the main looper until the condition holds (requests run on RoboSpice's threads). */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                shadowOf(Looper.getMainLooper()).idle();
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
