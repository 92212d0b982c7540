/*
 * Stand-in for Firebase auth's Google provider (not served on Maven Central).
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken, accessToken);
    }
}
