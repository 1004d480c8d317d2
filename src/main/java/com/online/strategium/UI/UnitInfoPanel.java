/*
 * Runs the match HUD: the status bars with player names, each army's attack range and energy, the
 * balance, the turn counters and the timer, and a scrolling panel that describes the selected unit
 * or map tile. The constructor wires everything once. It loads fonts, hooks the scroll-hint and
 * panel-toggle listeners, registers listeners on both ArmyState objects so their values flow into
 * text views, and ends by showing an empty selection. showSelection is the main entry point: for a
 * unit it fills the header, the stat rows, the detail panel and the cargo and effect rows, and
 * otherwise it shows the tile's terrain or an empty panel. Views are found by id through the
 * host's activity and cached lazily in fields. Updates that may arrive off the UI thread are
 * posted with runOnUiThread.
 */
package com.online.strategium.UI;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.online.strategium.MainActivity;

import java.util.ArrayList;

import app.api.ArmyState;
import app.api.AttrIds;
import app.api.CombatUtil;
import app.api.DrawableIds;
import app.api.GameObject;
import app.api.GameRenderer;
import app.api.GameScreen;
import app.api.Hazard;
import app.api.LayerGroup;
import app.api.Listener;
import app.api.MovableUnit;
import app.api.PointMapper;
import app.api.StringIds;
import app.api.UnitInstance;
import app.api.UnitStats;
import app.api.UnitStats2;
import app.api.ViewIds;

import app.screens.GameBoard;

import app.ui.ChoiceMenu;
import app.ui.DialogUtils;

public class UnitInfoPanel extends BaseScreen {
	private final Typeface lightFont;
	private final Typeface boldFont;
	private final Typeface mediumFont;
    /**
     * Horizontal scroller holding the unit description; its start, end and layout events drive the
     * visibility of scrollHint.
     */
    private final HorScrollViewWithEnd scrollView;
    private final ImageView scrollHint;

	/**
	 * The order of the steps matters: the fonts are assigned first because later steps read them,
	 * initTimer must run before setTurn or setTimer can use timerView, and showSelection(null) at
	 * the end puts the panel into its empty or terrain state.
	 */
	public UnitInfoPanel(final Activity activity, GameScreen host,
			GameRenderer gameRenderer, PointMapper mapper) {
		super(activity, host, gameRenderer, mapper);
        Display display = this.getActivity().getWindowManager()
				.getDefaultDisplay();
		mediumFont = Typeface.createFromAsset(activity.getAssets(),
				"fonts/PFDinTextCondPro-Medium.ttf");
		MainActivity mainActivity = (MainActivity) activity;
		boldFont = mainActivity.getBoldCondensedTypeface();
		lightFont = mainActivity.getCondensedTypeface();

        scrollView = (HorScrollViewWithEnd) activity.findViewById(ViewIds.infoScrollView);

        scrollHint = (ImageView) activity.findViewById(ViewIds.scrollHintImage);

        // When scrolling begins, the hint switches to its scrolling drawable and is forced
        // visible, even if an earlier end event had hidden it.
        scrollView.setOnStartScrollListener(new HorScrollViewWithEnd.OnScrollStartListener() {
            @Override
            public void onScrollStart() {
                scrollHint.setBackgroundResource(DrawableIds.scrollHintScrolling);
                scrollHint.setVisibility(View.VISIBLE);
            }
        });

        // The hint goes back to the idle drawable on every stop, but it is hidden only when the
        // scroller reports it is at the end, so a stop halfway leaves it showing.
        scrollView.setOnEndScrollListener(new HorScrollViewWithEnd.OnScrollEndListener() {
            @Override
            public void onScrollEnd() {
                scrollHint.setBackgroundResource(DrawableIds.scrollHintIdle);
                if(scrollView.isAtEnd())
                    scrollHint.setVisibility(View.GONE);
            }
        });

        // A layout pass runs after showSelection swaps content, so this listener resyncs the hint
        // with whether the new content can still scroll.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener((new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
               scrollHint.setVisibility(scrollView.isAtEnd() ? View.GONE : View.VISIBLE);
            }
        }));

		// The display argument is passed through; the timer setup itself only needs the activity
		// for assets and the view lookup.
		initTimer(activity, display);

		setupTextFonts();
        bindPlayerTextListeners();

        setupBackButtons();

        final View toggleButton = activity.findViewById(ViewIds.bottomPanelToggle);
        // The tag records the bottom panel's state: false means it rests at translation 0, and
        // each finished slide flips it.
        toggleButton.setTag(false);

        final View panel = activity.findViewById(ViewIds.bottomPanel);

        final View.OnClickListener expandButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View buttonView) {
                boolean expanded = (Boolean) buttonView.getTag();
                // The slide distance is the content height less 1dp, floored and negated. For
                // example, with a content height of 200 px and 1dp equal to 3 px, floor(197) gives
                // a translation of -197.
                float translation = -(float) Math.floor(activity.findViewById(ViewIds.bottomPanelContent)
                        .getHeight() - ChoiceMenu.dpToPixels(getActivity(), 1.0f));

                ObjectAnimator animator;
                // When the tag is true the panel slides from the offset back to 0; otherwise it
                // slides from 0 to the offset.
                if (expanded)
                    animator = ObjectAnimator.ofFloat(panel, "translationY", translation, 0.0f);
                else
                    animator = ObjectAnimator.ofFloat(panel, "translationY", 0.0f, translation);

                animator.start();
                // bringToFront is called in every callback so the panel stays drawn above its
                // siblings while it moves and after it stops.
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator arg0) {
                        panel.bringToFront();
                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        // The toggle drawable and the tag change only when the animation ends, so
                        // both describe the state the panel has actually reached.
                        buttonView.setBackgroundResource((expanded ? DrawableIds.panelToggleClosed : DrawableIds.panelToggleOpen));
                        panel.bringToFront();
                        buttonView.setTag(!expanded);
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {
                        panel.bringToFront();
                    }

                    @Override
                    public void onAnimationStart(Animator arg0) {
                        panel.bringToFront();
                    }
                });
            }
        };
        toggleButton.setOnClickListener(expandButtonListener);

        // Fonts and colours are set on the UI thread. Player label colours come from playerColors,
        // with index 0 for the first army and index 1 for the second.
        activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((TextView) activity.findViewById(ViewIds.turnCaption))
						.setTypeface(lightFont);
				((TextView) activity.findViewById(ViewIds.turnValue))
						.setTypeface(boldFont);
				TextView player0Label = (TextView) activity
						.findViewById(ViewIds.player0Name);
				player0Label.setTypeface(boldFont);
				player0Label.setTextColor(playerColors[0]);
				TextView player1Label = (TextView) activity
						.findViewById(ViewIds.player1Name);
				player1Label.setTypeface(boldFont);
				player1Label.setTextColor(playerColors[1]);
				((TextView) activity.findViewById(ViewIds.army0AttackRange))
						.setTypeface(boldFont);
				((TextView) activity.findViewById(ViewIds.army0Energy))
						.setTypeface(lightFont);
				((TextView) activity.findViewById(ViewIds.army1AttackRange))
						.setTypeface(boldFont);
				((TextView) activity.findViewById(ViewIds.army1Energy))
						.setTypeface(lightFont);
				((TextView) activity.findViewById(ViewIds.attackRangeCaption))
						.setTypeface(lightFont);
				((TextView) activity.findViewById(ViewIds.energyCaption))
						.setTypeface(lightFont);
				((TextView) activity.findViewById(ViewIds.balanceValue))
						.setTypeface(boldFont);
                ((TextView) activity.findViewById(ViewIds.matchName))
						.setTypeface(boldFont);
                ((TextView) activity.findViewById(ViewIds.turnCounterCaption))
						.setTypeface(lightFont);
                ((TextView) activity.findViewById(ViewIds.turnCounterValue))
						.setTypeface(boldFont);
			}
		});
        // setupToggleButton and refreshLabels need the fonts and views that the earlier steps
        // prepared.
        setupToggleButton();
		refreshLabels();
		showSelection(null);
	}

    /**
     * The back and close buttons do the same thing: both go through the activity's back handling,
     * as the system back key would.
     */
    private void setupBackButtons() {
        Activity activity = getHost().getActivity();

        activity.findViewById(ViewIds.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getHost().getActivity().onBackPressed();
            }
        });

        activity.findViewById(ViewIds.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getHost().getActivity().onBackPressed();
            }
        });
    }

	/**
	 * The host's unit group must hold an ArmyState at child 0 and at child 1. Each army's
	 * attack-range and energy listeners write into that army's own pair of views.
	 */
	private void bindPlayerTextListeners() {
        LayerGroup armies = getHost().getUnits();

        ArmyState army0 = (ArmyState) armies.getChild(0);
        ArmyState army1 = (ArmyState) armies.getChild(1);

        army0.setAttackRangeListener(new Listener() {
            @Override
            public void onEvent(Object source, Object value) {
                // The event value is cast to Integer, so any other type reported here throws
                // ClassCastException.
                handleValue(source, (Integer) value);
            }

            public void handleValue(Object source, Integer value) {
               // setTextFromInt posts the write to the UI thread, so an army may report from any
               // thread.
               setTextFromInt(ViewIds.army0AttackRange, value);
            }
        });

        army0.setEnergyListener(new Listener() {
            @Override
            public void onEvent(Object source, Object value) {
                handleValue(source, (Integer)value);
            }

            public void handleValue(Object source, Integer value) {
                setTextFromInt(ViewIds.army0Energy, value);
            }
        });

        // The notify calls come only after both listeners of the army are set, so anything they
        // report reaches the new listeners.
        army0.notifyAttackRangeChanged();
        army0.notifyEnergyChanged();

        army1.setAttackRangeListener(new Listener(){

            @Override
            public void onEvent(Object source, Object value) {
                handleValue(source, (Integer) value);
            }

            public void handleValue(Object source, Integer value) {
                setTextFromInt(ViewIds.army1AttackRange, value);
            }
        });

        army1.setEnergyListener(new Listener() {
            @Override
            public void onEvent(Object source, Object value) {
                handleValue(source, (Integer) value);
            }

            public void handleValue(Object source, Integer value) {
                setTextFromInt(ViewIds.army1Energy, value);
            }
        });

        army1.notifyAttackRangeChanged();
        army1.notifyEnergyChanged();
	}

    /**
     * Builds the attack-modifier line from the unit's active skills: the sum, then each term. For
     * terms 2, -1 and 3, text becomes "+2-1+3", add becomes 4, and the result is "4 = +2-1+3".
     */
    public static void setDamageText(GameBoard gameBoard, MovableUnit movableUnit, TextView view)
    {
        // The army that supplies the skills is looked up from the unit's owner index.
        ArmyState army = gameBoard.getUnitByIndex(movableUnit.state.owner);
        ArrayList<UnitStats2> modifiers = CombatUtil.getActiveSkills(movableUnit.state, army);
        int add = 0;
        String text = "";
        int len = modifiers.size();
        for(int i = 0; i < len; ++i)
        {
            int n = modifiers.get(i).getAttack(movableUnit.state);
            add += n;
            // Non-negative terms get an explicit "+", including "+0". Negative terms already carry
            // "-" from Integer.toString.
            text += (n < 0 ? "" : "+") + Integer.toString(n);
        }

        // With no active skills the text stays empty, so no "0 =" prefix appears.
        text = (text.length() > 0 ? Integer.toString(add) + " = " + text : text);
        view.setText(text);
    }

	/**
	 * Every id passed here must resolve to a TextView in the current layout; each one gets
	 * lightFont.
	 */
	private void applyTypefaces(int... ids) {
		for (int i = 0; i < ids.length; i++) {
			TextView view = (TextView) findView(ids[i]);
			view.setTypeface(lightFont);
		}
	}

	/**
	 * The balance, names and title are refreshed in one posted task, because those update methods
	 * touch views directly.
	 */
	private void refreshLabels() {
		getHost().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateBalance();
				updateNames();
				updateTitle();
			}
		});
	}

    /**
     * Works like setDamageText but sums each skill's getRange value, and a positive total gets a
     * leading "+". Terms 3 and 1 give "+4 = +3+1", and a single term of -2 gives "-2 = -2".
     */
    public static void setDefenseText(GameBoard gameBoard, MovableUnit movableUnit, TextView view)
    {
        ArmyState army = gameBoard.getUnitByIndex(movableUnit.state.owner);
        ArrayList<UnitStats2> modifiers = CombatUtil.getActiveSkills(movableUnit.state, army);
        int add = 0;
        String text = "";
        int len = modifiers.size();
        for(int i = 0; i < len; ++i)
        {
            int n = modifiers.get(i).getRange(movableUnit.state);
            add += n;
            text += (n < 0 ? "" : "+") + Integer.toString(n);
        }

        text = (text.length() > 0 ? Integer.toString(add) + " = " + text : text);
        // This runs after the "sum = terms" text is built, so the "+" sits before the sum, never
        // inside the list of terms.
        text = (add > 0 ? "+" + text : text);
        view.setText(text);
    }

	private void setupToggleButton() {
		final MainActivity activity = getHost().getActivity();
		final View v = activity.findViewById(ViewIds.sidePanelToggle);
		// The tag is passed as the open flag. It starts false, so the first click slides the side
		// panels out and hides them, and the tag becomes true so that the next click opens them.
		v.setTag(false);

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean expanded = (Boolean) view.getTag();
				toggleSidePanels(view, activity, expanded);
			}
		});
	}

    /**
     * Both panels move in the same direction: the side panel along X by its width, the lower panel
     * along Y by its height. Only the side animation updates the toggle view when it ends.
     */
    private void toggleSidePanels(final View toggleView, final MainActivity activity, final boolean open) {
        animatePanel(ViewIds.sidePanel, activity, open,
                new int[] {ViewIds.leftPanel, ViewIds.rightPanel, ViewIds.menuPanel},
                "translationX", new DimensionGetter() {
                    @Override
                    public float measure(View view) {
                        return view.getWidth();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        // The drawable and the flipped tag are applied at the end of the
                        // animation, so the next click reads the state the panels have reached.
                        toggleView.setBackgroundResource((open ? DrawableIds.sidePanelToggleOpen : DrawableIds.sidePanelToggleClosed));
                        toggleView.setTag(!open);
                    }
                });

        animatePanel(ViewIds.lowerPanel, activity, open,
                new int[] {ViewIds.leftPanel, ViewIds.menuPanel},
                "translationY", new DimensionGetter() {
                    @Override
                    public float measure(View view) {
                        return view.getHeight();
                    }
                },
                null);
    }

    /**
     * Lets animatePanel take either width or height as the slide distance.
     */
    private interface DimensionGetter {
        float measure(View panel);
    }

    /**
     * Opening makes the panel visible first, then slides it from the offset to 0. Closing slides
     * it from 0 to the offset and makes it invisible at the end. For example, a 300 px wide panel
     * with 1dp equal to 2 px slides 298 px.
     */
    private void animatePanel (int panelId, final MainActivity activity,
                               final boolean open, int[] toFront, String translationProp,
                               final DimensionGetter getter, final Runnable onEnd) {
        final View panel = activity.findViewById(panelId);

        if(open)
            panel.setVisibility(View.VISIBLE);

        // The panel is measured before it moves, so the distance comes from its laid-out width or
        // height.
        float size = (float) Math.floor(getter.measure(panel) - ChoiceMenu.dpToPixels(getActivity(), 1.0f));

        bringPanelsToFront(activity, toFront);

        ObjectAnimator animator;
        if (open)
            animator = ObjectAnimator.ofFloat(panel, translationProp, size, 0.0f);
        else
            animator = ObjectAnimator.ofFloat(panel, translationProp, 0.0f, size);

        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // The optional callback runs before a closing panel is hidden.
                if (onEnd != null)
                    onEnd.run();
                if(!open)
                    panel.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationStart(Animator arg0) {
            }
        });
    }

	/**
	 * A null unit clears the modifiers text; otherwise the text is the skill-attack breakdown
	 * built by setDamageText.
	 */
	private int updateDamageView(MovableUnit movableUnit, int update) {
		TextView view = getModifiersView();
		if (movableUnit == null)
			view.setText(null);
		else {
			setDamageText(getHost(), movableUnit, view);
		}
		return 0;
	}

    /**
     * The left panel is raised, then the right panel. Invalidating the root view asks for a redraw
     * with the new order.
     */
    private void bringPanelsToFront(MainActivity activity, int[] ids)
    {
        View left = activity.findViewById(ViewIds.leftPanel);
        left.bringToFront();
        left.invalidate();

        View right = activity.findViewById(ViewIds.rightPanel);
        right.bringToFront();
        right.invalidate();

        right.getRootView().invalidate();
    }

    /**
     * The detail panel is shown only when a unit is given; the level and weight text are refreshed
     * either way.
     */
    private void updateDetails(MovableUnit movableUnit) {
        getDetailPanel().setVisibility(movableUnit != null ? View.VISIBLE : View.GONE);
        updateLevel(movableUnit);
        updateWeight(movableUnit);
    }

    /**
     * There are three cases. A positive level shows the number under the experience caption. A
     * level of 0 shows the no-experience caption and value. Any other level, and a positive level
     * for the excluded race and type pair, writes an empty value and leaves the caption unchanged.
     */
    private void updateLevel(MovableUnit movableUnit)
    {
        TextView view = getRangeView();

        if(movableUnit == null)
            view.setText(null);
        else
        {
            String s = "";
            UnitInstance state = movableUnit.state;

            int level = state.getEffects();

            if(level > 0 && !(state.race == 2 && state.type == 17))
            {
                s = Integer.toString(level);
                getLevelLabelView().setText(StringIds.experienceLabel);
            }

            else if (level == 0)
            {
                //no experience
                getLevelLabelView().setText(StringIds.noExperienceLabel);
                s = getHost().getActivity().getString(StringIds.noExperienceValue);
            }

            view.setText(s);
            view.setTypeface(lightFont);
        }

    }

    /**
     * Fills the bonus view with the range-modifier breakdown from setDefenseText, or clears it
     * when there is no unit.
     */
    private int updateDefenseView(MovableUnit movableUnit, int update) {
        TextView textView = getBonusView();

        if (movableUnit == null)
            textView.setText(null);
        else {
            setDefenseText(getHost(), movableUnit, textView);
            textView.setTypeface(lightFont);
        }
        return 0;
    }

    /**
     * The dimensions view shows the minimum and maximum range from getRangeText.
     */
    private int updateDimensions(MovableUnit movableUnit, int update)
    {
        TextView view = getDimensionsView();
        if(movableUnit == null)
            view.setText(null);
        else
        {
            view.setText(getRangeText(movableUnit));
            view.setTypeface(lightFont);
        }

        return 0;
    }

    /**
     * The effect row is shown only when a unit has a non-zero rank. Its value text comes from
     * getEffectDescription, and its caption is the bonus or penalty label chosen from the rank's
     * sign.
     */
    private int updateEffects(MovableUnit movableUnit, int update)
    {
        TextView view = getEffectView();
        TextView label = getEffectValueView();
        View row = getEffectRow();
        if(movableUnit == null || movableUnit.state.rank == 0)
        {
            view.setText(null);
            row.setVisibility(View.GONE);
        }
        else
        {
            view.setText(getEffectDescription(getHost().getActivity(), movableUnit));
            view.setTextColor(0xFF9FD939);
            view.setTypeface(lightFont);

            row.setVisibility(View.VISIBLE);
            label.setText(getEffectLabel(getHost().getActivity(), movableUnit));
            label.setTypeface(lightFont);
        }
        return 0;
    }

    /**
     * The cargo row is shown only for units whose stats have the flying flag set. The count is the
     * sub-unit list's size, or 0 when hasSubUnits is false.
     */
    private int updateCount(MovableUnit movableUnit, int update)
    {
        TextView view = getCargoCountView();
        View row = getCountRow();
        if(movableUnit == null || !movableUnit.state.getStats().flying)
        {
            row.setVisibility(View.GONE);
            view.setText("");
        }
        else
        {
            view.setText(Integer.toString(movableUnit.state.hasSubUnits() ? movableUnit.state.subUnits.size() : 0));
            view.setTextColor(0xFF9FD939);
            view.setTypeface(lightFont);
            row.setVisibility(View.VISIBLE);
        }

        return 0;
    }

    /**
     * Clears the weight view for null; otherwise it shows getWeightText, which can itself be
     * empty.
     */
    private void updateWeight(MovableUnit movableUnit)
    {
        TextView view = getWeightView();
        if(movableUnit == null)
            view.setText(null);
        else
        {
            view.setText(getWeightText(movableUnit));
            view.setTypeface(lightFont);
        }
    }

	/**
	 * Draws nothing, because everything this panel shows goes through Android views.
	 */
	@Override
	public void drawTransformed(float[] matrix_world2,
			float[] matrix_world2_refl) {
	}

	/**
	 * This getter and the ones below each look their view up once and cache it. A failed lookup
	 * leaves the field null, so the next call tries again.
	 */
	public View getStatRow() {
		if (statRow == null) {
			statRow = findView(ViewIds.statRow);
		}
		return statRow;
	}
	
	public TextView getPlayerNameView() {
		if (playerNameView == null)
			playerNameView = (TextView) findView(ViewIds.ownerNameText);
		return playerNameView;
	}

    /**
     * The unit's owner is mapped to a player index by the renderer, and that index selects both
     * the army child and the colour in playerColors, so it must be 0 or 1.
     */
    private int updatePlayer(MovableUnit movableUnit)
    {
        TextView view = getHeaderView();
        TextView textView = getPlayerNameView();
        if (movableUnit == null) {
            view.setText(null);
            textView.setText(null);
        } else {
            UnitStats stats = movableUnit.state.getStats();
            GameScreen host = getHost();
            int player = host.getRenderer().indexOfPlayer(movableUnit.state.owner);
            ArmyState army = (ArmyState) host.getUnits().getChild(player);

            view.setText(DialogUtils.getUnitName(getActivity(), stats));
            view.setTypeface(boldFont);

            textView.setText(army.getLabel());
            textView.setTextColor(playerColors[player]);
            textView.setTypeface(boldFont);

        }
        return 0;
    }

    /**
     * The terrain value returned for the tile's column and row is an index into the terrainNames
     * string array, so it must be within that array's range.
     */
    private void updateTerrain(GameObject tile) {
        GameScreen host = getHost();
        TextView view = getTerrainView();
        String[] list = host.getActivity().getResources().getStringArray(AttrIds.terrainNames);
        int primaryType = host.getMapData().terrainAt(tile.column, tile.row);
        view.setText(list[primaryType]);

        TextView radView = getRadiationView();
        // A radiation hazard at the tile adds a "+ " line formatted with its radius; with no
        // hazard, findStroke returns null and the line is cleared.
        Hazard hazard = host.getGameState().findStroke(tile.column, tile.row, Hazard.HazardKind.Radiation);
        radView.setText(hazard != null ? "+ " + host.getActivity().getString(StringIds.radiationFormat, hazard.radius) : "");
    }

    /**
     * Shows the effects value and the experience divided by 100. Effects 2 with experience 350
     * gives "2 / 3.5". When both are 0 the text is empty.
     */
    public static String getWeightText(MovableUnit movableUnit)
    {
        int eff = movableUnit.state.getEffects();
        String s = "";
        if(eff != 0 || movableUnit.state.experience != 0)
            s = Integer.toString(eff) + " / " +
                    (float)movableUnit.state.experience / 100;

        return s;
    }

    /**
     * A null array shows five zeros. Otherwise every entry except the last is joined with "/", so
     * {1,2,3,4,5} gives "1/2/3/4", and an array of length 0 or 1 gives "".
     */
    public static String getBytesText(MovableUnit movableUnit)
    {
        String s = "";
        byte[] b = movableUnit.state.getStats().reloadTime;
        if(b == null)
            s += "0/0/0/0/0";
        else
        {
            // the last entry is not shown
            int len = b.length - 1;
            for(int i = 0; i < len; ++i)
            {
                if(i != 0)
                    s+= "/";
                // Bytes are signed, so a stored value above 127 prints as a negative number.
                s += (int)b[i];
            }
        }

        return s;
    }

    /**
     * The write is posted to the UI thread. The Integer must not be null, because toString is
     * called on it inside the posted task.
     */
    private void setTextFromInt(final int id, final Integer integer)
    {
        final MainActivity activity = getHost().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView) activity.findViewById(id)).setText((integer).toString());
            }
        });
    }

	/**
	 * Fills the stats view with getStatsText, or clears it when there is no unit.
	 */
	private int updateStats(MovableUnit movableUnit, int update) {
		
		TextView view = getStatsView();
		if (movableUnit == null) {
			view.setText(null);
		} else {
			view.setText(getStatsText(getActivity(), movableUnit));
			view.setTypeface(lightFont);
		}

		return 0;
	}

	/**
	 * The five values are passed positionally to the unitStatsFormat resource, so that string's
	 * placeholders must follow the same order.
	 */
	public static String getStatsText(Context activity, MovableUnit movableUnit) {
		UnitStats st = movableUnit.state.getStats();

		return activity.getString(StringIds.unitStatsFormat, st.productionTime, st.speed, st.evasion, st.visibility,
				st.armor);
	}

	/**
	 * A negative rank gives the penalty label and any other rank the bonus label. updateEffects
	 * never calls this for rank 0.
	 */
	private String getEffectLabel(MainActivity activity, MovableUnit movableUnit) {
		if (movableUnit.state.rank < 0)
			return activity.getString(StringIds.penaltyLabel);
		else
			return activity.getString(StringIds.bonusLabel);
	}

	/**
	 * A positive rank is scaled to a percentage with integer division: rank 3 gives 3*100/4 = 75,
	 * and rank 1 gives 25. A negative rank passes its absolute value unscaled, so -2 gives 2. A
	 * rank of 0 gives "".
	 */
	public static String getEffectDescription(Context activity, MovableUnit movableUnit) {
		byte effects = movableUnit.state.rank;
		String s = "";
		if (effects != 0) {
			if (effects > 0)
				s = activity.getString(StringIds.effectBonusFormat,
                        (int) effects * 100 / 4);
			else
				s = activity.getString(StringIds.effectPenaltyFormat, -effects);
		}

		return s;
	}

	private int updateAttack(MovableUnit movableUnit, int update) {
		TextView view = getAttackView();
		if (movableUnit == null) {
			view.setText(null);
		} else {
			view.setText(getAttackText(getActivity(), movableUnit));
            view.setTypeface(lightFont);
		}

		return 0;
	}

	/**
	 * The text shown in the attack view is the unit type's price from its stats.
	 */
	public static String getAttackText(Activity active, MovableUnit movableUnit) {
        UnitStats stats = movableUnit.state.getStats();
		return Integer.toString(stats.price);
	}

	/**
	 * The digital font is loaded from assets on the calling thread; only the typeface change on
	 * the timer view is posted to the UI thread.
	 */
	private void initTimer(Activity activity, Display display) {
		digitalFont = Typeface.createFromAsset(activity.getAssets(),
				"fonts/digital_display_tfb.ttf");
		timerView = (TextView) activity.findViewById(ViewIds.timerText);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				timerView.setTypeface(digitalFont);
			}
		});
	}

	/**
	 * Applies lightFont to the caption views of the unit panel on the UI thread.
	 */
	private void setupTextFonts() {
		getHost().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				applyTypefaces(ViewIds.modifiersCaption, ViewIds.statsCaption, ViewIds.bonusCaption,
						ViewIds.attackCaption, ViewIds.dimensionsCaption, ViewIds.bytesCaption,
						ViewIds.weightCaption, ViewIds.levelCaption, ViewIds.effectCaption,
						ViewIds.cargoCaption);
			}
		});
	}

	@Override
	public void reset() {
		super.reset();
	}

	public void showBottomPanel() {
		findView(ViewIds.bottomPanel).setVisibility(View.VISIBLE);
	}

	public void hideBottomPanel() {
		// INVISIBLE hides the bottom panel but keeps its layout space, unlike GONE.
		findView(ViewIds.bottomPanel).setVisibility(View.INVISIBLE);
	}

	/**
	 * May be called from any thread; all view work happens in the posted task. When the unit is
	 * null, the host's selected tile decides between the terrain panel and the empty panel.
	 */
	public void showSelection(final MovableUnit unitState) {
		ready = true;

		getHost().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// unitPanel, emptyPanel, terrainPanel
				MainActivity activity = getHost().getActivity();
				final View unitInfo = activity.findViewById(ViewIds.unitInfoPanel);
                final View emptyInfo = activity.findViewById(ViewIds.emptyInfoPanel);
				final View terrainInfo = activity.findViewById(ViewIds.terrainInfoPanel);

                // Scrolling back to the start means each new selection begins at the left edge;
                // the layout listener then resyncs the scroll hint.
                scrollView.scrollTo(0, 0);
                int margin = 0;
				if (unitState != null) {
					unitInfo.setVisibility(View.VISIBLE);
                    emptyInfo.setVisibility(View.GONE);
					terrainInfo.setVisibility(View.GONE);

					// Each section helper takes and returns the margin value; with the helpers
					// shown here it stays 0 from start to finish.
					margin = updatePlayer(unitState);
					margin = updateSizeSection(unitState, margin);
					margin = updateAttackSection(unitState, margin);
					margin = updateDetailSection(unitState, margin);
                    updateDetails(unitState);
					updateCargoAndEffects(unitState, margin);
				} else {
					GameObject chunk = getHost().getSelectedTile();
					unitInfo.setVisibility(View.GONE);

					if (chunk == null)
					{
                        emptyInfo.setVisibility(View.VISIBLE);
						terrainInfo.setVisibility(View.GONE);
						clearSelection();
					}
					else{
                        emptyInfo.setVisibility(View.GONE);
						terrainInfo.setVisibility(View.VISIBLE);
						updateTerrain(chunk);
					}
				}
			}
		});
	}

	private void clearSelection() {
		// nothing to show
	}

	/**
	 * Cargo is updated before effects; each hides its own row when it does not apply.
	 */
	public void updateCargoAndEffects(MovableUnit movableUnit, int update) {
		updateCount(movableUnit, update);
		updateEffects(movableUnit, update);
	}

	/**
	 * Every section helper sets its row to VISIBLE for a unit and GONE for null, then fills the
	 * two views of that row.
	 */
	public int updateDetailSection(MovableUnit movableUnit, int update) {
		getSizeRow().setVisibility(movableUnit != null ? View.VISIBLE : View.GONE);
		return Math.max(updateDimensions(movableUnit, update), updateBytes(movableUnit, update));
	}

    private int updateBytes(MovableUnit movableUnit, int update) {
        TextView view = getBytesView();
        if (movableUnit == null)
            view.setText(null);
        else {
            view.setText(getBytesText(movableUnit));
            view.setTypeface(lightFont);
        }
        return 0;
    }

    public int updateAttackSection(MovableUnit movableUnit, int update) {
		getStatRow().setVisibility(movableUnit != null ? View.VISIBLE : View.GONE);
		return	Math.max(updateDefenseView(movableUnit, update), updateAttack(movableUnit, update));
	}

	public int updateSizeSection(MovableUnit movableUnit, int update) {
		getInfoRow().setVisibility(
                    movableUnit != null ? View.VISIBLE : View.GONE);
		return	Math.max(updateDamageView(movableUnit, update), updateStats(movableUnit, update));
	}

	public TextView getTerrainView() {
		if (terrainView == null)
			terrainView = (TextView) findView(ViewIds.terrainText);
		return terrainView;
	}

	public TextView getHeaderView() {
		if (headerView == null)
			headerView = (TextView) findView(ViewIds.unitNameText);

		return headerView;
	}

	public TextView getEffectView() {
		if (effectView == null)
			effectView = (TextView) findView(ViewIds.effectText);

		return effectView;
	}

	public TextView getBytesView() {
		if (bytesView == null)
			bytesView = (TextView) findView(ViewIds.bytesText);

		return bytesView;
	}

	public TextView getStatsView() {
		if (statsView == null)
			statsView = (TextView) findView(ViewIds.statsText);

		return statsView;
	}

	public TextView getAttackView() {
		if (attackView == null)
			attackView = (TextView) findView(ViewIds.attackText);

		return attackView;
	}

	private View getCountRow() {
		if (countRow == null)
			countRow = findView(ViewIds.cargoCountRow);

		return countRow;
	}

	public View getEffectRow() {
		if (effectRow == null)
			effectRow = findView(ViewIds.effectRow);

		return effectRow;
	}

	public View getSizeRow() {
		if (sizeRow == null)
			sizeRow = findView(ViewIds.sizeRow);

		return sizeRow;
	}

	public View getInfoRow() {
		if (infoRow == null)
			infoRow = findView(ViewIds.infoRow);

		return infoRow;
	}

	public TextView getWeightView() {
		if (weightView == null)
			weightView = (TextView) findView(ViewIds.weightText);
		return weightView;
	}

	public TextView getCargoCountView() {
		if (cargoCountView == null)
			cargoCountView = (TextView) findView(ViewIds.cargoCountText);

		return cargoCountView;
	}

	/**
	 * lightFont is applied only once, on the first lookup, because later calls return the cached
	 * view.
	 */
	public TextView getModifiersView() {
		if (modifiersView == null)
        {
			modifiersView = (TextView) findView(ViewIds.modifiersText);
            modifiersView.setTypeface(lightFont);
        }

		return modifiersView;
	}

	public TextView getRadiationView() {
		if (radiationView == null)
			radiationView = (TextView) findView(ViewIds.radiationText);

		return radiationView;
	}

	public TextView getDimensionsView() {
		if (dimensionsView == null)
			dimensionsView = (TextView) findView(ViewIds.dimensionsText);

		return dimensionsView;
	}

	/**
	 * This is the effect caption view, looked up by the same id that setupTextFonts styles;
	 * updateEffects replaces its text with the bonus or penalty label.
	 */
	public TextView getEffectValueView() {
		if (effectValueView == null)
			effectValueView = (TextView) findView(ViewIds.effectCaption);

		return effectValueView;
	}

	/**
	 * The level value view; updateLevel writes the experience figure into it.
	 */
	public TextView getRangeView() {
		if (rangeView == null)
			rangeView = (TextView) findView(ViewIds.levelValue);

		return rangeView;
	}

	public TextView getBonusView() {
		if (bonusView == null)
			bonusView = (TextView) findView(ViewIds.bonusText);

		return bonusView;
	}

	public TextView getLevelLabelView() {
		if (levelLabelView == null)
			levelLabelView = (TextView) findView(ViewIds.levelCaption);

		return levelLabelView;
	}

	public View getDetailPanel() {
		if (detailPanel == null)
			detailPanel = findView(ViewIds.detailPanel);

		return detailPanel;
	}

	/**
	 * Touches views directly, so it must run on the UI thread; refreshLabels calls it that way.
	 */
	protected void updateTitle() {
		TextView view = (TextView) findView(ViewIds.titleText);
		view.setText(getHost().getSimulationTitle());
		view.setTypeface(mediumFont);
	}

	/**
	 * Writes the current player's attack count for this turn into the balance view. setMoney
	 * writes into the same view, so whichever runs last wins.
	 */
	protected void updateBalance() {
		TextView view = getBalanceView();
		view.setText(Integer.toString(getHost().getUnitByIndex(getHost().getPlayer()).getAttacksThisTurn()));
	}

	/**
	 * The attack range, nearest and farthest distance: "1 x 3".
	 */
	public static String getRangeText(MovableUnit movableUnit) {
		UnitStats stats = movableUnit.state.getStats();
		return Integer.toString(stats.minRange) + " x " + Integer.toString(stats.maxRange);
	}

	/**
	 * The local player's money, as the host reports it when it changes.
	 */
	public void setMoney(final int money) {
		final TextView view = getBalanceView();
		getHost().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.setText(Integer.toString(money));
			}
		});
	}

	/**
	 * Hides the HUD (the status panels and the unit panel) while a menu or an info panel covers
	 * the board; show brings it back. The side panel keeps the state its toggle gave it.
	 */
	public void hide() {
		setHudVisibility(View.INVISIBLE);
	}

	public void show() {
		setHudVisibility(View.VISIBLE);
	}

	/**
	 * Views that are not in the layout are skipped instead of failing.
	 */
	private void setHudVisibility(int visibility) {
		int[] ids = {ViewIds.leftPanel, ViewIds.rightPanel, ViewIds.bottomPanel};
		for (int i = 0; i < ids.length; i++) {
			View view = findView(ids[i]);
			if (view != null)
				view.setVisibility(visibility);
		}
	}

	public TextView getBalanceView() {
		if (balanceView == null)
			balanceView = (TextView) findView(ViewIds.balanceValue);
		return balanceView;
	}

	/**
	 * The match name and both army labels are read from the host, so both ArmyState children must
	 * exist.
	 */
	protected void updateNames() {
        LayerGroup armies = getHost().getUnits();
		TextView view = (TextView) findView(ViewIds.matchName);
		view.setText(getHost().getGameState().getName());
		((TextView) findView(ViewIds.player0Name)).setText(((ArmyState) armies
				.getChild(0)).getLabel());
		((TextView) findView(ViewIds.player1Name)).setText(((ArmyState) armies
				.getChild(1)).getLabel());
	}

	public TextView getTurnView() {
		if (turnView == null)
			turnView = (TextView) findView(ViewIds.turnValue);

		return turnView;
	}

	public TextView getTurnCounterView() {
		if (turnCounterView == null)
			turnCounterView = (TextView) findView(ViewIds.turnCounterValue);

		return turnCounterView;
	}

	@Override
	public void update() {
		super.update();
	}

	/**
	 * The same turn number goes into both turn views, and both get mediumFont.
	 */
	public void setTurn(int turn) {
		final TextView turnView = getTurnView();
		final TextView turnVyTmp = getTurnCounterView();
		final String turnStr = Integer.toString(turn);

		getHost().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				turnView.setText(turnStr);
				turnVyTmp.setText(turnStr);
				turnView.setTypeface(mediumFont);
				turnVyTmp.setTypeface(mediumFont);
			}
		});
	}

	/**
	 * The counter value, its caption and its panel are hidden or shown together; views are touched
	 * directly, so call these on the UI thread.
	 */
	public void hideTurnViews() {
		getTurnCounterView().setVisibility(View.GONE);
		findView(ViewIds.turnCounterCaption).setVisibility(View.GONE);
		findView(ViewIds.turnCounterPanel).setVisibility(View.GONE);
	}

	public void showTurnViews() {
		getTurnCounterView().setVisibility(View.VISIBLE);
		findView(ViewIds.turnCounterCaption).setVisibility(View.VISIBLE);
		findView(ViewIds.turnCounterPanel).setVisibility(View.VISIBLE);
	}

	/**
	 * The time is formatted on the calling thread, and the colour is applied as the given ARGB
	 * int.
	 */
	public void setTimer(final int timeInSeconds, final int color) {
		final String s = formatTime(timeInSeconds);

		getHost().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				timerView.setText(s);
				timerView.setTextColor(color);
			}
		});
	}

	/**
	 * Seconds are dropped: 3725 s gives 1 hour and 2 minutes, "01:02". Hours are not wrapped, so
	 * 90000 s gives "25:00".
	 */
	private String formatTime(int timeInSeconds) {
		int hours = timeInSeconds / (3600);
		int minutes = (timeInSeconds % 3600) / 60;

		return String.format("%02d:%02d", hours, minutes);
	}

	/**
	 * Every lookup goes through the host's current activity, so views are found in whatever layout
	 * that activity shows.
	 */
	public View findView(int id) {
		return getHost().getActivity().findViewById(id);
	}

	/**
	 * View caches filled on first use by the matching getters.
	 */
	private View countRow;
	private View sizeRow;
	private View statRow;
	private View infoRow;
	private TextView weightView;
	private TextView headerView;
	private TextView statsView;
	private TextView attackView;
	private TextView bonusView;
	private TextView bytesView;
	private TextView radiationView;
	private TextView modifiersView;
	private TextView turnView;
	private TextView cargoCountView;
	/**
	 * Unlike the other views, timerView is assigned once in initTimer, not lazily.
	 */
	private TextView timerView;
	private View detailPanel;
	private TextView levelLabelView;
	private TextView turnCounterView;

	private TextView terrainView;
	private TextView balanceView;
	private TextView playerNameView;

	private Typeface digitalFont;
	private TextView effectView;
	private View effectRow;
	private TextView effectValueView;
	private TextView dimensionsView;
	private TextView rangeView;
	/**
	 * Colours for player index 0 and 1, used for the status-bar names and the owner name of the
	 * selected unit.
	 */
	private int[] playerColors = { 0xFFFFB80F, 0xFFF04949 };

	private boolean ready;
}
