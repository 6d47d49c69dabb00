/*
 * Stand-in for Google's sign-in library (com.google.android.gms.auth.api.signin); the sign-in service and
 * its screen are not rebuilt.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
