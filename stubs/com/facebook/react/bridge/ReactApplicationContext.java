// Stand-in for React Native's bridge: the application context that native modules share. The host
// sets the foreground activity and hands that activity's results and new intents on to the listeners.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactApplicationContext extends ContextWrapper {
    private final List<ActivityEventListener> listeners = new CopyOnWriteArrayList<>();
    private Activity currentActivity;

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        listeners.add(listener);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** Called by the host whenever its foreground activity changes. */
    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /** Called by the host from its activity's onActivityResult. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : listeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /** Called by the host from its activity's onNewIntent. */
    public void onNewIntent(Intent intent) {
        for (ActivityEventListener listener : listeners) {
            listener.onNewIntent(intent);
        }
    }
}
