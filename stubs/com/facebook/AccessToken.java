// Stand-in for the Facebook SDK's access token: the signed-in user's id, made current by a
// successful sign-in (CallbackManager) and cleared by LoginManager.logOut().
package com.facebook;

public class AccessToken {
    /**
     * Starts null; the SDK restores a cached token at start-up.
     */
    private static AccessToken currentAccessToken;
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }
}
