package app.api;

import java.util.EnumSet;

/**
 * Plain field bag. Instances in AppState.factionPresets are shared, so copy them with clone before
 * changing them.
 */
public class UnitStats implements Cloneable {
   /*
    * One field per key of the server's unit record (ArmyState.readUnitStats, GameScreen.statsToJson).
    * The names are the ones most of the code uses, so several differ from their key:
    * displayName = Name, unitClass = UnitType, abilityMask = Abilities, attackTargets = CreateAt
    * (SiteType mask), extraTargets = Capturable (SiteType mask), damageMultiplier = LearningSpeed,
    * attackPower / defensePower = AttackModifiers / DefenceModifiers (percent per terrain),
    * accuracy = MovementByTerrain (move cost per terrain, 100 = impassable), reloadTime = Shield
    * (percent per attacker class, melee then ranged), counterDamage = RadiationModifier,
    * minRange / maxRange = MinAttackRange / MaxAttackRange, pointsAfterAttack = PointsAfterAttack,
    * price = Defence, cost = Price, hp = MovementPoints, kind = MovesPerTurn, count = Unit (the
    * type id), tier = Race, productionTime / speed / evasion / visibility / armor = MarineAttack /
    * LightAttack / HeavyAttack / AirAttack / SeaAttack, upkeep = LearningPrice, priority = OilMoney,
    * repairRate = HealingSpeed, ammoCount = PassengersAllowed, flying = CanCarryMarines,
    * naval = CanCreate, indirect = IsAlwaysDistant. The other keys keep their own names.
    */
   public int hp;
   public int productionTime;
   public int abilityMask;
   public byte healingBonus;
   public boolean naval;
   public boolean attackAfterMove;
   public int cost;
   public boolean flying;
   public boolean noBackFire;
   public int[] attackPower;
   public int defaultRange;
   public int armor;
   public int extraTargets;
   public boolean canAttackPriceless;
   public boolean hasZoneControl;
   public boolean hidden;
   public byte[] accuracy;
   public boolean always100;
   public int price;
   public byte[] reloadTime;
   public int minRange;
   public int maxRange;
   public int upkeep;
   public int count;
   public byte tier;
   public byte repairRate;
   public byte layer;
   public int kind;
   public String displayName;
   public int pointsAfterAttack;
   public byte[] preferredCells;
   public float damageMultiplier;
   public int attackTargets;
   public byte[] counterDamage;
   public AttackType attackType;
   public int evasion;
   public int visibility;
   public int priority;
   public int speed;
   public int cooldown;
   public UnitClass unitClass;
   public byte initialMutationRounds;
   public int rangeOverride;
   public int nuclearPlantPenalty;
   public int maxDistanceToWater;
   public int[] defensePower;
   public boolean canCounterAttack;
   public boolean respectControlZone;
   public int ammoCount;
   public boolean indirect;
   public byte nuclearDumpPenalty;
   // Preset values without a key in the server record.
   public int supplyRange;
   public int attackRadius;
   public int maxCargo;
   public int fireRate;
   public int jumpRange;
   public int extraLevel;
   public boolean canFly;
   public boolean canDive;
   // Per-turn flags the combat actions set on a unit's cloned stats (a fresh turn clears them; the
   // turbo, trap and guard skills set whether the unit stays put).
   public boolean hasMoved;
   public int shotsFired;
   public int counterBonus;
   public int armorBonus;
   public int attackBonus;
   public int shieldBonus;
   public boolean stationary;
   public boolean canAct;
   public int extraRange;
   public boolean moved;
   public boolean canAttack;

   public UnitStats() {
      this.canAttackPriceless = true;
      this.maxDistanceToWater = Integer.MAX_VALUE;
      this.healingBonus = 1;
      this.respectControlZone = true;
      this.canCounterAttack = true;
      // The only site bit set by default is the one for SiteType.Base.
      this.attackTargets = 1 << PlayerMapView.SiteType.Base.ordinal();
      // The attack range and the moves per turn all start at 1.
      this.minRange = 1;
      this.maxRange = 1;
      this.kind = 1;
      this.attackType = AttackType.Weapon;
      this.repairRate = 10;
      this.hidden = false;
      this.hasZoneControl = true;
      this.damageMultiplier = 1.0F;
      this.naval = true;
      this.attackAfterMove = true;
      this.counterDamage = new byte[]{-5, -20, -20, -20};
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
    * Reads the mask as SiteType bits. hasEffect uses it with extraTargets.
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
      return effectsFromMask(this.extraTargets).contains(site);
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

   /**
    * Experience needed per level, in hundreds (the LearningPrice key).
    */
   public int getLevelExperience() {
      return this.upkeep;
   }

   /**
    * The move points a unit has after its attack (the PointsAfterAttack key).
    */
   public int getPower() {
      return this.pointsAfterAttack;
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
