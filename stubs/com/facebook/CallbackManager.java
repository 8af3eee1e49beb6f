// Stand-in for the Facebook SDK's callback manager: it turns the sign-in screen's activity result
// into the registered FacebookCallback. RESULT_OK with a user id makes that user's AccessToken
// current and calls onSuccess; RESULT_CANCELED calls onCancel; a result with an error calls
// onError. Results under other request codes are left alone.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

public class CallbackManager {
    private final SparseArray<FacebookCallback<LoginResult>> callbacks = new SparseArray<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerCallback(int requestCode, FacebookCallback<LoginResult> callback) {
        callbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        String error = data == null ? null : data.getStringExtra(LoginButton.EXTRA_ERROR);
        String userId = data == null ? null : data.getStringExtra(LoginButton.EXTRA_USER_ID);
        if (error == null && resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (error == null && resultCode == Activity.RESULT_OK && userId != null) {
            // The token carries only a user id, unlike an SDK token, which also holds the token
            // string, permissions and expiry.
            AccessToken token = new AccessToken(userId);
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        } else {
            callback.onError(new FacebookException(error != null ? error : "The sign-in gave no user"));
        }
        return true;
    }
}
