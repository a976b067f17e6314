// Stand-in for the Facebook SDK's AccessToken. No account can log in here, so there is never a current token.
package com.facebook;

public final class AccessToken {
    /** The logged-in user's token: null, since no login can succeed without a Facebook account. */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
