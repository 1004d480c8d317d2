package com.google.android.vending.licensing;

/** Stand-in for Play licensing's callback (the library is not served here): the answer of a check. */
public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
