package app.api;

import java.util.EnumSet;

/**
 * Plain field bag. Instances in GameData presets are shared, so copy them with clone before
 * changing them.
 */
public class UnitStats implements Cloneable {
   public int armorMax;
   public int attack;
   public int abilityMask;
   public byte buildTime;
   public boolean canEnter;
   public boolean canEnterAir;
   public int cost;
   public boolean canCapture;
   public boolean canMove;
   public int[] resourceCosts;
   public int defaultRange;
   public int defense;
   public int effectMask;
   public boolean enabled;
   public boolean fogVisible;
   public boolean hidden;
   public byte[] texture;
   public boolean unlimitedHealth;
   public int maxHealth;
   public byte[] extraData;
   public int minRange;
   public int maxRange;
   public int maxCount;
   public int minCount;
   public byte tier;
   public byte level;
   public byte slot;
   public int kind;
   public String name;
   public int owner;
   public byte[] payload;
   public float scale;
   public int siteFlags;
   public byte[] armorTable;
   public AttackType attackType;
   public int health;
   public int power;
   public int radius;
   public int speed;
   public int typeId;
   public UnitClass unitClass;
   public byte movePoints;
   public int rangeOverride;
   public int value;
   public int maxTurns;
   public int[] weights;
   public boolean visible;
   public boolean attackable;

   public UnitStats() {
      this.enabled = true;
      this.maxTurns = Integer.MAX_VALUE;
      this.buildTime = 1;
      this.attackable = true;
      this.visible = true;
      // The only site bit set by default is the one for SiteType.Base.
      this.siteFlags = 1 << PlayerMapView.SiteType.Base.ordinal();
      // minCount and maxCount both start at 1.
      this.minCount = 1;
      this.maxCount = 1;
      this.attackType = AttackType.Weapon;
      this.movePoints = 10;
      this.hidden = false;
      this.fogVisible = true;
      this.scale = 1.0F;
      this.canEnter = true;
      this.canEnterAir = true;
      this.armorTable = new byte[]{-5, -20, -20, -20};
   }

   public static EnumSet abilitiesFromMask(long mask) {
      EnumSet result = EnumSet.noneOf(UnitStats.Ability.class);
      Ability[] values = Ability.values();
      int count = values.length;

      for(int i = 0; i < count; ++i) {
         Ability ability = values[i];
         // The shift is done in int before widening, so only ordinals 0–31 map to bits. Ability
         // uses bits 0–6.
         long bit = (long)(1 << ability.ordinal());
         // A flag counts only when its bit is fully set in the mask.
         if((mask & bit) == bit) {
            result.add(ability);
         }
      }

      return result;
   }

   /**
    * Reads the mask as SiteType bits. hasEffect uses it with effectMask.
    */
   public static EnumSet effectsFromMask(long mask) {
      EnumSet result = EnumSet.noneOf(PlayerMapView.SiteType.class);
      PlayerMapView.SiteType[] values = PlayerMapView.SiteType.values();
      int count = values.length;

      for(int i = 0; i < count; ++i) {
         PlayerMapView.SiteType site = values[i];
         long bit = (long)(1 << site.ordinal());
         if((mask & bit) == bit) {
            result.add(site);
         }
      }

      return result;
   }

   public boolean hasEffect(PlayerMapView.SiteType site) {
      return effectsFromMask(this.effectMask).contains(site);
   }

   @Override
   public UnitStats clone() {
      try {
         UnitStats copy = (UnitStats)super.clone();
         return copy;
      } catch (CloneNotSupportedException e) {
         e.printStackTrace();
         return null;
      }
   }

   public int getRange() {
      // An override of 0 means "none", so a range of 0 cannot be forced through rangeOverride.
      return this.rangeOverride != 0?this.rangeOverride:this.defaultRange;
   }

   public boolean hasAbility(Ability a) {
      return abilitiesFromMask((long)this.abilityMask).contains(a);
   }

   public enum Ability {
      Capture,
      Jump,
      Turbo,
      ForcedMarch,
      LucyKiss,
      HyperDrive,
      Arrow
   }
}
