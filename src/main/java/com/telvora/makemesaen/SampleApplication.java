/*
 * Runs once per app process before any activity. It starts OneSignal, stores the application
 * context in SharedObjects, then initializes the Facebook SDK with the app id from resources and
 * activates app event logging.
 */
package com.telvora.makemesaen;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.onesignal.OneSignal;

public class SampleApplication extends Application {
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
    private static final String APP_NAMESPACE = "makemesaen";
 
    
    @Override
    public void onCreate() {
        super.onCreate();

        OneSignal.startInit(this).init();
 
        SharedObjects.context = this;
 
        // initialize the Facebook SDK
        FacebookSdk.sdkInitialize(getApplicationContext());
        FacebookSdk.setApplicationId(getResources().getString(R.string.app_id));
        AppEventsLogger.activateApp(this);
        
       
    }
}
