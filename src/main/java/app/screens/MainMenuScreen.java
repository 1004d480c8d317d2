/*
 * Main menu of the app: on display it either forwards to a configured start screen or inflates the
 * menu layout and binds its buttons. Control runs from display to showScreen, which sets the
 * content view and posts bindMenuButtons. Meanwhile a one-shot global layout listener sizes the
 * drawer and scales the background once views have real sizes. Most sub-screens are built lazily
 * on first click and cached in fields, so each keeps its state between visits; the game setup,
 * current games and chat screens are instead injected through setMainScreens and
 * setGlobalChatScreen and must be set before use. scaleBackground fills backgroundTop and
 * backgroundBottom, which the drawer toggle then swaps between.
 */
package app.screens;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.online.strategium.MainActivity;

import app.api.AppState;
import app.api.BitmapUtils;
import app.api.DimenIds;
import app.api.ExtraResourceIds;
import app.api.GameApi;
import app.api.LayoutIds;
import app.api.ResourceIds;
import app.api.ResourceIds2;
import app.ui.ChoiceMenu;

public class MainMenuScreen extends BaseScreen  {

	/**
	 * Set only by setGlobalChatScreen; both the start-screen redirect and the chat button push
	 * this exact instance.
	 */
	private GlobalChatScreen globalChatScreen;
	/**
	 * Both are set only by setMainScreens and are pushed as the same instances on every click.
	 */
	private GameSetupScreen primaryScreen;
	private CurrentGamesScreen gameListScreen;

	/**
	 * Each is created by its matching getter below on first use and reused afterwards; each stays
	 * null until that getter is first called.
	 */
	private BaseScreen profileScreen;
	private BaseScreen lobbyScreen;
	private BaseScreen supportScreen;
	private RankingScreen shopScreen;
	private BaseScreen tournamentScreen;
	private BaseScreen rankingScreen;
	private BaseScreen languageScreen;
	private BaseScreen newsScreen;
	private BaseScreen friendsScreen;

	/**
	 * Cached by loadTypeface so the font asset is read only once per menu instance.
	 */
	private Typeface typeface;

	/**
	 * Filled by scaleBackground after layout; the drawer toggle shows the top bitmap when expanded
	 * and the bottom one when collapsed.
	 */
	private Bitmap backgroundTop;
	private Bitmap backgroundBottom;

	public MainMenuScreen(MainActivity activity) {
		super(activity);
	}

    /* lifecycle methods */
	@Override
	public void display(boolean isInitial) {
		// A redirect happens only while hints are on and the start screen isn't Primary. GameList
		// and GlobalChat push their screen and return before any menu layout is built, while any
		// other start value falls through to the normal menu with the flag left set.
		if (AppState.isHintEnabled && AppState.startScreen != AppState.Screen.Primary) {
			if (AppState.startScreen == AppState.Screen.GameList) {
				BaseScreen screen = getGameListScreen();
				// The pending action moves to the target screen and is cleared here, so only the
				// target holds it.
				screen.setPendingAction(this.getPendingAction());
				setPendingAction(null);
				activity.pushScreen(screen);
				return;
			}

			if (AppState.startScreen == AppState.Screen.GlobalChat) {
				// Requires setGlobalChatScreen to have been called before this display.
				globalChatScreen.setPendingAction(this.getPendingAction());
				setPendingAction(null);
				activity.pushScreen(globalChatScreen);
				return;
			}

		} else {
			// Clearing the flag stops later displays from redirecting unless something sets it
			// again.
			AppState.isHintEnabled = false;
		}



		final View view = activity.inflateLayout(LayoutIds.mainMenuLayout);

		// Drawer and background work both depend on measured sizes, so it waits for the first
		// global layout instead of running now.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed from the window's observer, where it sits once the view was attached: a
				// view replaced before this runs (an orientation change displays twice) has only a
				// fresh observer of its own, and the listener would fire on every layout after.
				activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
				// Skips both steps when the current content lacks the drawer view, so nothing is
				// sized against another screen's layout.
				if (activity.findViewById(ResourceIds2.resourceLowerA4) == null) {
					return;
				}

				// layoutDrawer runs first; scaleBackground then reads the background view's
				// measured width and height.
				layoutDrawer();
				scaleBackground();
			}
		});

		showScreen(view);

		// Relies on showScreen having set the content view already, which holds when display runs
		// on the UI thread, because runOnUiThread then runs its runnable at once.
		resizeLogo();

		TextView status = (TextView)activity.findViewById(ResourceIds2.resourceLowerT8);

		status.setText("v." + GameApi.version);
		// Tapping the version label copies the text from BitmapUtils.readLogcat to the clipboard.
		status.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				copyLog();
			}
		});
		final ToggleButton toggle = (ToggleButton)activity.findViewById(ResourceIds2.resourceIdY7);
		// Checked means English; any stored locale other than "en" shows the toggle unchecked.
		toggle.setChecked(AppState.locale.equals("en"));
		toggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ToggleButton flips its checked state before calling the click listener, so
				// isChecked already holds the new choice: checked gives "en", unchecked gives
				// "ru".
				AppState.locale = ((ToggleButton) v).isChecked() ? "en" : "ru";
				activity.applyLocale();
			}
		});

    }

	private void showScreen(final View view) {
		final MainActivity current = activity;

		// For a missing, finishing or destroyed activity nothing is shown, and bindMenuButtons is
		// never scheduled.
		if (current == null || current.isFinishing() || current.isDestroyed()) return;

		current.runOnUiThread(new Runnable() {
			public void run() {
				current.setContentView(view);

				// View.post defers the binding until the view is attached and the current message
				// has finished, so the buttons are looked up in the content just set.
				view.post(new Runnable() {
					public void run() {
						bindMenuButtons();
					}
				});
			}
		});
	}

	/**
	 * Every button lookup here except the optional name button is cast and used at once, so the
	 * menu layout is expected to contain all of these ids.
	 */
	private void bindMenuButtons() {
		Typeface font = loadTypeface();

		// Игровые комнаты
		Button roomsButton = ((Button)activity.findViewById(ResourceIds2.resourceIdM));
		roomsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pushes the injected instance, so setMainScreens must have run before this click.
				activity.pushScreen(primaryScreen);
			}
		});
		roomsButton.setTypeface(font);

		// Мои партии
		Button myGameButton = ((Button)activity.findViewById(ResourceIds2.resourceLowerT));
		myGameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.pushScreen(gameListScreen);
			}
		});
		myGameButton.setTypeface(font);

		// Общий чат
		Button globalChatButton = ((Button)activity.findViewById(ResourceIds2.resourceLowerY));
		globalChatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.pushScreen(globalChatScreen);
			}
		});
		globalChatButton.setTypeface(font);

		// Кошелек
		Button walletButton = ((Button)activity.findViewById(ResourceIds2.resourceIdH));
		walletButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The getter returns the cached screen, so repeated clicks push the same object
				// with its earlier state.
				activity.pushScreen(getShopScreen());
			}
		});
		walletButton.setTypeface(font);

		// Матчи
		Button gameListButton = ((Button)activity.findViewById(ResourceIds2.resourceIdQ));
		gameListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.pushScreen(getLobbyScreen());
			}
		});
		gameListButton.setTypeface(font);

		Button langButton = ((Button)activity.findViewById(ResourceIds2.resourceIdE));
		langButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.pushScreen(getLanguageScreen());
			}
		});
		langButton.setTypeface(font);

		Button friendsButton = (Button)activity.findViewById(ResourceIds2.resourceLowerP);
		friendsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.pushScreen(getFriendsScreen());
			}
		});
		friendsButton.setTypeface(font);

		Button newsButton = (Button)activity.findViewById(ResourceIds2.resourceIdG);
		newsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.pushScreen(getNewsScreen());
			}
		});
		newsButton.setTypeface(font);

		// Данные игрока
		Button profileButton = (Button)activity.findViewById(ResourceIds2.resourceIdJ);
		profileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.pushScreen(getProfileScreen());
			}
		});
		profileButton.setTypeface(font);


		Button supportButton = (Button)activity.findViewById(ResourceIds2.resourceLowerO);
		supportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.pushScreen(getSupportScreen());
			}
		});
		supportButton.setTypeface(font);

		Button rankingButton = (Button)activity.findViewById(ResourceIds2.resourceLowerU);
		rankingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.pushScreen(getRankingScreen());
			}
		});
		rankingButton.setTypeface(font);

		// With a new digest, this button gets a different background resource.
		if (AppState.hasNewDigest) {
			rankingButton.setBackgroundResource(ResourceIds.rankingButtonBackground);
		}
		// Турниры
		Button tournamentButton = (Button)activity.findViewById(ResourceIds2.resourceIdO);
		tournamentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.pushScreen(getTournamentScreen());
			}
		});
		tournamentButton.setTypeface(font);

		Button homButton = (Button)activity.findViewById(ResourceIds2.resourceIdR);

		homButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new WikiScreen is built per click and opened at the "content" start page.
				WikiScreen wiki = new WikiScreen(activity);
				wiki.setStartPage("content");
				activity.pushScreen(wiki);
			}
		});
		homButton.setTypeface(font);
		Button nameButton = (Button)activity.findViewById(ResourceIds2.resourceIdN);
		// The name button is optional; the about button is bound only when the name button is
		// present and is then expected in the same layout.
		if (nameButton != null) {
			nameButton.setTypeface(font);
			nameButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens a fresh ProfileScreen for the player id held in AppState.login.
					ProfileScreen screen = new ProfileScreen(activity);
					screen.setPlayerId(AppState.login);

					activity.pushScreen(screen);
				}
			});

			Button aboutGameButton = (Button)activity.findViewById(ResourceIds2.resourceIdA);
			aboutGameButton.setTypeface(font);
			aboutGameButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TitleScreen titleScreen = new TitleScreen(activity);
					activity.pushScreen(titleScreen);
				}
			});
		}

		// Binds the drawer toggle; its animation swaps in the bitmaps that scaleBackground
		// provides after layout.
		setupDrawerToggle();

		// This handler and the three below build a new screen on every click rather than caching
		// one.
		activity.findViewById(ResourceIds2.resourceIdX).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainMenuScreen2 screen2 = new MainMenuScreen2(activity);
				activity.pushScreen(screen2);
			}
		});

		activity.findViewById(ResourceIds2.resourceIdL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingsScreen settingsScreen = new SettingsScreen(activity);
				activity.pushScreen(settingsScreen);
			}
		});

		activity.findViewById(ResourceIds2.resourceIdB).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainMenuPage nextPage = new MainMenuPage(activity);
				activity.pushScreen(nextPage);
			}
		});

		activity.findViewById(ResourceIds2.resourceLowerS).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpMenuScreen screen = new HelpMenuScreen(activity);
				activity.pushScreen(screen);
			}
		});
	}

	/**
	 * readLogcat may return null, in which case nothing is copied and the clipboard is left
	 * unchanged.
	 */
	private void copyLog() {
		StringBuilder builder = BitmapUtils.readLogcat();

		if (builder != null) {
			BitmapUtils.copyToClipboard(builder.toString(), activity);
		}
	}

	/**
	 * Built on first request and reused afterwards, the same lazy pattern as the public getters
	 * below.
	 */
	private BaseScreen getSupportScreen() {
		if (supportScreen == null) {
			supportScreen = new MessageScreen(activity);
		}

		return supportScreen;
	}

	private RankingScreen getShopScreen() {
		if (shopScreen == null) {
			shopScreen = new RankingScreen(activity);
		}
		return shopScreen;
	}

	private Typeface loadTypeface() {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
		}

		return typeface;
	}

	/**
	 * Compares the default display's pixel size: 1920 by 1080 gives true, and a square display
	 * counts as portrait.
	 */
	private boolean isLandscape() {
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		return outMetrics.widthPixels > outMetrics.heightPixels;
	}

	private void scaleBackground() {
		final ImageView background = (ImageView)activity.findViewById(ResourceIds2.resourceLowerB5);
		if (background == null) {
			return;
		}

		// This first decode reads only the image's size without allocating pixels; the full decode
		// follows below with inScaled turned off.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(activity.getResources(), ResourceIds.mainMenuBackgroundTop, options);
		int imageHeight = options.outHeight;
		int imageWidth = options.outWidth;

		Resources res = activity.getResources();

		DisplayMetrics displayMetrics = res.getDisplayMetrics();

		int viewWidth  = background.getWidth();
		// The height the image would need at the view's width with its aspect kept: a 1000 by 800
		// image in a 1000 wide view needs 800. A zero-width view gives 0 here, so the crop branch,
		// which divides by viewWidth, is not entered.
		int expectedHeight = viewWidth * imageHeight / imageWidth;
		int viewHeight = background.getHeight();

		options = new BitmapFactory.Options();
		options.inScaled = false;

		Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), ResourceIds.mainMenuBackgroundTop, options);
		// The bottom image is decoded with the same options and later cut with the top image's
		// dimensions, so both resources need matching sizes.
		Bitmap second = BitmapFactory.decodeResource(activity.getResources(), ResourceIds.mainMenuBackgroundBottom, options);

		if (expectedHeight > viewHeight) {

			// crop to the view's aspect ratio, keeping the bottom part of the image
			int newImageHeight = imageWidth * viewHeight / viewWidth;

			// Continuing the example with a view 600 high: 1000 * 600 / 1000 = 600 rows are kept,
			// starting at row 800 - 600 = 200, and integer division drops any fraction.
			backgroundTop = Bitmap.createBitmap(bmp, 0, imageHeight - newImageHeight, imageWidth, newImageHeight);
			backgroundBottom = Bitmap.createBitmap(second, 0, imageHeight - newImageHeight, imageWidth, newImageHeight);

			// The full-size decodes are released once the crops exist, since only the crops are
			// kept in fields.
			bmp.recycle();
			second.recycle();
		} else {
			// When the image already fits the view's height, the decoded bitmaps are kept
			// unchanged.
			backgroundTop = bmp;
			backgroundBottom = second;
		}

		// The toggle's tag starts out meaning expanded, so the top image is shown first.
		background.setImageBitmap(backgroundTop);
	}

	/**
	 * In landscape, judged by configuration or by display size, the photo view gets the full
	 * display height and a width that keeps the drawable's aspect. For example, a 400 by 800
	 * bitmap on a 1080 pixel tall display gets width 540.
	 */
	private void resizeLogo() {
		final int orientation = activity.getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE || isLandscape()) {
			ImageView userPhoto = (ImageView)activity.findViewById(ResourceIds2.resourceIdE8);

			if (userPhoto == null) {
				return;
			}

			Display display = activity.getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);

			int height = outMetrics.heightPixels;

			// Expects the view's drawable to be a BitmapDrawable, whose bitmap supplies the aspect
			// ratio.
			Bitmap iconBitmap = ((BitmapDrawable) userPhoto.getDrawable()).getBitmap();

			int width = iconBitmap.getWidth() * height / iconBitmap.getHeight();

			// The existing params object is edited in place without setLayoutParams, so the new
			// size is picked up when the view is next laid out.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userPhoto.getLayoutParams();

			params.width = width;
			params.height = height;
		}
	}

	/**
	 * The toggle's tag carries the drawer state between clicks. It is false at start, so the next
	 * click collapses; it becomes true after a collapse, so the next click expands.
	 */
	private void setupDrawerToggle() {
		View view = activity.findViewById(ResourceIds2.resourceLowerB5);
		final View toggle = activity.findViewById(ResourceIds2.resourceLowerA5);

		if (toggle != null) {
			toggle.setTag(false);

			final View backgroundView = view;
			toggle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final boolean expand = ((Boolean) v.getTag()).booleanValue();

					final RelativeLayout view = (RelativeLayout) activity.findViewById(ResourceIds2.resourceLowerC5);

					final ImageView imageOfView = (ImageView) backgroundView;

					// The slide distance is this dimension minus what ChoiceMenu.dpToPixels gives
					// for 1.0f, floored: a 120 pixel dimension and a result of 3 give 117.
					float start = activity.getResources().getDimension(DimenIds.dimenSlot06);
					float currentOffset = start - ChoiceMenu.dpToPixels(activity, 1.0f);

					float offset = (float)Math.floor(currentOffset);

					ObjectAnimator animation;
					// Expanding slides the container from -offset back to 0; collapsing moves it
					// from 0 to -offset, off to the left.
					if (expand) {
						animation = ObjectAnimator.ofFloat(view, "translationX", -offset, 0);
					} else {
						animation = ObjectAnimator.ofFloat(view, "translationX", 0, -offset);
					}

					// On collapse the language toggle hides before the slide starts; on expand it
					// reappears only after the slide ends.
					if (!expand) {
						activity.findViewById(ResourceIds2.resourceIdY7).setVisibility(View.INVISIBLE);
					}

					animation.start();
					// Adding the listener right after start still catches the end, since the
					// animation finishes on a later frame of the UI thread.
					animation.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationEnd(Animator animation) {
							if (expand) {
								activity.findViewById(ResourceIds2.resourceIdY7).setVisibility(View.VISIBLE);
							}
							// The background is swapped only once the slide is over, top bitmap
							// when expanded and bottom when collapsed, and another view is
							// invalidated so it redraws.
							imageOfView.setImageBitmap(expand ? backgroundTop : backgroundBottom);
							activity.findViewById(ResourceIds2.resourceLowerC2).invalidate();
						}

						@Override
						public void onAnimationStart(Animator animation) { }

						@Override
						public void onAnimationCancel(Animator animation) { }

						@Override
						public void onAnimationRepeat(Animator animation) { }
					});

					// The tag flips at click time rather than at animation end, so a second click
					// during a slide starts the opposite animation from its own start value.
					v.setTag(!expand);
				}
			});
		}
	}

	/**
	 * Only in landscape does this offset the drawer by part of the photo view's visible width,
	 * using a percentage from an integer resource. A width of 540 and a value of 30 give a left
	 * margin of 70 * 540 / 100 = 378 pixels, and width -1 makes the drawer match its parent.
	 */
	private void layoutDrawer() {
		final int orientationZ = activity.getResources().getConfiguration().orientation;
		boolean landscape = isLandscape();

		if (!(orientationZ == Configuration.ORIENTATION_LANDSCAPE || landscape)) {
			return;
		}

		View userPhoto = activity.findViewById(ResourceIds2.resourceIdE8);
		if (userPhoto == null) {
			return;
		}
		Rect rect = new Rect();
		userPhoto.getLocalVisibleRect(rect);
		int localWidth = rect.width();

		final View drawer = activity.findViewById(ResourceIds2.resourceLowerA4);
		if (drawer == null) return;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) drawer.getLayoutParams();

		int percent = activity.getResources().getInteger(ExtraResourceIds.resourceId);
		params.leftMargin = (100 - percent) * localWidth / 100;
		params.width = -1;
		drawer.setLayoutParams(params);
		// A second one-shot listener makes another view visible once the drawer has been laid out
		// with its new margin.
		drawer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				drawer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				View view = activity.findViewById(ResourceIds2.resourceIdZ3);
				if (view != null) {
					view.setVisibility(View.VISIBLE);
				}
			}
		});
	}

    @Override
    public void onPause() {
		// All clearing is gated on the first menu button; when it exists, the buttons after it are
		// expected too, and only the last three views are checked one by one.
		View button = (Button) activity.findViewById(ResourceIds2.resourceIdM);
		if (button != null) {
			// Listeners and background drawables are dropped on pause; display sets the listeners
			// again and re-inflates the layout with its backgrounds when it builds the menu.
			button.setOnClickListener(null);
			button.setBackgroundResource(0);

			button = (Button) activity.findViewById(ResourceIds2.resourceLowerT);
			button.setOnClickListener(null);
			button.setBackgroundResource(0);

			button = (Button) activity.findViewById(ResourceIds2.resourceLowerY);
			button.setOnClickListener(null);
			button.setBackgroundResource(0);

			button = (Button) activity.findViewById(ResourceIds2.resourceIdH);
			button.setOnClickListener(null);
			button.setBackgroundResource(0);

			button = (Button) activity.findViewById(ResourceIds2.resourceIdQ);
			button.setOnClickListener(null);
			button.setBackgroundResource(0);

			button = (Button) activity.findViewById(ResourceIds2.resourceIdE);
			button.setOnClickListener(null);
			button.setBackgroundResource(0);

			button = (Button) activity.findViewById(ResourceIds2.resourceLowerP);
			button.setOnClickListener(null);
			button.setBackgroundResource(0);

			button = (Button) activity.findViewById(ResourceIds2.resourceIdG);
			button.setOnClickListener(null);
			button.setBackgroundResource(0);

			button = (Button) activity.findViewById(ResourceIds2.resourceIdJ);
			button.setOnClickListener(null);
			button.setBackgroundResource(0);

			button = (Button) activity.findViewById(ResourceIds2.resourceLowerO);
			button.setOnClickListener(null);
			button.setBackgroundResource(0);

			button = (Button) activity.findViewById(ResourceIds2.resourceLowerU);
			button.setOnClickListener(null);
			button.setBackgroundResource(0);

			button = (Button) activity.findViewById(ResourceIds2.resourceIdO);
			button.setOnClickListener(null);
			button.setBackgroundResource(0);

			button = (Button) activity.findViewById(ResourceIds2.resourceIdR);
			button.setOnClickListener(null);
			button.setBackgroundResource(0);

			button = activity.findViewById(ResourceIds2.resourceLowerB5);
			if (button != null) {
				button.setOnClickListener(null);
				button.setBackgroundResource(0);
			}

			button = activity.findViewById(ResourceIds2.resourceLowerS2);
			if (button != null) {
				button.setBackgroundResource(0);
			}

			button = activity.findViewById(ResourceIds2.resourceIdY7);
			if (button != null) {
				button.setBackgroundResource(0);
			}
		}
	}

    @Override
	public void onResume() {
    	refresh();
	}

	/* exposed methods */

	public BaseScreen getLobbyScreen() {
		if (lobbyScreen == null) {
			lobbyScreen = new GameListScreen(activity);
		}

		return lobbyScreen;
	}

	public BaseScreen getNewsScreen() {
		if (newsScreen == null) {
			newsScreen = new SettingsScreen(activity);
		}

		return newsScreen;
	}

	public BaseScreen getLanguageScreen() {
		if (languageScreen == null) {
			languageScreen = new OnlinePlayersScreen(activity);
		}

		return languageScreen;
	}

	public BaseScreen getProfileScreen() {
		if (profileScreen == null) {
			profileScreen = new GameSearchScreen(activity);
		}

		return profileScreen;
	}

	public BaseScreen getFriendsScreen() {
		if (friendsScreen == null) {
			friendsScreen = new BankScreen(activity);
		}

		return friendsScreen;
	}

	public BaseScreen getTournamentScreen() {
		if (tournamentScreen == null) {
			tournamentScreen = new TournamentListScreen(activity);
		}

		return tournamentScreen;
	}

	public BaseScreen getRankingScreen() {
		if (rankingScreen == null) {
			rankingScreen = new NewsScreen(activity);
		}

		return rankingScreen;
	}

	/**
	 * Must be called before display redirects to the game list or the matching buttons are
	 * clicked, since those push these fields as they are.
	 */
	public void setMainScreens(GameSetupScreen primaryScreen, CurrentGamesScreen gameListScreen) {
		this.gameListScreen = gameListScreen;
		this.primaryScreen = primaryScreen;
	}

	public void setGlobalChatScreen(GlobalChatScreen q) {
		globalChatScreen = q;
	}

	public GameSetupScreen getPrimaryScreen() { return primaryScreen; }

	public BaseScreen getGameListScreen() { return gameListScreen; }
}
