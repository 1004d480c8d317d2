/*
 * Tests one game object and answers whether it matches.
 */
package app.api;

public interface UnitPredicate {
    boolean matches(GameObject gameObject);
}
