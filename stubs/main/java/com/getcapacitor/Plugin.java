// Stand-in for the Capacitor bridge library (not served by any registry reachable here).
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;

/** A native plugin; the bridge gives it its activity, then calls load(). */
public class Plugin {

    Activity activity;

    public void load() {
    }

    public Context getContext() {
        return activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
