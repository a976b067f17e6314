// Stand-in for the Facebook SDK's LoginManager. No Facebook app is installed and no account is signed in, so a
// login never succeeds. On the main looper, the callback registered on the CallbackManager is told:
// - onError, when the SDK is not initialized or the app declares no Facebook app id (no Facebook app is set up);
// - onCancel otherwise: without the Facebook app the login falls back to the web dialog, and with no account
//   signed in there it is closed without a login (the activity result RESULT_CANCELED).
// A login activity result forwarded to the CallbackManager (request code 0xface) is read as:
// RESULT_CANCELED -> onCancel, any other -> onError (no access token comes back).
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import java.util.Collection;

public class LoginManager {
    static final int LOGIN_REQUEST_CODE = 0xface;
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    LoginManager() {}

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String appId = FacebookSdk.getApplicationId();
        new Handler(Looper.getMainLooper()).post(() -> {
            FacebookCallback<LoginResult> registered;
            synchronized (this) {
                registered = callback;
            }
            if (registered == null) return;
            if (appId == null) {
                registered.onError(new FacebookException("No Facebook app id: the SDK is not set up for this app"));
            } else {
                registered.onCancel();
            }
        });
    }

    public synchronized void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        if (!(manager instanceof CallbackManagerImpl)) throw new FacebookException("Unexpected CallbackManager");
        this.callback = callback;
        ((CallbackManagerImpl) manager).registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (callback == null) return;
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("Login returned no access token"));
            }
        });
    }
}
