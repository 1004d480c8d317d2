package com.google.android.vending.licensing;

import android.content.Context;

/** Stand-in for Play licensing's ServerManagedPolicy; the stand-in checker never grants, whatever the policy. */
public class ServerManagedPolicy implements Policy {
    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
