/*
 * Holds one r_2 and, in accept, logs it through the TelemetryService returned by the client's D(),
 * then completes the completion source with null.
 */
package telemetry;

import k2.j_2;

import p1.i_2;

import q1.r_2;

public final class TelemetryConsumer implements i_2 {
    public final r_2 telemetryData;

    public TelemetryConsumer(r_2 telemetryData) {
        this.telemetryData = telemetryData;
    }

    @Override // p1.i_2
    public final void accept(Object client, Object completionSource) {
        ((TelemetryService) ((TelemetryServiceClient) client).D()).log(this.telemetryData);
        ((j_2) completionSource).c(null);
    }
}
