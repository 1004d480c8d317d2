/*
 * Holds the int key that ViewTreeOwners uses to tag a view with its owner; the field is not final.
 */
package app.savedstate;

public abstract class TagIds {

  public static int viewTreeOwnerTagKey = 2131297157;
}
