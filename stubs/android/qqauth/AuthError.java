/*
 * Stand-in (QQ sign-in SDK, see TencentAuth): a failed sign-in request.
 */
package qqauth;

public class AuthError {
}
