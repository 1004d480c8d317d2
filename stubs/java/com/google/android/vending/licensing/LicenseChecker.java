package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Play licensing's LicenseChecker (the library is not served here, and no licence
 * server can be reached): every check is refused. The answer comes through the callback's
 * dontAllow on the main looper, as the real checker answers asynchronously.
 */
public class LicenseChecker {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        handler.post(() -> callback.dontAllow(Policy.NOT_LICENSED));
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
