/*
 * Builds a menu panel whose buttons each push a screen onto MainActivity, plus back and refresh
 * buttons whose handlers callers supply. The context is cast to MainActivity for button setup and
 * for every screen created. Most target screens are created on first use and cached in fields, so
 * later clicks push the same instance; the wiki, profile and title screens are built anew on each
 * click. A toggle view slides the button panel and itself by animating translationY, keeping its
 * expanded state as a Boolean in the view tag.
 */
package com.online.strategium.Screens;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.online.strategium.MainActivity;

import app.api.DimenIds;
import app.api.AppState;
import app.api.LayoutIds;
import app.api.ResourceIds;
import app.api.ResourceIds2;

import app.screens.BaseScreen;
import app.screens.BankScreen;
import app.screens.GlobalChatScreen;
import app.screens.CurrentGamesScreen;
import app.screens.GameListScreen;
import app.screens.GameSearchScreen;
import app.screens.GameSetupScreen;
import app.screens.MessageScreen;
import app.screens.NewsScreen;
import app.screens.OnlinePlayersScreen;
import app.screens.ProfileScreen;
import app.screens.RankingScreen;
import app.screens.SettingsScreen;
import app.screens.TitleScreen;
import app.screens.TournamentListScreen;
import app.screens.WikiScreen;

import app.ui.ChoiceMenu;

public class ScreenRefreshBackPanel extends RelativeLayout {

	/**
	 * Cached screens filled by the getters below; each stays null until its getter first runs,
	 * then the same object is returned for the panel's lifetime.
	 */
	private BankScreen bankScreen;
	private TournamentListScreen tournamentsScreen;
	private NewsScreen digestScreen;
	private GameSearchScreen replayLibraryScreen;
	private SettingsScreen profileEditorScreen;
	private OnlinePlayersScreen onlinePlayersScreen;
	private GameListScreen warReportScreen;
	private MessageScreen arenaScreen;
	private RankingScreen rankingScreen;
	private GlobalChatScreen globalChatScreen;
	private CurrentGamesScreen currentGamesScreen;
	private GameSetupScreen createGameScreen;

	public ScreenRefreshBackPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	/**
	 * Gives each menu button the activity's typeface and a click handler that pushes its screen.
	 * Any exception while wiring, such as a missing button id or a context that is not a
	 * MainActivity, is printed and swallowed, so the constructor still completes but buttons after
	 * the failing step keep no listener.
	 */
	private void initButtons() {
		try {
			final MainActivity activity = (MainActivity)getContext();
			final Typeface typeface = activity.getRobotoTypeface();
			Button button;
			{
				button = (Button)findViewById(ResourceIds2.createGameButton);
				button.setTypeface(typeface);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.pushScreen(getCreateGameScreen());
					}
				});
			}
			{
				button = (Button)findViewById(ResourceIds2.currentGamesButton);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						activity.pushScreen(getCurrentGamesScreen());
					}
				});
				button.setTypeface(typeface);
			}
			{
				button = (Button)findViewById(ResourceIds2.globalChatButton);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						activity.pushScreen(getGlobalChatScreen());
					}
				});
				button.setTypeface(typeface);
			}		
			{
				button = (Button)findViewById(ResourceIds2.rankingButton);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						activity.pushScreen(getRankingScreen());
					}
				});
				button.setTypeface(typeface);
			}
			{
				button = (Button)findViewById(ResourceIds2.warReportButton);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						activity.pushScreen(getWarReportScreen());
					}
				});
				button.setTypeface(typeface);
			}
			{
				button = (Button)findViewById(ResourceIds2.onlinePlayersButton);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						activity.pushScreen(getOnlinePlayersScreen());
					}
				});				
				button.setTypeface(typeface);
			}		
			{
				button = (Button)findViewById(ResourceIds2.bankButton);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						activity.pushScreen(getBankScreen());
					}
				});					
				button.setTypeface(typeface);
			}
			{
				button = (Button)findViewById(ResourceIds2.profileEditorButton);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						activity.pushScreen(getProfileEditorScreen());
					}
				});				
				button.setTypeface(typeface);
			}
			{
				button = (Button)findViewById(ResourceIds2.replayLibraryButton);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						activity.pushScreen(getReplayLibraryScreen());
					}
				});
				button.setTypeface(typeface);
			}
			{
				button = (Button)findViewById(ResourceIds2.arenaButton);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						activity.pushScreen(getArenaScreen());
					}
				});
				button.setTypeface(typeface);
			}
			{
				button = (Button)findViewById(ResourceIds2.digestButton);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						activity.pushScreen(getDigestScreen());
					}
				});
				button.setTypeface(typeface);
				// digest button gets an animated background
				if (AppState.hasNewDigest) button.setBackgroundResource(ResourceIds.digestButtonAnimatedBackground);
			}			
			{
				button = (Button)findViewById(ResourceIds2.tournamentsButton);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						activity.pushScreen(getTournamentsScreen());
					}
				});
				button.setTypeface(typeface);
			}
			{
				button = (Button)findViewById(ResourceIds2.wikiButton);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// A fresh wiki screen is built on every click and opened at its "content"
						// start page, unlike the cached screens.
						WikiScreen scr = new WikiScreen((MainActivity)getContext());
						scr.setStartPage("content");
						activity.pushScreen(scr);
					}
				});
				button.setTypeface(typeface);
			}
			{
				button = (Button)findViewById(ResourceIds2.profileButton);
				// The title-screen button is wired only inside this check, so a layout without a
				// profile button leaves it unwired.
				if (button != null) {
					button.setTypeface(typeface);
					button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							// The player id is read from AppState.login at click time, not when
							// the button is wired.
							ProfileScreen scr = new ProfileScreen((MainActivity)getContext());
							scr.setPlayerId(AppState.login);
							activity.pushScreen(scr);
						}
					});
					button = (Button)findViewById(ResourceIds2.titleScreenButton);
					button.setTypeface(typeface);
					button.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							TitleScreen titleScreen = new TitleScreen((MainActivity) getContext());
							activity.pushScreen(titleScreen);
						}
					});
				}
			}
			// Runs the toggle setup again after initViews already did, which resets the toggle tag
			// to collapsed and replaces its click listener.
			setupToggleListener();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Inflation must come first because both setup steps look up child views by id inside the
	 * inflated layout.
	 */
	private void initViews() {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(LayoutIds.refreshBackPanel, this, true);
		setupToggleListener();
		initButtons();
	}
	
	private MainActivity getActivity() {
		return (MainActivity)getContext();
	}
	
	/**
	 * Creates the screen on the first call and returns the same instance afterwards; every other
	 * screen getter here follows this pattern.
	 */
	private BaseScreen getArenaScreen() {
		if (arenaScreen == null) {
			arenaScreen = new MessageScreen(getActivity());
		}
		return arenaScreen;
	}
	
	private BaseScreen getCreateGameScreen() {
		if (createGameScreen == null) {
			createGameScreen = new GameSetupScreen(getActivity());
		}
		return createGameScreen;
	}
	
	private BaseScreen getCurrentGamesScreen() {
		if (currentGamesScreen == null) {
			currentGamesScreen = new CurrentGamesScreen(getActivity());
		}
		return currentGamesScreen;
	}

	private GlobalChatScreen getGlobalChatScreen() {
		if (globalChatScreen == null) {
			globalChatScreen = new GlobalChatScreen(getActivity());
		}
		return globalChatScreen;
	}
	
	private RankingScreen getRankingScreen() {
		if (rankingScreen == null) {
			rankingScreen = new RankingScreen(getActivity());
		}
		return rankingScreen;
	}
	
	/**
	 * menuButtonsPanel is used without a null check, so the layout must contain it or this throws;
	 * the toggle view is optional and skipped when absent.
	 */
	private void setupToggleListener() {
		View toggle = findViewById(ResourceIds2.menuToggle);
		View panelButtons = findViewById(ResourceIds2.menuButtonsPanel);
		panelButtons.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// absorb clicks on the panel
			}
		});
		if (toggle != null) {
			// Tag false marks the starting state; each click reads the tag, animates, then stores
			// its negation.
			toggle.setTag(false);
			toggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final ImageView bkBtn = (ImageView)v;
					// The tag was set to a Boolean by this setup, so the cast holds.
					boolean expanded = (Boolean)v.getTag();
					RelativeLayout panel = (RelativeLayout) findViewById(ResourceIds2.menuPanel);
					// Example: with a panel offset of 100.6 px and ChoiceMenu.dpToPixels giving 2
					// px, 98.6 floors to 98 and is negated to -98, so the panel slides up by 98
					// px.
					float distance = getResources().getDimension(DimenIds.menuPanelOffset) - ChoiceMenu.dpToPixels(getContext(), 1);
					distance = -(float)Math.floor(distance);
					ObjectAnimator anim;
					// When the tag is true the panel returns from the offset to 0; when false it
					// moves from 0 to the offset.
					if (expanded) {
						anim = ObjectAnimator.ofFloat(panel, "translationY", distance, 0.0f);
					}
					else {
						anim = ObjectAnimator.ofFloat(panel, "translationY", 0.0f, distance);						
					}
					anim.start();
					// expanded2 holds the pre-click state, so the icon chosen when the animation
					// ends matches the direction just run even though the tag is flipped below.
					final boolean expanded2 = expanded;
					anim.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationCancel(Animator animation) {
													
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							// The icon swaps when the panel animation finishes: the default icon
							// after moving back to 0, the shifted icon after moving away.
							bkBtn.setImageResource(expanded2 ? ResourceIds.menuToggleIconDefault : ResourceIds.menuToggleIconShifted);
						}

						@Override
						public void onAnimationRepeat(Animator animation) {}
						@Override
						public void onAnimationStart(Animator animation) {}
					});
					// The toggle moves opposite to the panel because its offset is floored but not
					// negated; a 50 px dimension less 2 px gives 48, so it slides down by 48 px.
					float distance2 = getResources().getDimension(DimenIds.menuToggleOffset) - ChoiceMenu.dpToPixels(getContext(), 1);
					distance2 = (float)Math.floor(distance2);
					if (expanded) {
						anim = ObjectAnimator.ofFloat(bkBtn, "translationY", distance2, 0.0f);
					}
					else {
						anim = ObjectAnimator.ofFloat(bkBtn, "translationY", 0.0f, distance2);						
					}
					anim.start();
					// Flipped right after both animations start, so a quick second click runs the
					// reverse direction even while the first animation is still playing.
					v.setTag(!expanded);
				}
			});
		}		
	}
	
	/**
	 * These getters are public, so other code gets the same cached instances that the menu buttons
	 * push.
	 */
	public BaseScreen getBankScreen() {
		if (bankScreen == null) {
			bankScreen = new BankScreen((MainActivity)getContext());
		}
		return bankScreen;
	}
	
	public BaseScreen getDigestScreen() {
		if (digestScreen == null) {
			digestScreen = new NewsScreen((MainActivity)getContext());
		}
		return digestScreen;
	}
	
	public BaseScreen getOnlinePlayersScreen() {
		if (onlinePlayersScreen == null) {
			onlinePlayersScreen = new OnlinePlayersScreen((MainActivity)getContext());
		}
		return onlinePlayersScreen;
	}		
	
	public BaseScreen getProfileEditorScreen() {
		if (profileEditorScreen == null) {
			profileEditorScreen = new SettingsScreen((MainActivity)getContext());
		}
		return profileEditorScreen;
	}
	
	public BaseScreen getReplayLibraryScreen() {
		if (replayLibraryScreen == null) {
			replayLibraryScreen = new GameSearchScreen((MainActivity)getContext());
		}
		return replayLibraryScreen;
	}

	public BaseScreen getTournamentsScreen() {
		if (tournamentsScreen == null) {
			tournamentsScreen = new TournamentListScreen((MainActivity)getContext());
		}
		return tournamentsScreen;
	}

	public BaseScreen getWarReportScreen() {
		if (warReportScreen == null) {
			warReportScreen = new GameListScreen((MainActivity)getContext());
		}
		return warReportScreen;
	}
	
	/**
	 * The inflated layout must contain backButton, or findViewById returns null and this call
	 * throws.
	 */
	public void setBackClickListener(OnClickListener listener) {
		findViewById(ResourceIds2.backButton).setOnClickListener(listener);
	}


	public void setRefreshListener(OnClickListener listener) {
		findViewById(ResourceIds2.refreshButton).setOnClickListener(listener);
	}	
}
