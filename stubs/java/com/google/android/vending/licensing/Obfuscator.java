package com.google.android.vending.licensing;

/** Stand-in for Play licensing's obfuscator type, which the policy is built with. */
public interface Obfuscator {
}
