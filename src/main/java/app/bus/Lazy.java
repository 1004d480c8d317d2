/*
 * Provider wrapper that calls the wrapped provider once, on the first get, caches the result and
 * then drops the provider.
 */
package app.bus;

import com.google.firebase.inject.Provider;

public class Lazy implements Provider {
    /**
     * Sentinel distinct from any result, so a null result is cached too.
     */
    private static final Object UNINITIALIZED = new Object();

    private volatile Provider provider;
    private volatile Object value = UNINITIALIZED;

    public Lazy(Provider provider) {
        this.provider = provider;
    }

    @Override
    public Object get() {
        Object result = value;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = value;
                if (result == UNINITIALIZED) {
                    result = provider.get();
                    value = result;
                    provider = null;
                }
            }
        }
        return result;
    }
}
