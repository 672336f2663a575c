// Stand-in for Google sign-in's GoogleSignIn: clients, and the account the sign-in screen returned.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    /**
     * This stub keeps the account only in memory, so it is lost when the process ends, unlike
     * Google sign-in, which stores it across launches.
     */
    static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        System.out.println("[google] client for " + options.serverClientId);
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    /** Reads the sign-in screen's result; a cancelled screen fails with status 12501. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.hasExtra("id")) {
            lastAccount = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"),
                    data.getStringExtra("idToken"));
            System.out.println("[google] signed in " + lastAccount.getId());
            return new Task<>(lastAccount, null);
        }
        int status = data == null ? 12501 : data.getIntExtra("status", 12501);
        System.out.println("[google] sign-in failed: " + status);
        return new Task<>(null, new ApiException(status, status == 12501 ? "sign-in cancelled" : "sign-in failed"));
    }
}
