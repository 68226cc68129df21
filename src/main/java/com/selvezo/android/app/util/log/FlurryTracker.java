/*
 * Package-private bridge to the Flurry SDK. startSession builds the agent once per process,
 * guarded by agentBuilt, then starts a session and can log an opening event. The other methods log
 * plain, action-style or timed events, with parameters built as string maps. Both map builders
 * turn the numeric value into a decimal string.
 */
package com.selvezo.android.app.util.log;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.selvezo.android.app.R;
import com.selvezo.android.app.model.User;

import java.util.HashMap;
import java.util.Map;

class FlurryTracker {

    /**
     * Static, so it keeps its value for the life of the process. It stays false until the first
     * startSession call builds the agent.
     */
    private static boolean agentBuilt;

    public static void logEvent(Context context, String category, String name, String label, long amount) {
        // The event name is the action; category, label and value go into the parameters.
        FlurryAgent.logEvent(name, buildEventParams(category, label, amount));
    }

    public static void logActionEvent(Context context, String category, String name, String label, long amount) {
        // Here the category is the event name, and the action moves into the parameter map under
        // "action".
        FlurryAgent.logEvent(category, buildActionParams(name, label, amount));
    }

    public static void startSession(Context context, String eventName, Map<String, String> params) {
        // Flurry 12 takes the API key once, when the agent is built, not with every session.
        if (!agentBuilt) {
            new FlurryAgent.Builder().build(context, context.getString(R.string.flurryApiKey));
            agentBuilt = true;
        }
        FlurryAgent.onStartSession(context);
        // A null eventName only starts the session. A null params map logs the event with no
        // parameters.
        if (eventName != null) {
            if (params != null) {
                FlurryAgent.logEvent(eventName, params);
            } else {
                FlurryAgent.logEvent(eventName);
            }
        }
    }

    /**
     * For action "tap", label "x" and value 42 the map is {action=tap, label=x, value="42"}.
     */
    private static Map<String, String> buildActionParams(String action, String label, long value) {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", action);
        map.put("label", label);
        map.put("value", String.valueOf(value));
        return map;
    }

    private static HashMap<String, String> buildEventParams(String category, String label, long amount) {
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("category", category);
        eventParams.put("label", label);
        eventParams.put("value", String.valueOf(amount));
        return eventParams;
    }

    public static void endSession(Context context) {
        FlurryAgent.onEndSession(context);
    }

    public static void setUser(User user) {
        // The user's name serves as the Flurry user id.
        FlurryAgent.setUserId(user.getName());
        FlurryAgent.setAge(user.getAge());
    }

    public static void endTimedEvent(Activity activity, String category, String event, String label, long value) {

        // The parameters are built the same way as when logTimedEvent opened the event.
        FlurryAgent.endTimedEvent(event, buildEventParams(category, label, value));

    }

    public static void logTimedEvent(Context context, String category, String event, String label, long value) {

        // The third argument, true, marks the event as timed. Flurry measures its duration until
        // endTimedEvent is called with the same event name.
        FlurryAgent.logEvent(event, buildEventParams(category, label, value), true);

    }
}
