package app.api;

/**
 * The names are their values in hexadecimal. The fields are not final, so they can be reassigned.
 */
public abstract class LayoutResourceIds {
   public static int ID_7F1000B2 = 2131755186;
   public static int ID_7F1000B4 = 2131755188;
   public static int ID_7F1000B5 = 2131755189;
   public static int ID_7F1000C0 = 2131755200;

   /**
    * Dialog themes, as generated in R.style (public.xml pins them to the values above:
    * DialogStyle 0x7f1000b2, DialogTheme 0x7f1000b4, ProgressDialogTheme 0x7f1000b5,
    * ResultDialogTheme 0x7f1000c0).
    */
   public static int dialogStyle = R.style.DialogStyle;
   public static int dialogTheme = R.style.DialogTheme;
   public static int progressDialogTheme = R.style.ProgressDialogTheme;
   public static int resultDialogTheme = R.style.ResultDialogTheme;

   /**
    * Not a resource: the ProgressDialog style constant for a spinner.
    */
   public static int progressStyle = android.app.ProgressDialog.STYLE_SPINNER;
}
