/*
 * Stand-in (QQ sign-in SDK, see TencentAuth): receives each reply of a sign-in request.
 */
package qqauth;

public interface AuthListener {
    void onAuthComplete(Object response);

    void onAuthError(AuthError error);

    void onCancel();
}
