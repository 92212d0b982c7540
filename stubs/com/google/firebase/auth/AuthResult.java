/*
 * Stand-in for Firebase auth's sign-in result (not served on Maven Central).
 */
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
