// Stand-in for the Facebook SDK's app events: the events service isn't here, so nothing is sent.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    public static void activateApp(Application application) {
    }
}
