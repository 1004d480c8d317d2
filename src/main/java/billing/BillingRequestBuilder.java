/*
 * Builds a v2_2 from a result and two ints: an inner y2_2 builder takes result.b(), result.a() and
 * i, and is set on the outer u2_2 builder together with i2. g() then produces the value, which is
 * cast to v2_2.
 */
package billing;

import com.google.android.gms.internal.play_billing.a3_2;
import com.google.android.gms.internal.play_billing.u2_2;
import com.google.android.gms.internal.play_billing.v2_2;
import com.google.android.gms.internal.play_billing.y2_2;

public abstract class BillingRequestBuilder {
    public static v2_2 buildRequest(int i, int i2, com.android.billingclient.api.a_2 result) {
        u2_2 requestBuilder = v2_2.v();
        y2_2 resultBuilder = a3_2.u();
        resultBuilder.n(result.b());
        resultBuilder.m(result.a());
        resultBuilder.o(i);
        requestBuilder.m(resultBuilder);
        requestBuilder.n(i2);
        v2_2 request = (v2_2) requestBuilder.g();
        return request;
    }
}
