/*
 * Returns a value each time get is called, without taking arguments.
 */
package app.screens;

public interface ValueSupplier {
   Object get();
}
