/*
 * Holds an array of unit stats and a name set through setName.
 */
package app.api;

public class UnitRoster {
   public UnitStats[] units;
   private String name;

   public void setName(String n) {
      this.name = n;
   }
}
