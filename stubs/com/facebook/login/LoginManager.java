// Stand-in for the Facebook SDK's LoginManager: starts the login screen and reads its result.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LoginStatusCallback;

import java.util.Collection;

public class LoginManager {
    /** The request code the login screen is started with. */
    public static final int REQUEST_CODE = 0xface;
    private static final long SIXTY_DAYS = 60L * 24 * 3600 * 1000;
    private static LoginManager instance;

    private String applicationId;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        System.out.println("[facebook] login callback registered");
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (data != null && data.hasExtra("userId")) {
                // The token here always expires sixty days from now, rather than at the expiry the
                // server gives.
                AccessToken token = new AccessToken(data.getStringExtra("token"), applicationId,
                        data.getStringExtra("userId"), System.currentTimeMillis() + SIXTY_DAYS);
                AccessToken.setCurrentAccessToken(token);
                System.out.println("[facebook] logged in " + token.getUserId());
                callback.onSuccess(new LoginResult(token));
            } else if (data != null && data.hasExtra("error")) {
                System.out.println("[facebook] login error: " + data.getStringExtra("error"));
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else {
                System.out.println("[facebook] login cancelled");
                callback.onCancel();
            }
        });
    }

    public void retrieveLoginStatus(Context context, LoginStatusCallback callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        System.out.println("[facebook] login status: " + (token == null ? "none" : token.getUserId()));
        if (token == null) {
            callback.onFailure();
        } else {
            callback.onCompleted(token);
        }
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        System.out.println("[facebook] log in with " + permissions);
        // The token's application id becomes the package name, where the SDK uses the Facebook app
        // id; the permissions are only printed.
        applicationId = activity.getPackageName();
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), REQUEST_CODE);
    }

    public void logOut() {
        System.out.println("[facebook] log out");
        AccessToken.setCurrentAccessToken(null);
    }
}
