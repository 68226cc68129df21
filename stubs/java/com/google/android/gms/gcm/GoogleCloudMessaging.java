// Stand-in for Google Play services' GoogleCloudMessaging (play-services-gcm), which no registry
// here serves. It hands out a registration id derived from the app's package and the sender ids,
// and reads the message type of an incoming push intent; it talks to no server.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * The same package and sender ids always give the same id, as a registration of one app
     * install would.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        StringBuilder source = new StringBuilder(context.getPackageName());
        for (String senderId : senderIds) {
            source.append(':').append(senderId);
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.toString().getBytes(Charset.forName("UTF-8")));
            StringBuilder id = new StringBuilder("APA91b");
            for (byte b : digest) {
                id.append(String.format("%02x", b & 0xff));
            }
            return id.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /**
     * The type sent in the intent's "message_type" extra ("send_error", "deleted_messages"...), or
     * "gcm" for a plain message, which carries none; null for an intent that is no GCM message.
     */
    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }
}
