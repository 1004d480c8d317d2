package com.google.android.vending.licensing;

/** Stand-in for Play licensing's AESObfuscator; the stand-in checker keeps no licence cache to obfuscate. */
public class AESObfuscator implements Obfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
