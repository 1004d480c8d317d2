package app.api;

import app.modifiers.Modifier;

import java.util.ArrayList;

public class UnitInstance implements Target {
   private UnitStats stats;
   private ArrayList targets;
   private int level;
   public int owner;
   public int facing;
   public int column;
   public int row;
   public int type;
   public int race;
   public ArrayList subUnits;
   public int health;
   public int hp;
   public int cooldown;
   public int ammo;
   public int experience;
   public boolean disabled;
   public byte effectTurns;
   public byte rank;
   public ShotKind shotKind;
   private byte armorBonus;
   /**
    * 100 means no scaling. Any other value makes getStats clone and scale the preset.
    */
   private byte shieldPct = 100;
   public boolean gotInside;
   /**
    * -1 is the initial value, before any slot is assigned.
    */
   public int slot = -1;
   /**
    * Moves still allowed this turn. ArmyState.resetMoves sets it to the stats' moves per turn.
    */
   public int movesLeft;
   /**
    * Turns spent on a nuclear plant towards a mutation; a negative value is a lifetime that counts
    * up to 0.
    */
   public int mutation;
   public int progress;
   public int recoveryTurns;
   /**
    * Set while the unit is moving onto a carrier.
    */
   public boolean boarding;
   /**
    * The unit's last target, -1 for none; a completed move and a new turn clear it.
    */
   public int lastTarget = -1;
   /**
    * The ability a unit is using (app.combat), 0 while it uses none. Each ability sets its own
    * value and sets 0 again when it is cancelled.
    */
   public int actionState;
   /**
    * Moves put aside by an ability; the next move of the unit gets them back once.
    */
   public int savedMoves;
   // Turn flags of the combat actions: a unit that may not heal, may not use its heal skill again,
   // or came out of a carrier this turn (with the card's tag).
   public boolean exhausted;
   public boolean finished;
   public boolean spawned;
   public int tag;
   /**
    * The creation number the renderer gives each unit it creates (GameRenderer.createUnitAt),
    * shown in place of the level when DebugOptions.showSerials is set; 0 for a unit read from a
    * record.
    */
   public int serial;
   /**
    * A mutation counter the unit takes on when its next move is executed (GameRenderer.executeMove),
    * -1 for none. Nothing in the code sets another value yet.
    */
   public int pendingSkill = -1;

   private void scaleStats(int percent) {
      // Integer division truncates. Health 55 at 50 percent becomes 27.
      this.stats.productionTime = this.stats.productionTime * percent / 100;
      this.stats.speed = this.stats.speed * percent / 100;
      this.stats.evasion = this.stats.evasion * percent / 100;
      this.stats.visibility = this.stats.visibility * percent / 100;
      this.stats.armor = this.stats.armor * percent / 100;
   }

   // Adds to the defence (the price field).
   private void addSpeed(byte amount) {
      this.stats.price += amount;
   }

   /**
    * shotKind alone does not count. It is written only together with one of these four fields.
    */
   private boolean hasModifiers() {
      return this.effectTurns != 0 || this.shieldPct != 100 || this.armorBonus != 0 || this.rank != 0;
   }

   private int readBaseStats(byte[] data, int offset, int length) {
      this.column = data[offset];
      // Bytes are signed, so stored values above 127 come back negative.
      this.row = data[offset + 1];
      this.type = data[offset + 2];
      // race must be set before this runs, because the type is checked against that race's
      // preset list.
      if(this.type < 0 || this.type >= AppState.factionPresets[this.race].units.length) {
         throw new IllegalArgumentException("Unknown unit type: " + this.type);
      }

      this.health = data[offset + 3];
      this.setLevel(data[offset + 4]);
      // Unsigned little-endian 16-bit value. Bytes 0x10, 0x02 give 16 + 2·256 = 528.
      this.experience = (data[offset + 5] & 255) + (data[offset + 6] & 255) * 256;
      this.facing = data[offset + 7];
      return offset + 1 + 7;
   }

   private int readSubUnits(byte[] data, int offset, int length) {
      // A record of length 8 holds only the base fields and has no count byte.
      if(length > 9 - 1) {
         int pos = offset + 1;
         byte count = data[offset];
         // With a count of 0 or less, subUnits stays null.
         if(count > 0) {
            this.subUnits = new ArrayList();

            for(int i = 0; i < count; ++i) {
               UnitInstance sub = new UnitInstance();
               // Sub-units inherit the parent's race and owner, and each carries its own length
               // byte.
               pos = sub.readFrom(data, pos, this.race, this.owner);
               this.subUnits.add(sub);
            }
         }

         offset = pos;
      }

      return offset;
   }

   private int writeModifiers(byte[] data, int offset) {
      if(this.hasModifiers()) {
         // The order must match readFlags: shield, armor, speed, shot kind, rank.
         data[offset] = this.shieldPct;
         data[offset + 1] = this.armorBonus;
         data[offset + 2] = this.effectTurns;
         ShotKind kind = this.shotKind;
         byte kindIndex;
         if(kind != null) {
            kindIndex = (byte)kind.ordinal();
         } else {
            // A null shotKind is written as ordinal 0, so it reads back as the first ShotKind.
            kindIndex = 0;
         }

         data[offset + 3] = kindIndex;
         int rankPos = offset + 4;
         data[rankPos] = this.rank;
         offset = rankPos + 1;
      }

      return offset;
   }

   private int writeBase(byte[] data, int offset) {
      // The length counts every byte after itself. A bare unit is 9, so its record takes 10 bytes.
      data[offset] = this.countBytes();
      data[offset + 1] = (byte)this.column;
      data[offset + 2] = (byte)this.row;
      data[offset + 3] = (byte)this.type;
      data[offset + 4] = (byte)this.health;
      // Writes the level, which read passes to setLevel.
      data[offset + 5] = (byte)this.getEffects();
      int experience = this.experience;
      data[offset + 6] = (byte)(experience & 255);
      // Only the low 16 bits of xp survive. Higher bits are dropped.
      data[offset + 7] = (byte)((experience & 0xff00) / 256);
      data[offset + 8] = (byte)this.facing;
      return offset + 1 + 8;
   }

   private int writeSubUnits(byte[] data, int offset) {
      int pos = offset + 1;
      byte count;
      if(this.subUnits != null) {
         count = (byte)this.subUnits.size();
      } else {
         count = 0;
      }

      // The count byte is always written, even when it is 0, so written records are at least 9
      // long.
      data[offset] = count;
      offset = pos;
      if(this.subUnits != null) {
         if(this.subUnits.size() > 0) {
            int size = this.subUnits.size();

            for(int i = 0; i < size; ++i) {
               pos = ((UnitInstance)this.subUnits.get(i)).write(data, pos);
            }

            offset = pos;
         }
      }

      return offset;
   }

   /**
    * Rebuilds stats from the preset and reapplies the level bonuses from level 0. At level 0 this
    * only drops the cache, and getStats reloads it later.
    */
   public void reset() {
      this.stats = null;
      int previous = this.level;
      this.level = 0;
      this.setLevel(previous);
   }

   public void setEffectLevel(byte value) {
      // Rebuilding the stats from the preset applies the new value with the level bonuses.
      this.shieldPct = value;
      this.reset();
   }

   public void setDefenseBonus(byte value) {
      this.armorBonus = value;
      this.reset();
   }

   // Each level adds 5 to the positive attacks and 2 to the defence; the price rises every 5 levels.
   public void setLevel(int newLevel) {
      int current = this.level;
      if(newLevel != current) {
         // The first change clones the preset, so bonuses never touch the shared preset stats.
         if(current == 0) {
            this.cloneStats();
         }

         current = this.level;
         // Going from level 0 to 3 adds 15 to each positive attack and 6 to the defence. Zero and
         // negative stats are left alone. Lowering the level subtracts.
         int bonus = (newLevel - current) * 5;
         if(this.stats.productionTime > 0) {
            this.stats.productionTime += bonus;
         }

         if(this.stats.speed > 0) {
            this.stats.speed += bonus;
         }

         if(this.stats.evasion > 0) {
            this.stats.evasion += bonus;
         }

         if(this.stats.visibility > 0) {
            this.stats.visibility += bonus;
         }

         if(this.stats.armor > 0) {
            this.stats.armor += bonus;
         }

         bonus = 2 * (newLevel - this.level);
         this.stats.price += bonus;
         // cost rises by 5 for each multiple of 5 crossed. Going from 4 to 7 adds 5; going from 0
         // to 3 adds 0.
         int oldStep = this.level / 5 * 5;
         int newStep = newLevel / 5 * 5;
         this.stats.cost += newStep - oldStep;
         this.level = newLevel;
      }

   }

   @Override
   public boolean matches(Target other) {
      if(other == null) {
         return false;
      } else if(other == this) {
         return true;
      } else if(other instanceof UnitInstance) {
         UnitInstance unit = (UnitInstance)other;
         // Two separate objects match when they share owner, type and position.
         if(unit.owner == this.owner && unit.type == this.type && unit.column == this.column && unit.row == this.row) {
            return true;
         }

         return false;
      } else {
         return false;
      }
   }

   @Override
   public int getColumn() {
      return this.column;
   }

   public void addTarget(Modifier effect) {
      if(this.targets == null) {
         this.targets = new ArrayList();
      }

      // Keeps the list free of duplicates, as judged by equals.
      if(!this.targets.contains(effect)) {
         this.targets.add(effect);
      }

   }

   public boolean hasTarget(Modifier effect) {
      return this.targets != null && this.targets.contains(effect);
   }

   public int readFrom(byte[] data, int offset, int race, int owner) {
      byte length = data[offset];
      // The whole record must fit inside the array. The check is strict, so a record cannot end on
      // the array's last byte.
      if(length < 8 || offset + length >= data.length) {
         throw new IllegalArgumentException("Invalid unit record length: " + length);
      }

      this.race = race;
      this.owner = owner;
      int pos = this.readBaseStats(data, offset + 1, length);
      pos = this.readSubUnits(data, pos, length);
      // start is the offset of the length byte, so pos - start measures how far into the record
      // the reader is.
      this.readFlags(data, pos, offset, length);
      // This zeroing happens after setLevel, so it also clears the level bonuses.
      if(this.effectTurns > 0 && this.shotKind == ShotKind.LastShot) {
         this.cloneStats();
         this.stats.price = 0;
         this.stats.productionTime = 0;
         this.stats.speed = 0;
         this.stats.evasion = 0;
         this.stats.armor = 0;
         this.stats.visibility = 0;
         this.stats.pointsAfterAttack = 0;
      }

      // The armor bonus goes to the defence here, and only when the level is not 0.
      if(this.armorBonus != 0 && this.getEffects() != 0) {
         this.addSpeed(this.armorBonus);
      }

      if(this.shieldPct != 100 && this.getEffects() != 0) {
         this.scaleStats(this.shieldPct);
      }

      // The end is set by the length byte, not by how far the reads got, so any unread trailing
      // bytes are skipped.
      return offset + length + 1;
   }

   @Override
   public int getRow() {
      return this.row;
   }

   // Reads the optional modifier fields that may follow the sub-units within the record.
   public int readFlags(byte[] data, int pos, int start, int length) {
      // The three modifier bytes are read only when they lie strictly inside the record.
      if(pos - start < length && pos + 2 < data.length) {
         this.shieldPct = data[pos];
         this.armorBonus = data[pos + 1];
         this.effectTurns = data[pos + 2];
         pos += 3;
      }

      if(pos - start <= length && pos < data.length) {
         ShotKind[] kinds = ShotKind.values();
         int kindIndex = data[pos];
         // An out-of-range index gives null rather than an exception.
         this.shotKind = kindIndex >= 0 && kindIndex < kinds.length?kinds[kindIndex]:null;
         ++pos;
      }

      if(pos - start <= length && pos < data.length) {
         this.rank = data[pos];
         return pos + 1;
      }

      return pos;
   }

   /**
    * Writes in the same order read expects: base, sub-units, then the optional modifiers.
    */
   public int write(byte[] data, int offset) {
      offset = this.writeBase(data, offset);
      offset = this.writeSubUnits(data, offset);
      return this.writeModifiers(data, offset);
   }

   public void scaleShield(byte percent) {
      if(100 != percent) {
         // Computed in int, then cast to byte. 100 at 50 percent gives 50; results above 127 wrap
         // around.
         this.shieldPct = (byte)(this.shieldPct * percent / 100);
         // If stats are not cached yet, getStats applies shieldPct later. If they are, only the
         // new factor is applied now.
         if(this.stats != null) {
            this.cloneStats();
            this.scaleStats(percent);
         }
      }

   }

   public void addArmor(byte amount) {
      if(amount != 0) {
         // The armor bonus is applied to the defence, the same way read and getStats apply it.
         this.armorBonus += amount;
         if(this.stats != null) {
            this.cloneStats();
            this.addSpeed(amount);
         }
      }

   }

   public void clearTargets() {
      if(this.targets != null) {
         this.targets.clear();
      }

   }

   public UnitStats cloneStats() {
      // Replaces the cached stats with a shallow copy, so scalar edits no longer reach the shared
      // preset.
      this.stats = this.getStats().clone();
      return this.stats;
   }

   public byte countBytes() {
      // The total is 8 base bytes + 1 count byte + each sub-record's (length + 1) + 5 if modifiers
      // are set. It is held in a signed byte, and read rejects values under 8, so records must
      // stay within 127.
      byte size = 9;
      if(this.hasSubUnits()) {
         int count = this.subUnits.size();

         for(int i = 0; i < count; ++i) {
            size = (byte)(size + (byte)(((UnitInstance)this.subUnits.get(i)).countBytes() + 1));
         }
      }

      if(this.hasModifiers()) {
         size += 5;
      }

      return size;
   }

   public int getMaxHealth() {
      // Units with unlimited health report at least 100.
      return this.getStats().always100?Math.max(100, this.health):this.health;
   }

   /**
    * Creates the list on first use. hasSubUnits and getSubUnitCount do not.
    */
   public ArrayList getSubUnits() {
      if(this.subUnits == null) {
         this.subUnits = new ArrayList();
      }

      return this.subUnits;
   }

   public int getSubUnitCount() {
      return this.hasSubUnits()?this.getSubUnits().size():0;
   }

   public int getEffects() {
      // Returns the level. read and write use it as the effects value.
      return this.level;
   }

   public UnitStats getStats() {
      if(this.stats == null) {
         // Without modifiers this is the shared preset object itself. Call cloneStats before
         // changing any field.
         this.stats = AppState.factionPresets[this.race].units[this.type];
         if(this.shieldPct != 100 || this.armorBonus != 0) {
            this.cloneStats();
            this.scaleStats(this.shieldPct);
            this.addSpeed(this.armorBonus);
         }

         if(this.effectTurns > 0 && this.shotKind == ShotKind.LastShot) {
            this.cloneStats();
            this.stats.price = 0;
         }
      }

      return this.stats;
   }

   public int getMovesLeft() {
      return this.movesLeft;
   }

   public void setEffectTurns(byte turns) {
      this.effectTurns = turns;
      this.reset();
   }

   /**
    * Clears what a unit did during the last turn: the boarding flag and the attacked unit.
    */
   public void resetTurn() {
      this.boarding = false;
      this.lastTarget = -1;
   }

   public boolean hasOwnStats() {
      return this.stats != null;
   }

   public boolean hasSubUnits() {
      boolean result;
      if(this.subUnits != null && this.subUnits.size() > 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }
}
