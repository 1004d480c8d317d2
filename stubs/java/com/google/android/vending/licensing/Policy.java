package com.google.android.vending.licensing;

/** Stand-in for Play licensing's policy type; NOT_LICENSED is the reason the stand-in checker gives. */
public interface Policy {
    int NOT_LICENSED = 561;
}
