// Stand-in for the Facebook SDK's LoginResult: the token of a successful login.
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
    public AccessToken getAccessToken() {
        return null;
    }
}
