package app.api;

/**
 * The names are their values in hexadecimal. The fields are not final, so they can be reassigned.
 */
public abstract class LayoutResourceIds {
   public static int ID_7F1000B2 = 2131755186;
   public static int ID_7F1000B4 = 2131755188;
   public static int ID_7F1000B5 = 2131755189;
   public static int ID_7F1000C0 = 2131755200;
}
