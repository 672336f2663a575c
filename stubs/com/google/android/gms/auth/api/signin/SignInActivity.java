// Stand-in for Google's sign-in screen: signs in the one local user, or cancels or fails as a test sets.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * Started for a result by GoogleSignInClient.getSignInIntent(). It answers at once as the user
 * would finish there: "ok" signs in the local user, "cancel" backs out, "fail" ends with an error.
 */
public class SignInActivity extends Activity {
    /** How the next sign-in ends: "ok", "cancel" or "fail". */
    public static String answer = "ok";
    public static final String LOCAL_USER_ID = "g-local-1001";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("[google] sign-in screen: " + answer);
        if ("ok".equals(answer)) {
            Intent data = new Intent();
            data.putExtra("id", LOCAL_USER_ID);
            data.putExtra("email", "player@localhost");
            data.putExtra("idToken", getIntent().getStringExtra("clientId") + "." + UUID.randomUUID());
            setResult(RESULT_OK, data);
        } else if ("fail".equals(answer)) {
            setResult(RESULT_CANCELED, new Intent().putExtra("status", 8));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
