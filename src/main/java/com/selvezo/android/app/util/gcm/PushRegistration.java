/*
 * Obtains a GCM registration id and keeps it in private SharedPreferences named after this class,
 * together with the app version code and an expiry one week ahead. setup reuses the stored id
 * unless it is empty, was saved under another version code, or has expired. Otherwise it registers
 * on an AsyncTask, sends the id with the session access token through RegisterPushRequest, and
 * only then stores it. Each static entry point builds a fresh instance, so no state lives between
 * calls except the preferences.
 */
package com.selvezo.android.app.util.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selvezo.android.app.request.RegisterPushRequest;
import com.selvezo.android.app.container.SessionManager;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class PushRegistration {

    private GoogleCloudMessaging gcm;
    private Context context;
    private String registrationId;

    private final String senderId = "YOUR_GCM_SENDER_ID";
    AtomicInteger messageCounter = new AtomicInteger();

    /**
     * register() starts before gcm is assigned below, so the background task fetches its own
     * instance if the field is still null.
     */
    void setup(Context context) {
        this.context = context;

        registrationId = getRegistrationId(context);

        if (registrationId.length() == 0) {
            register();
        }
        gcm = GoogleCloudMessaging.getInstance(context);
    }

    private String getRegistrationId(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.length() == 0) {
            registrationId = "";
        } else {
            // Clear the registration id if the app version changed or the registration expired
            int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);
            if (registeredVersion != currentVersion || isRegistrationExpired()) {
                registrationId = "";
            }
        }
        return registrationId;
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PushRegistration.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * A missing package name is turned into an unchecked exception, which ends whatever call asked
     * for the version.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private boolean isRegistrationExpired() {
        SharedPreferences prefs = getPreferences(context);
        // checks if the information is not stale
        long expirationTime = prefs.getLong("onServerExpirationTimeMs", -1);
        return System.currentTimeMillis() > expirationTime;
    }

    /**
     * Any failure only ends up in the returned message, which nothing reads. Because the server
     * request runs before storeRegistrationId, a failed request leaves nothing stored, and the
     * next setup tries again.
     */
    private void register() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    registrationId = gcm.register(senderId);
                    msg = "Device registered, registration id=" + registrationId;
                    String token = SessionManager.getInstance().getAccessToken();
                    new RegisterPushRequest(token, registrationId).loadDataFromNetwork();
                    storeRegistrationId(context, registrationId);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();

                } catch (Exception ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }
        }.execute(null, null, null);
    }

    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        // expiration time is in 1 week, in ms:
        long expirationTime = System.currentTimeMillis() + 604800000L;
        editor.putLong("onServerExpirationTimeMs", expirationTime);


        // commit writes synchronously, on whichever thread calls it.
        editor.commit();
    }

    /**
     * The application context is used so that the instance and its task keep no activity alive.
     */
    public static void initialize(Context context) {
        new PushRegistration().setup(context.getApplicationContext());
    }

    /**
     * setup may itself start a registration task; afterwards the stored id is overwritten with an
     * empty string, so the next getRegistrationId returns empty and triggers registration again.
     */
    public static void resetRegistration(Context context) {
        PushRegistration pushRegistration = new PushRegistration();
        pushRegistration.setup(context.getApplicationContext());

        pushRegistration.storeRegistrationId(context.getApplicationContext(), "");
    }
}
