/*
 * Callback for a sign-in attempt, which ends in either a result or a cancel.
 */
package app.signin;

import api.Listener;

import results.SignInResult;

public interface SignInListener extends Listener {

    void onResult(SignInResult result);

    void onCancel();
}
