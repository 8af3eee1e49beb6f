// Stand-in for the OneSignal push SDK: the push service isn't here, so init() only logs.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        public void init() {
            Log.i("OneSignal", "push service not available; nothing registered");
        }
    }
}
