// Stand-in for the Facebook SDK's CallbackManager: routes onActivityResult to the handler registered for the
// request code (LoginManager registers its login callback here).
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
