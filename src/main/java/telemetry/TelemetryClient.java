/*
 * Defines a client whose static API object is named "ClientTelemetry.API" and built from a new key
 * and a TelemetryClientBuilder. Each instance passes that API to the d_2 superclass. a(r_2) wraps
 * the given data in a TelemetryConsumer, puts it into a call built by the c_2 builder, and submits
 * it through c(...), returning the resulting i_2.
 */
package telemetry;

import android.content.Context;

import app.gms.a_2;
import app.gms.d_2;

import k2.i_2;

import q1.r_2;
import q1.t_2;
import q1.u_2;

public final class TelemetryClient extends d_2 implements t_2 {
    public static final int CLASS_INIT;
    private static final a_2.g_2 CLIENT_KEY;
    private static final a_2.a_3 CLIENT_BUILDER;
    private static final a_2 API;

    static {
        CLASS_INIT = 0;
        a_2.g_2 key = new a_2.g_2();
        CLIENT_KEY = key;
        TelemetryClientBuilder builder = new TelemetryClientBuilder();
        CLIENT_BUILDER = builder;
        // The same key and builder held in the static fields go into the API object, so all
        // instances share one API definition.
        API = new a_2("ClientTelemetry.API", builder, key);
    }

    public TelemetryClient(Context context, u_2 options) {
        super(context, API, options, d_2.a_2.c);
    }

    @Override // q1.t_2
    public final i_2 a(r_2 telemetryData) {
        com.google.android.gms.common.api.internal.c_2.a_2 builder = com.google.android.gms.common.api.internal.c_2.a();
        builder.d(a2.d_2.a);
        builder.c(false);
        // A new consumer is made per call, so each submitted call carries only its own
        // telemetryData.
        builder.b(new TelemetryConsumer(telemetryData));
        return c(builder.a());
    }
}
