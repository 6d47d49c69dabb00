/*
 * Stand-in for Google's sign-in library (com.google.android.gms.auth.api.signin); the sign-in service and
 * its screen are not rebuilt.
 * The sign-in intent names the sign-in screen of Google Play services and carries the options asked for.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .setPackage("com.google.android.gms")
                .putExtra("server_client_id", options.idTokenClientId)
                .putExtra("request_email", options.email);
    }
}
