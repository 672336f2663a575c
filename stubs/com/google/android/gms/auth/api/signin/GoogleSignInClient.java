// Stand-in for Google sign-in's GoogleSignInClient.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /** The intent of the sign-in screen, to be started for a result. */
    public Intent getSignInIntent() {
        System.out.println("[google] sign-in intent");
        // The intent opens the local SignInActivity rather than Google's sign-in screen.
        return new Intent(context, SignInActivity.class).putExtra("clientId", options.serverClientId);
    }

    public Task<Void> signOut() {
        System.out.println("[google] sign out");
        GoogleSignIn.lastAccount = null;
        return new Task<>(null, null);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.lastAccount;
        System.out.println("[google] silent sign-in: " + (account == null ? "sign-in required" : account.getId()));
        return account == null ? new Task<>(null, new ApiException(4, "sign-in required")) : new Task<>(account, null);
    }
}
