/*
 * Stand-in for Firebase auth (com.google.firebase.auth, not served on Maven Central). No Firebase
 * project is reachable here: nobody is signed in and a sign-in with a credential fails, unless a
 * test's own call sets the user with setUser.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static FirebaseUser testUser;
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** For a test's own call only: the user the next sign-in with a credential gives (null for none). */
    public static void setUser(FirebaseUser user) {
        testUser = user;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The credential is ignored and the user comes from setUser; real Firebase verifies the
     * credential with its backend.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (testUser == null) {
            return Tasks.forException(new IllegalStateException("no Firebase user"));
        }
        currentUser = testUser;
        return Tasks.forResult(() -> currentUser);
    }
}
