// Stand-in for Facebook's login screen: signs in the one local user, or cancels or fails as a test sets.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * Started for a result by LoginManager.logInWithReadPermissions. It answers at once as the user
 * would finish there: "ok" signs in the local user, "cancel" backs out, "fail" ends with an error.
 */
public class FacebookActivity extends Activity {
    /** How the next login ends: "ok", "cancel" or "fail". */
    public static String answer = "ok";
    public static final String LOCAL_USER_ID = "fb-local-2002";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("[facebook] login screen: " + answer);
        if ("ok".equals(answer)) {
            Intent data = new Intent();
            data.putExtra("userId", LOCAL_USER_ID);
            data.putExtra("token", "fb." + UUID.randomUUID());
            setResult(RESULT_OK, data);
        } else if ("fail".equals(answer)) {
            setResult(RESULT_CANCELED, new Intent().putExtra("error", "login failed"));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
