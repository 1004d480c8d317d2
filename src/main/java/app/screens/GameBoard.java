/*
 * Base game-field screen that implements the app's Controller. It keeps the local player's index,
 * the armies held by a renderer that subclasses supply, a list of action modes (modificators) of
 * which at most one is active, and the cell-activator modifiers that act on units. Damage goes
 * through the renderer. A unit at zero health fires onKilled on the activators that apply to it,
 * then is removed together with its attached activators, and any map-cell label at its position is
 * shown again. Two overlay sprite layers, pattern and shot, come from initLayers and are filled
 * per unit by updatePatternLayers. Hazards such as radiation are kept in the game state's stroke
 * list, with markers on the site-marker layer.
 */
package app.screens;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Log;

import com.online.strategium.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.api.ArmyState;
import app.api.AppState;
import app.api.CostFunction;
import app.api.GameObject;
import app.api.GameRenderer;
import app.api.UpdateQueue;
import app.api.Hazard;
import app.api.LayerGroup;
import app.api.Listener;
import app.api.MapCell;
import app.api.MapData;
import app.api.MapOverlay;
import app.api.MovableUnit;
import app.api.PathFinder;
import app.api.ProgressTracker;
import app.api.ResourceIds;
import app.api.ShotKind;
import app.api.Target;
import app.api.UnitInstance;
import app.api.UnitOrder;
import app.combat.AssaultAction;
import app.combat.BlastAction;
import app.combat.BlockAction;
import app.combat.BombAbility;
import app.combat.BombAction;
import app.combat.BombRule;
import app.combat.BombSkill;
import app.combat.BreakAction;
import app.combat.BaseAction;
import app.combat.BuildAbility;
import app.combat.CannonAbility;
import app.combat.CaptureAbility;
import app.combat.CardOutAction;
import app.combat.ChainShotRule;
import app.combat.CombatController;
import app.combat.ConfirmAction;
import app.combat.DropBombAction;
import app.combat.ForcedMarchAction;
import app.combat.GuardSkill;
import app.combat.HealSkill;
import app.combat.HyperDriveAction;
import app.combat.LauncherAbility;
import app.combat.ListStepper;
import app.combat.LucyKissRule;
import app.combat.MoveAbility;
import app.combat.MoveAttackAction;
import app.combat.NuclearBombAction;
import app.combat.RaidAbility;
import app.combat.ArrowMode;
import app.combat.ResetRule;
import app.combat.ResourceAction;
import app.combat.ScanAction;
import app.combat.ScoutAbility;
import app.combat.ShieldAction;
import app.combat.StrikeAction;
import app.combat.StrikeSkill;
import app.combat.TeleportAction;
import app.combat.TrapSkill;
import app.combat.TurboSkill;
import app.ui.ChoiceMenu;
import app.ui.FloatAnimation;

import app.modifiers.CellActivatedModifier;
import app.modifiers.Modifier;

/**
 * Игровое поле
 */
public abstract class GameBoard extends BaseScreen implements app.api.Controller {

    /**
     * This same instance is placed in the modificator list by initModificators, so it can be found
     * there by reference or by class.
     */
    protected ResourceAction touchHandler = new ResourceAction(this);

    /** Номера текстурных блоков*/
    protected static final int[] textureUnits = new int[]{
            GLES20.GL_TEXTURE4,
            GLES20.GL_TEXTURE5,
            GLES20.GL_TEXTURE6,
            GLES20.GL_TEXTURE7,
            GLES20.GL_TEXTURE8,
            GLES20.GL_TEXTURE9,
            GLES20.GL_TEXTURE10,
            GLES20.GL_TEXTURE11,
    };
    /** Количество текстурных блоков*/
    protected static int textureUnitCount = 8;
    /** Текстурные юниты*/
    protected int[] textureIds = new int[textureUnitCount];
    /** Индекс игрока*/
    private int player;
    /** Список активаторов ячейки*/
    private ArrayList cellActivators = new ArrayList();
    /** Активный модификатор*/
    protected BaseAction activeModificator;
    /** Стандартный модификатор*/
    protected CombatController defaultModificator;
    /** Список модификаторов*/
    protected ArrayList modificators;
    /** Выбранная ячейка*/
    protected MovableUnit   selectedCell;
    /**
     * Stays null until initLayers creates it. updatePatternLayers puts variant 0 here for units
     * whose active effect is LastShot, and getOverlayLayer returns it.
     */
    protected app.api.GameBoard shotLayer;
    /**
     * Created first in initLayers. It receives variant 1 for units under a PatternBreak effect and
     * variant 3 for units whose abilities are cleared.
     */
    protected app.api.GameBoard patternLayer;
    /** Признак интерактивности*/
    private boolean enabled;
    /** Индекс игрока*/
    public int getPlayer() {
        return player;
    }
    /**
     * Changed only through incrementCounter, resetCounter and setCounterValue, and read through
     * getCounter.
     */
    private int counter;
    /** Слушатель выбора ячейки*/
    private Listener clickListener;
    /**
     * Zero means no override; getEffectivePlayer then falls back to the player index.
     */
    private int override;
    public int getCounter() {
        return counter;
    }
    private ListStepper cursor;
    /**
     * Cost function handed to PathFinder by computeReach.
     */
    private CostFunction evaluator;
    /** Очередь отложенных действий юнитов*/
    protected UpdateQueue pendingActions = new UpdateQueue();

    /**
     * The evaluator returns 1 for every participant and cell, so computeReach weighs every step
     * the same.
     */
    public GameBoard(MainActivity activity_, int aPlayer_) {
        super(activity_);
        player = aPlayer_;
        evaluator = new CostFunction() {
            @Override
            public int evaluate(Target participant, int column, int row) {
                return 1;
            }
        };
    }

    public ArmyState getUnitByIndex(int index) {
        // Converts the player number into the army's position in the renderer's group through
        // indexOfPlayer before fetching the child.
        int idx = getRenderer().indexOfPlayer(index);
        return (ArmyState) getUnits().getChild(idx);
    }

    @Override
    public boolean isAnimationEnabled() {
        // animateCell checks this; the base board always allows animation.
        return true;
    }

    /** Текущие юниты*/
    public LayerGroup getUnits() {
        // Returns null while there is no renderer. takeUnits and resetUnits check for that; most
        // other callers here use the result directly.
        GameRenderer renderer = getRenderer();
        if (renderer == null ) {
            return null;
        }
        LayerGroup units = renderer.getArmies();
        return units;
    }

    /**
     * Adds the bonus of every activator that applies to the state. For example, two applying
     * activators with bonuses 2 and 3 give 5; no activators give 0.
     */
    public int sumModifiers(UnitInstance state) {
        int sum = 0;
        int count = cellActivators.size();
        for (int i = 0; i < count; i++) {
            Modifier orel = (Modifier) cellActivators.get(i);
            if (orel.appliesTo(state)) {
                sum += orel.getBonus();
            }
        }
        return sum;
    }
    /** Базовое значение*/
    protected int getBaseValue() {
        // spawnUnit passes this value to the created unit.
        return 0;
    }

    @Override
    public void onCellChanged(MovableUnit unit_, GameObject target_) {
    }

    public MovableUnit getSelectedUnit() {
        return selectedCell;
    }

    public void onCellRemoved(MovableUnit unit_) { }

    /**
     * Отрисовка слоя с шаблонами перемещения и полей
     */
    protected void updatePatternLayers()
    {
        // The whole pass is skipped until initLayers has created the shot layer, while the pattern
        // layer is checked separately at each use.
        if (shotLayer != null) {
            LayerGroup group = getRenderer().getArmies();
            int count = group.size();
            for (int i = 0; i < count; i++) {
                ArmyState player = (ArmyState) group.getChild(i);
                int unitCount = player.objectCount();
                for (int j = 0; j < unitCount; j++) {
                    MovableUnit ca = (MovableUnit) player.getObjectAt(j);
                    UnitInstance state = ca.state;
                    // While an effect lasts, PatternBreak draws pattern variant 1 and LastShot
                    // draws shot variant 0. Other shot kinds draw nothing, and the ability check
                    // below is skipped.
                    if (state.effectTurns > 0) {
                        if (state.shotKind == ShotKind.PatternBreak) {
                            if (patternLayer != null) {
                                patternLayer.createUnit(ca.column, ca.row, 1);
                            }
                        } else if (state.shotKind == ShotKind.LastShot) {
                            shotLayer.createUnit(ca.column, ca.row, 0);
                        }
                    } else {
                        UnitInstance unitState = ca.state;
                        // Compares the unit's current ability mask with the faction preset for its
                        // race and type. A unit that now has no abilities, although its type
                        // normally has some, gets pattern variant 3.
                        if (unitState.getStats().abilityMask == 0 && AppState.factionPresets[unitState.race].units[unitState.type].abilityMask != 0) {
                            if (patternLayer != null) {
                                patternLayer.createUnit(ca.column, ca.row, 3);
                            }
                        }
                    }
                }
            }
        }
    }



    /** Получить список юнитов*/
    protected ArmyState[] takeUnits(int count) {
        // Reuses the current armies only when the group already holds exactly count of them;
        // otherwise it builds new sprites. Example: count 2 with a group of 2 keeps both armies
        // and clears their actions, while a group of 3 leads to two new sprites.
        ArmyState[] players = new ArmyState[count];
        boolean reused = false;

        LayerGroup group = getUnits();
        if (group != null && group.size() == count) {
            reused = true;
        }

        if (reused) {
            for (int i = 0; i < count; i++) {
                ((ArmyState)group.getChild(i)).clearActions();
            }
        }

        for (int i = 0; i < count; i++) {
            ArmyState player;
            if (reused) {
                player = (ArmyState) group.getChild(i);
            } else {
                // Every new army sprite uses the first texture unit and the first texture id, with
                // 4 as the middle argument.
                player = getRenderer().newPlayerSprite(textureUnits[0], 4, textureIds[0]);
            }
            players[i] = player;
            // Each army is reset, whether it was reused or newly created.
            player.reset();
        }

        // The group is fetched again and emptied with clearChildren(false) before the new array is
        // installed with setArmies.
        group = getUnits();
        if (group != null) {
            group.clearChildren(false);
        }
        getRenderer().setArmies(players);
        return players;
    }
    /** Анимация ячейки*/
    public void animateCell(final MovableUnit unit, final int mana) {

        // Example: mana 500 gives add 6.5, so the animation runs from 0 to 18.5 over 1500 ms. Mana
        // 0 gives 0 to 12 over 1000 ms.
        float add = (13 * mana) / 1000.0f;

        final app.api.GameBoard overlay = getRenderer().getStatusIconLayer();

        // Without a status-icon layer, or with animation off, nothing is queued, and so no icon is
        // created at the end either.
        if (overlay != null && isAnimationEnabled()) {

            FloatAnimation animation = new FloatAnimation();
            animation.setDuration(1000+ mana);
            animation.setFrom(0);
            animation.setTo(12 + add);
            animation.setEndListener(new Runnable() {
                @Override
                public void run() {
                    // Reads the unit's column and row when the animation ends, not when it was
                    // queued.
                    overlay.createUnit(unit.column,  unit.row, 0);
                }
            });
            animation.setListener(new ProgressTracker(unit, overlay));
            animation.setStartListener(new Runnable() {
                @Override
                public void run() {
                    // At start the overlay gets onTap for the unit's cell.
                    overlay.onTap(unit.column, unit.row);
                }
            });
            // The animation is only queued here; its start, progress and end callbacks run later
            // from the animator.
            getAnimator().add(animation);
        }
    }

    /** Слои*/
    protected void initLayers() {
        GameRenderer glRender = getRenderer();

        // Both layers use a 2 by 2 atlas of the tile texture and copy the map drawer's matrix so
        // their cells line up with the map. The pattern layer is added with insertRenderable and
        // the shot layer with addRenderable.
        patternLayer = glRender.newLayerSprite(textureUnits[0], 4, 0);
        patternLayer.setAtlasGrid(2, 2);
        patternLayer.addTexture(ResourceIds.tileTexture);
        app.api.GameBoard sprite = patternLayer;
        sprite.getMatrix().copyMatrixFrom(glRender.getMapDrawer().getMatrix());

        glRender.insertRenderable(sprite);

        sprite = glRender.newLayerSprite(textureUnits[0], 4, 0);
        sprite.setAtlasGrid(2, 2);
        sprite.addTexture(ResourceIds.tileTexture);
        sprite.getMatrix().copyMatrixFrom(glRender.getMapDrawer().getMatrix());

        shotLayer = sprite;

        glRender.addRenderable(sprite);
    }

    /** Событие смены хода*/
    public abstract void refreshTurn(boolean playSound);

    public abstract MapOverlay getGameState();

    /** Активный ли модификатор по умолчанию*/
    public boolean isDefaultActive() {
        // Compares by reference. Before initModificators both fields are null, so this also
        // returns true then.
        return activeModificator == defaultModificator;
    }
    /** Разрешен ли мульти счетчик*/
    public boolean allowsMultiSelect() {
        return false;
    }

    /** Интерактивность*/
    public boolean isInteractive() {
        return enabled;
    }
    /** Автоматически завершен ход*/
    public boolean isAutoTurnEnd() {
        return false;
    }

    public boolean canSelect(MovableUnit unit) {
        return true;
    }

    public boolean acceptsCommand(String command) {
        return true;
    }

    public void notifyListener(MovableUnit unit) {
        // The listener is optional; clearSelection passes it a null unit.
        if(clickListener != null) {
            clickListener.onEvent(this, unit);
        }
    }

    public boolean canMove(int column, int row) {
        return true;
    }


    public void addEnergy(int amount) {
        // The current player index is used directly as a child position, with no indexOfPlayer
        // mapping. Example: 2 attacks this turn plus amount 1 gives 3.
        int playerIndex = getCurrentPlayerIndex();
        ArmyState player = (ArmyState) getUnits().getChild(playerIndex);
        player.setAttacksThisTurn(player.getAttacksThisTurn() + amount);
    }

    public void applyActivators(MovableUnit ca, int x, int y) {
        // Moves every activator attached to the unit to (x, y), so the activators follow the unit
        // to its new cell.
        java.util.List beh = getCellActivators();
        int count = beh.size();
        for (int i = 0; i < count; i++) {
            Modifier orel = (Modifier) beh.get(i);
            if (orel.isAttachedTo(ca)) {
                orel.moveTo(x, y);
            }
        }
    }

    public void onCellPressed(GameObject unit, int option) {
    }

    public void onCellReleased(GameObject target, boolean cancel, int option) {
        // The cancel flag and option are not used here; the renderer moves the unit to the target.
        getRenderer().moveUnitTo(target);
    }

    public void onPlaceSet(UnitOrder action) { }

    /** Модификаторы*/
    protected void initModificators() {
        // The default mode is kept outside the list and returned by getActiveOrDefaultModificator
        // when no CombatController is active.
        defaultModificator = new CombatController(this);

        // List order decides which entry wins in removeModificatorsOfType when several share a
        // class.
        ArrayList lst = new ArrayList(Arrays.asList(new BaseAction[]{
                new ConfirmAction(this),
                new CaptureAbility(this),
                touchHandler,
                new BlockAction(this), //4
                new ForcedMarchAction(this),
                new TurboSkill(this),
                new CardOutAction(this),
                new LucyKissRule(this),
                new HyperDriveAction(this),
                new ArrowMode(this),
                new ShieldAction(this),
                new HealSkill(this),
                new BreakAction(this),
                new GuardSkill(this),
                new TeleportAction(this), //15
                new StrikeSkill(this),
                new ResetRule(this),
                new MoveAbility(this),
                new BuildAbility(this),
                new LauncherAbility(this), //20
                new AssaultAction(this),
                new NuclearBombAction(this),
                new RaidAbility(this),
                new DropBombAction(this),
                new ScanAction(this),
                new ChainShotRule(this),
                new BlastAction(this),
                new BombAction(this),
                new ScoutAbility(this),
                new StrikeAction(this),
                new BombAbility(this),
                new CannonAbility(this),
                new MoveAttackAction(this),
                new BombRule(this), //34
                new TrapSkill(this),
                new BombSkill(this),
        }));
        modificators = lst;
        // No mode is active after setup; resetModificator switches to the default.
        clearModificator();
    }


    public void incrementCounter() {
        counter++;
    }

    /** Активаторы ячейки*/
    protected void initActivators() {
        Log.i("Strategium", "Preparing CellActivated Modificators");

        // Clearing first means a repeated call does not stack another CellActivatedModifier.
        cellActivators.clear();
        addActivator(new CellActivatedModifier(this));
    }

    /**
     * Метод для отображения радиационного заражения
     */
    public void markRadiation(int column_, int row_, int radius) {

        MapOverlay oState = getGameState();

        // An existing radiation stroke at the cell is reused. A new one is made only when there is
        // none and the cell's terrain code is not 10.
        Hazard stroke = oState.findStroke(column_, row_, Hazard.HazardKind.Radiation);
        if (stroke == null && getMapData().terrainAt(column_, row_) != 10) {

            stroke = new Hazard();
            // Column, row and radius are stored as bytes, so values must fit in -128..127.
            stroke.column = (byte)column_;
            stroke.row = (byte)row_;
            stroke.kind = Hazard.HazardKind.Radiation;

            oState.strokes.add(stroke);

            // The marker variant is the Radiation kind's ordinal.
            getRenderer().getSiteMarkerLayer().createUnit(column_, row_, Hazard.HazardKind.Radiation.ordinal());
        }

        if (stroke != null) {
            // The radius only grows. With an existing radius of 3, a request of 2 keeps 3 and a
            // request of 5 sets 5. No stroke is touched when none existed and the terrain code is
            // 10.
            stroke.radius = (byte)Math.max(stroke.radius, radius);
        }

    }

    /** Тайл изменился, обновить*/
    public void onTileChanged(int x, int y) {
        // Each overlay layer gets onTap for the cell; either may be absent before initLayers.
        if (shotLayer != null) {
            shotLayer.onTap(x, y);
        }

        if (patternLayer != null) {
            patternLayer.onTap(x, y);
        }
    }


    /** Конец хода*/
    public void onTurnEnd() { }

    /** Применение активаторов к армии*/
    protected void applyUnit(ArmyState army, boolean instant) {
        // A null unit filter means every matching activator applies to every unit of the army.
        applyToUnit(army, instant, null);
    }

    /** Удаление зон заданного типа на клетке*/
    public void removeHazards(int column, int row, Hazard.HazardKind kind) {
        MapOverlay oState = getGameState();
        // After a removal, i and count both step back, so the element that shifted into slot i is
        // checked too. Every matching stroke on the cell goes, and the marker layer is refreshed
        // even when none matched.
        int count = oState.strokes.size();
        for (int i = 0; i < count; i++) {
            Hazard stroke = (Hazard) oState.strokes.get(i);
            if (stroke.column == column && stroke.row == row && stroke.kind == kind) {
                oState.strokes.remove(i);
                i--;
                count--;
            }
        }
        getRenderer().getSiteMarkerLayer().onTap(column, row);
    }

    /** Добавить активатор ячейки*/
    @Override
    public void addActivator(Modifier modifier) {
        cellActivators.add(modifier);
    }

    /** Считаем эффекты*/
    protected void applyToUnit(final ArmyState army, final boolean instant, MovableUnit ca) {
        int count = army.objectCount();
        for (int i = 0; i < count; i++) {
            MovableUnit ca_1 = (MovableUnit) army.getObjectAt(i);
            notifyActivators(ca_1, instant, ca);

        }
    }

    /** Удаление радиации*/
    public void removeRadiation(Hazard stroke) {
        // Any exception is printed and swallowed, so the caller continues. The stroke is removed
        // as an object, not matched by cell and kind as in removeHazards.
        try {
            MapOverlay oState = getGameState();

            ArrayList strokes = oState.strokes;

            strokes.remove(stroke);

            getRenderer().getSiteMarkerLayer().onTap(stroke.column, stroke.row);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Применить активаторы к юниту; если задан movTarget, то только привязанные к нему
     */
    public void notifyActivators(MovableUnit unit, final boolean instant, MovableUnit movTarget) {
        // For each activator that applies to the unit's state, apply runs when movTarget is null
        // or when the activator is attached to movTarget.
        int count = cellActivators.size();
        for (int i = 0; i < count; i++) {
            Modifier orel = (Modifier) cellActivators.get(i);
            if (orel.appliesTo(unit.state)) {
                if (movTarget == null || (orel.isAttachedTo(movTarget) || movTarget == null)) {
                    orel.apply(unit, instant);
                }
            }
        }
    }

    public void removeCell(MovableUnit unit) {
        // Both flags are true, so the removal plays the death animation.
        destroyCell(unit, true, true);
    }

    /*** Ячейка на конкретной координате*/
    @Override
    public MovableUnit getCellAt(int column, int row) {
        // Armies are searched in group order and the search stops at the first hit; null means no
        // unit is on the cell. A renderer must exist, since the group is used without a check.
        MovableUnit result = null;
        LayerGroup units = getUnits();
        int count = units.size();
        int i = 0;
        while (i < count && result == null) {
            result = (MovableUnit) ((ArmyState) units.getChild(i)).hitTestUnit(column, row, null);
            i++;
        }
        return result;
    }

    /** Доступно ли поле*/
    public boolean isMovePending() {
        return false;
    }

    /** Расстрел*/
    public void destroyCell(final MovableUnit unit, boolean updateHealth, boolean instant) {
        // The unit leaves its army first, then the health and terrain-text layers are refreshed at
        // its cell.
        getUnits().removeUnit(unit);

        GameRenderer renderer = getRenderer();
        renderer.getHealthDrawer().onTap(unit.column, unit.row);
        renderer.getTerrainText().onTap(unit.column, unit.row);

        // The instant path runs animateCell with mana 0: a 1000 ms animation from 0 to 12.
        if (instant) {
            animateCell(unit, 0);
        }

        int i=0;

        int count = cellActivators.size();
        // The i-- before the i++ keeps the index on the element that shifted down. Every activator
        // attached to the unit is dropped, so none can act for it later.
        while (i< count) {
            Modifier activator = (Modifier) cellActivators.get(i);
            if (activator.isAttachedTo(unit)) {
                cellActivators.remove(i);
                i--;
                count--;
            }
            i++;
        }

        // removeUnit dereferences the map cell without a check, so it is called only when one
        // exists at the unit's position. It shows the label again and clears the owner mark.
        if (findCellAt(unit.getColumn(), unit.getRow())!=null) {
            removeUnit(unit.getColumn(), unit.getRow());
        }
    }

    @Override
    public void onCellDestroyed(MovableUnit unit, boolean instant) {
        // No target filter: every activator that applies to the unit's state runs.
        notifyActivators(unit, instant, null);
    }

    /** Нет модификатора*/
    public void clearModificator() {
        // Clears the current mode's animation before the reference is dropped.
        if (activeModificator != null) {
            activeModificator.clearAnimation();
        }
        activeModificator = null;
    }

    public void spawnUnit(byte column, byte row) {
        // The renderer's selection army is reset before one unit is created at the cell with
        // getBaseValue.
        ArmyState army = getRenderer().getSelection();
        army.reset();
        army.createUnit(column,  row, getBaseValue());
    }

    public void clearLayers() {
        if (shotLayer != null)
            shotLayer.reset();
        if (patternLayer != null)
            patternLayer.reset();
    }
    public void removeModificatorsOfType(Class type) {
        // Matches the exact runtime class, not subclasses. Each match goes through setModificator,
        // so the last matching list entry ends up active; with no match the active mode stays
        // unchanged.
        int count = modificators.size();
        int i = 0;
        while (i < count) {

            BaseAction modificator = (BaseAction) modificators.get(i);
            Class u = type;
            if (modificator.getClass() == u) {
                setModificator(modificator);
            }
            i++;
        }

    }
    public void onBegin() {

    }

    public void setModificator(BaseAction modificator) {
        // Null clears the current mode's animation. Switching to a different mode resets the old
        // one first; choosing the same mode again resets nothing.
        if (modificator == null) {
            clearModificator();
        } else {
            if (activeModificator != null && activeModificator != modificator) {
                activeModificator.reset();
            }
        }
        activeModificator = modificator;
    }


    public void endTurn() {
        // The view settings are saved when the turn ends.
        getRenderer().saveViewSettings();
    }


    protected void setCursor(ListStepper cursor_) {
        this.cursor = cursor_;
    }

    @Override
    public void hit(MovableUnit unit, int sdHit, MovableUnit sourceUnit) {
        // Same as damage with instant false, so a killed unit is removed without the death
        // animation.
        damage(unit, sdHit, sourceUnit, false);
    }

    /**
     * Сброс счетчика
     */
    protected void resetCounter() {
        counter = 0;
    }

    public void setOverride(int override_) {
        override = override_;
    }

    protected void resetUnits() {
        LayerGroup units = getUnits();
        // Clears pending actions of every army; does nothing while there is no renderer.
        if (units != null) {
            for (int i = 0; i < units.size(); i++) {
                ArmyState pl = (ArmyState) units.getChild(i);
                pl.clearActions();
            }
        }
    }

    protected void setCounterValue(int counter_) {
        counter = counter_;
    }

    @Override
    public float getScale() {
        // The scale is the first element of the view matrix.
        return getRenderer().getViewMatrix()[0];
    }

    public void clearSelection() {
        // Clears the selection and tells the listener with a null unit.
        selectUnit(null);
        notifyListener(null);
    }

    public void setEnabled(boolean enabled_) {
        enabled = enabled_;
    }

    public void beginTurn() {
        refreshTurn(true);
    }

    public void selectUnit(MovableUnit ca) {
        selectedCell = ca;
        // The base getTurnTimer returns null, so the button is enabled only when a subclass
        // provides one.
        ChoiceMenu button = getTurnTimer();
        if (button!=null) {
            button.setEnabled(true);
        }
    }

    public void setClickListener(Listener clickListener_) {
        clickListener = clickListener_;
    }

    @Override
    public void onCellMoved(MovableUnit fromCell, MovableUnit toCell, int hitpoints, int value) {
        // The selection follows fromCell; hitpoints and value are not used here.
        selectedCell = fromCell;
    }


    public int[] computeReach(MovableUnit ca) {
        MapData base = getMapData();
        // The unit's position is narrowed to bytes and passed with the map size, the raw map data,
        // the unit and the uniform cost function. PathFinder builds the returned array.
        return PathFinder.findPath((byte) ca.getColumn(), (byte) ca.getRow(),
                base.width, base.height, base.mapData, ca, evaluator, null);
    }

    public void cancelModificator() {
        // Goes through setModificator, so the old mode is reset when it differs from the default.
        resetModificator(false);
    }

    public MapCell findCellAt(int column, int row) {
        // Linear scan of the state's shapes that returns the first label on the cell, or null when
        // there is none.
        MapCell labelResult = null;
        MapOverlay oState = getGameState();
        int count = oState.shapes.size();
        int j = 0;
        while (j < count) {

            MapCell label = (MapCell) oState.shapes.get(j);
            if (label.column == column && label.row == row) {
                labelResult = label;
                break;
            }
            j++;
        }

        return labelResult;
    }

    /** Сброс модификатора*/
    public void resetModificator(boolean instant) {
        // The non-instant path resets the old mode through setModificator. The instant path
        // assigns the default directly, without a reset or an animation clear.
        if (!instant) {
            setModificator(defaultModificator);
        } else {
            // Модификатор по умолчанию
            activeModificator = defaultModificator;
        }
    }

    public void onCellCancelled(MovableUnit unit) { }

    public void placeUnit(int column, int row) {
        // The turn is refreshed with sound before the placement order is built.
        beginTurn();
        UnitOrder evt = new UnitOrder();
        evt.targetX = (byte) column;
        evt.targetY = (byte) row;
        // The order carries the target cell and kind 5 and goes to onPlaceSet, which does nothing
        // in this class.
        evt.kind = 5;
        onPlaceSet(evt);
        MapCell label = findCellAt(column, row);
        // A map-cell label must exist at the cell, since it is hidden without a null check before
        // the renderer marks the owner.
        label.hide();
        getRenderer().markOwner(column, row);
    }

    public BaseAction getModificator() {
        return activeModificator;
    }

    public void removeUnit(int column, int row) {
        MapCell label = findCellAt(column, row);
        label.show();
        getRenderer().clearOwner(column, row);
    }

    public int getUnitValue(int column, int row) {
        MapCell label = findCellAt(column, row);
        // Returns -1 when there is no label, -2 for variant 100 or a variant outside the army
        // range, and otherwise the player id of the army at position variant. Example: variant 1
        // with two armies gives the second army's id.
        int result = -1;
        if (label != null) {
            if (label.variant == 100) {
                result = -2;
            } else if (label.variant >= 0 && label.variant < getUnits().size() ) {
                LayerGroup cursorLayer = getUnits();
                ArmyState player = (ArmyState) cursorLayer.getChild(label.variant);
                result = player.getPlayerId();
            } else {
                result = -2;
            }
        }
        return result;
    }

    /** Список активаторов*/
    protected List getCellActivators() {
        return cellActivators;
    }

    public CombatController getActiveOrDefaultModificator() {
        // instanceof is already false for null, so a null or non-combat mode falls back to the
        // default.
        if (activeModificator != null && activeModificator instanceof CombatController) {
            return (CombatController)activeModificator;
        } else {
            return defaultModificator;
        }
    }

    @Override
    public GameObject getCellAtPoint(float x1, float y1) {
        GameObject activeFigure = null;
        GameRenderer renderer = getRenderer();
        // Converts screen coordinates to map coordinates and hit-tests the map drawer, while
        // getSelectableCellAt hit-tests the unit group instead.
        PointF mapPoint = renderer.mapPoint(x1, y1);
        activeFigure = renderer.getMapDrawer().hitTest(mapPoint.x, mapPoint.y);
        return activeFigure;
    }

    public app.api.GameBoard getOverlayLayer() {
        return shotLayer;
    }

    /** Нанесение урона сущности*/
    @Override
    public void damage(MovableUnit unit, int dmg_, MovableUnit sourceUnit, boolean instant) {
        getRenderer().applyDamage(unit, dmg_, sourceUnit);

        UnitInstance state = unit.state;
        // Checks the health left after the renderer applied the damage; zero or less counts as a
        // kill.
        if (state.health <= 0) {
            // Activators get onKilled before destroyCell runs, while those attached to the unit
            // are still in the list; destroyCell removes them afterwards.
            activate(state);
            destroyCell(unit, true, instant);
        }
    }

    public ChoiceMenu getTurnTimer() {
        return null;
    }

    /**
     * Активация ячейки
     */
    @Override
    public void activate(UnitInstance state) {
        // Calls onKilled on every activator that applies to the state.
        int count = cellActivators.size();
        for (int i = 0; i < count; i++) {

            Modifier orel = (Modifier) cellActivators.get(i);
            if (orel.appliesTo(state)) {
                orel.onKilled(state);
            }
        }
    }

    /** Вес ячейки*/
    public int getCellWeight(UnitInstance state) {
            return state.getMaxHealth();
    }

    /** Начисление очков армиям атакующего и цели*/
    @Override
    public void transferUnits(MovableUnit attacker, MovableUnit target) {
        // Example: a target that costs 4 gives the attacker's army +4 energy and +1 attack range,
        // and the target's own army +4 money and +1 population.
        int points = target.state.getStats().cost;
        GameRenderer renderer = getRenderer();

        int playerA = -1;
        if (attacker != null) {
            // With no attacker, the index stays -1 and only the target's army is updated.
            playerA = renderer.indexOfPlayer(attacker.state.owner);
        }
        int playerB = renderer.indexOfPlayer(target.state.owner);

        LayerGroup units = getUnits();
        ArmyState current = (attacker!=null) ? (ArmyState) units.getChild(playerA) : null;
        ArmyState source = (ArmyState) units.getChild(playerB);
        if (current!=null) {
            current.setEnergy(current.getEnergy() + points);
            current.setAttackRange(current.getAttackRange() + 1);
        }
        source.setMoney(source.getMoney() + points);
        source.setPopulation(source.getPopulation() + 1);
    }

    public UnitOrder getPendingEvent() {
        return null;
    }

    @Override
    public MovableUnit getSelectableCellAt(float x_, float y_) {
        PointF mapPoint = getRenderer().mapPoint(x_, y_);
        // The map point is hit-tested against the unit group, and the result is cast to
        // MovableUnit.
        MovableUnit result = (MovableUnit) getUnits().hitTest(mapPoint.x, mapPoint.y);
        return result;
    }

    public int getEffectivePlayer() {
        // Example: override 0 returns the player index, while override 3 returns 3.
        return override == 0 ? getPlayer() : override;
    }

    public ListStepper getCursor() {
        return cursor;
    }

    public static boolean sameValue(int arg1, int arg2) {
        return arg1 == arg2;
    }

    public abstract GameRenderer getRenderer();

    public abstract MapData getMapData();

    /**
     * Clears the cell highlights (selection marks, targets) without changing the selected unit,
     * unlike clearSelection.
     */
    public abstract void clearHighlights();

    @Override
    public MainActivity getActivity() {
        return activity;
    }

    public UpdateQueue getUpdateQueue() {
        return pendingActions;
    }

    /**
     * Runs after an ability-bar action: the bar is rebuilt for the new state on the next frame.
     */
    public void endAction() {
        // Enables the ability bar when one exists, then asks for a redraw.
        ChoiceMenu bar = getTurnTimer();
        if (bar != null) {
            bar.setEnabled(true);
        }
        requestRedraw();
    }

    /**
     * The unit is about to leave its cell: the pattern and shot marks drawn at that cell go, and
     * updatePatternLayers draws them again at the new cell.
     */
    @Override
    public void beginMove(UnitInstance state) {
        onTileChanged(state.column, state.row);
    }

    /**
     * Moves the selected unit to the target cell. The renderer moves the unit with its health,
     * level and bonus labels. Recording the order is left to the boards that keep the move
     * history (record, type).
     */
    public void moveSelectedTo(GameObject target, boolean record, int type) {
        if (selectedCell == null || target == null) {
            return;
        }
        getRenderer().moveUnitTo(target);
    }

    /**
     * A Marine moves onto the cell of a carrier of its army. The move is recorded like any other;
     * the caller then takes the unit off the board into the carrier's cargo.
     */
    public void boardAt(GameObject target, int type) {
        // Without a selected unit the flag is not set, and moveSelectedTo then returns early.
        MovableUnit unit = getSelectedUnit();
        if (unit != null) {
            unit.state.boarding = true;
        }
        moveSelectedTo(target, true, type);
    }



}
