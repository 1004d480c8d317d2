/*
 * Forwards analytics user properties and events to a wrapped measurement object, through one
 * shared connector per process. getInstance builds that connector on first use with double-checked
 * locking. It passes a one-slot options Bundle that gets "dataCollectionDefaultEnabled" set from
 * s() only when t() is true. setUserProperty and logEvent reach the measurement only after their
 * origin, name and params checks in b_2 all pass; otherwise they return silently.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.t2_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import n2.e_2;

import q1.n_2;

import y2.d_2;

public class AnalyticsConnectorImpl implements AnalyticsConnector {

  final f2.a_2 measurement;
  final Map listeners;

  /**
   * volatile lets the unlocked null check in getInstance see a fully built connector that another
   * thread has published.
   */
  private static volatile AnalyticsConnector instance;

  AnalyticsConnectorImpl(f2.a_2 measurement) {
    n_2.i(measurement);
    this.measurement = measurement;
    this.listeners = new ConcurrentHashMap();
  }

  public static AnalyticsConnector getInstance(
      e_2 firebaseApp,
      Context applicationContext,
      d_2 subscriberStub) {
    n_2.i(firebaseApp);
    n_2.i(applicationContext);
    n_2.i(subscriberStub);
    n_2.i(applicationContext.getApplicationContext());
    if (instance == null) {
      synchronized (AnalyticsConnectorImpl.class) {
        // Re-checked under the class lock so that two threads racing past the first check cannot
        // both build a connector.
        if (instance == null) {
          Bundle options = new Bundle(1);
          if (firebaseApp.t()) {
            subscriberStub.b(n2.b_2.class, Runnable::run, event -> {
              throw null;
            });
            options.putBoolean("dataCollectionDefaultEnabled",
                firebaseApp.s());
          }
          AnalyticsConnectorImpl.instance = new AnalyticsConnectorImpl(t2_2.q(applicationContext,
              null, null, null, options).n());
        }
      }
    }
    return AnalyticsConnectorImpl.instance;
  }

  @Override
  public void setUserProperty(String origin, String name, Object value) {
    if(com.google.firebase.analytics.connector.internal.b_2.c(origin)) {
      boolean conditionalUserPropertyAllowed = com.google.firebase.analytics.connector.internal.b_2.d(origin, name);
      if(conditionalUserPropertyAllowed) {
        measurement.b(origin, name, value);
      }
    }
  }

  @Override
  public void logEvent(String origin, String name, Bundle params) {
    if (params == null) {
      // A null params becomes an empty Bundle, so the checks and the putLong below always have an
      // object to work on.
      params = new Bundle();
    }
    if (!com.google.firebase.analytics.connector.internal.b_2.c(origin) ||
        !com.google.firebase.analytics.connector.internal.b_2.b(name, params) ||
        !com.google.firebase.analytics.connector.internal.b_2.a(origin, name, params)) {
      return;
    }

    // Only origin "clx" with name "_ae" gets "_r" set to 1; this writes into the caller's own
    // Bundle when one was passed.
    if ("clx".equals(origin) && "_ae".equals(name)) {
      params.putLong("_r", 1);
    }

    measurement.a(origin, name, params);
  }
}
