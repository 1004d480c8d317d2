package app.api;

public abstract class ThemeResourceIds {
   /**
    * These arrays are public and mutable. Writing into an element changes it for every user.
    */
   public static int[] ATTRS_7F0400C3 = new int[]{2130968771, 2130968772};
   public static int[] ATTRS_7F0400F3 = new int[]{2130968819, 2130968820, 2130968821};
   public static int[] ATTRS_7F04012B = new int[]{2130968875};
   public static int[] ATTRS_7F04009F = new int[]{2130968735};
   public static int[] ATTRS_7F04006D = new int[]{2130968685};
   /**
    * Never assigned here, so it keeps the int default of 0.
    */
   public static int STYLEABLE_INDEX;

   /**
    * The attributes of VerticalTextView and the index of its direction attribute, as
    * generated in R.styleable.
    */
   public static int[] verticalTextViewAttrs = R.styleable.VerticalTextView;
   public static int verticalTextViewDirection = R.styleable.VerticalTextView_direction;
}
