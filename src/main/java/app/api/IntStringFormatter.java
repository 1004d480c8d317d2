/*
 * Labels an integer with its plain decimal text; INSTANCE is one shared, field-free formatter.
 */
package app.api;

public class IntStringFormatter implements LabelProvider {
   public static final IntStringFormatter INSTANCE = new IntStringFormatter();

   @Override
   public String getLabel(int value) {
      return Integer.toString(value);
   }
}
