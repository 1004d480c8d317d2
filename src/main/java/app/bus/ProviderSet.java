/*
 * Set-valued provider that collects providers and resolves them all on the first get; providers
 * added after that are resolved at once into the same result set.
 */
package app.bus;

import com.google.firebase.inject.Provider;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class ProviderSet implements Provider {

    private volatile Set result = null;

    private volatile Set pending = Collections.newSetFromMap(new ConcurrentHashMap());

    static ProviderSet of(Collection values) {
        // Requires a Set; any other Collection makes the cast throw ClassCastException.
        return new ProviderSet((Set) values);
    }

    ProviderSet(Collection providers) {
        pending.addAll(providers);
    }

    private synchronized void resolvePending() {
        // Backed by a ConcurrentHashMap, so duplicate values collapse into one and a null value
        // throws.
        Set resolved = Collections.newSetFromMap(new ConcurrentHashMap());
        Iterator i = pending.iterator();
        while (i.hasNext()) {
            Provider provider = (Provider) i.next();
            resolved.add(provider.get());
        }
        pending = null;
        result = resolved;
    }

    synchronized void add(Provider provider) {
        if (result == null) {
            pending.add(provider);
        } else {
            result.add(provider.get());
        }
    }

    @Override
    public Set get() {
        if (result == null) {
            synchronized(this) {
                if (result == null) {
                    resolvePending();
                }
            }
        }

        // Read-only view over the live result, so values from later add calls show through it.
        return Collections.unmodifiableSet(result);
    }
}
