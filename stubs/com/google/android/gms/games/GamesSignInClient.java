/*
 * Stand-in for Play Games' sign-in client. No player is signed in at first; signIn() signs the
 * player in for the process. Answers are real Tasks, whose listeners run on the main looper.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GamesSignInClient {
    private static boolean signedIn = false;

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(signedIn));
    }

    public Task<AuthenticationResult> signIn() {
        signedIn = true;
        return Tasks.forResult(new AuthenticationResult(true));
    }
}
