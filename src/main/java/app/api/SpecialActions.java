package app.api;

/**
 * The special-mode codes (the endX of a kind 8 order) whose effect comes only with the strike that
 * follows: the cluster bomb (12), the nuclear bomb (13), the bomb (16) and the burning bomb (17).
 * A turn that ends with one of them as its last order did not use it, so the order is not sent.
 */
public abstract class SpecialActions {
    public static final int[] CODES = {12, 13, 16, 17};
}
