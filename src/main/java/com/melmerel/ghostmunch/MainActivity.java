/*
 * Hosts the game's screens in one activity. Each screen's show method asks TransitionHandler to
 * switch the main view, and when that succeeds it wires the screen's buttons and records a page
 * view through App. onCreate restores settings, ad state and the player profile from the
 * "preferences" store and creates the shared managers that views fetch through getters; it sets
 * the content view only after that. onStop writes the same keys back, plus the version. The
 * options menu and the back key move between intro, help, options, more and the game, and the back
 * key exits from the intro.
 */
package com.melmerel.ghostmunch;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.melmerel.scores.PlayerProfile;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MainActivity extends Activity {

	static {
		// Raises the root java.util.logging level to WARNING for the whole process, so lower-level
		// messages from those loggers are dropped.
		Logger.getLogger("").setLevel(Level.WARNING);
	}

	/**
	 * The rank id each button on the rank screen starts, by button index: button_play_0 starts
	 * rank 3, button_play_1 rank 0, and so on.
	 */
	public static int[] rankIds = new int[] { 3, 0, 1, 2 };
	/**
	 * Filled from the string resources rank_name_0 to rank_name_3 in onCreate; null before then.
	 */
	public static String[] rankNames;

	/**
	 * Shows toasts on the thread whose looper it was created on. onCreate creates it on the main
	 * thread, so showToast can be called from any thread.
	 */
	private class ToastHandler extends Handler {
		private Context context;

		public ToastHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String text = data.getString("text");
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	};

	private PowerManager power;
	private SensorManager sensors;

	private ToastHandler messageHandler;
	private DisplayMetrics metrics;
	private GameSettings settings;
	private HiScoreManager hiScoreManager;
	private AdController adManager;
	private AdInterstitialHandler interstitialManager;
	private MarketLinks marketLinks;
	private TransitionHandler viewManager;

	/**
	 * Rank passed to the last startGame call; 0 until a game is started.
	 */
	private int selectedRank = 0;
	private PlayerProfile user;
	private GameState gameState = new GameState();
	private String recentChanges;

	/**
	 * Time in ms of the last back press on the game screen, used for the double-press check.
	 */
	private long lastBackPress = 0;

	/**
	 * True while the game screen is shown; showIntro clears it.
	 */
	private boolean gameStarted = false;

	public AdController getAdController() {
		return adManager;
	}

	public MarketLinks getMarketLinks() {
		return marketLinks;
	}

	/**
	 * Synchronized and guarded by gameStarted, so a second call while a game is on screen only
	 * updates selectedRank. The flag is set only if the view switch succeeds, and the page view is
	 * recorded as "/game-" plus the rank, for example "/game-3".
	 */
	public synchronized void startGame(int selectedRank) {
		this.selectedRank = selectedRank;
		if (gameStarted == false) {
			if (viewManager.setMainView(R.layout.game, false)) {
				Logger2.info("MainActivity", "Start Ghost Munch Game");
				gameStarted = true;
				((App) getApplication()).trackView("/game-" + selectedRank);
			}
		}
	}

	/**
	 * Records pagePath as a page view before handing the uri to whichever activity handles
	 * ACTION_VIEW.
	 */
	public void showUri(String pagePath, Uri uri) {
		Logger2.debug("MainActivity", "Show Uri " + pagePath + " : " + uri);
		((App) getApplication()).trackView(pagePath);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/**
	 * Launches the given activity if the package manager resolves it. Otherwise it opens a store
	 * page for the package, taken from marketLinks or, when that is null, built from the
	 * market_default_app_uri_mf format with the package name and App.marketName.
	 */
	public void openApp(String packageName, String activityName) {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setComponent(new ComponentName(packageName, activityName));

		PackageManager manager = getPackageManager();
		List<ResolveInfo> infos = manager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
		if (infos.size() > 0) {
			startActivity(i);
		} else {
			Uri uri = marketLinks.getAppUri(packageName);
			if (uri == null) {
				uri = Uri.parse(getString(R.string.market_default_app_uri_mf, packageName, App.marketName));
			}
			showUri("/marketapp-" + packageName, uri);
		}
	}

	/**
	 * Used to abort a game: the intro is shown first, then the interstitial manager is asked to
	 * show an ad.
	 */
	public void resetToIntro() {
		showIntro();
		interstitialManager.showAd();
	}

	/**
	 * Packs the text into the message bundle under "text", the key ToastHandler reads.
	 */
	public void showToast(String string) {
		Message msg = Message.obtain();
		Bundle data = new Bundle();
		data.putString("text", string);
		msg.setData(data);
		messageHandler.sendMessage(msg);
	}

	/**
	 * The listeners are attached each time the intro is switched in, and only when setMainView
	 * returns true.
	 */
	public void showIntro() {
		if (viewManager.setMainView(R.layout.intro, true)) {
			Logger2.info("MainActivity", "Show Intro");
			// Cleared here so the next startGame can switch to the game again.
			gameStarted = false;
			((App) getApplication()).trackView("/intro");
			View view = findViewById(R.id.IntroView);
			((Button) view.findViewById(R.id.button_play)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSelectRank();
				}
			});
			((Button) view.findViewById(R.id.button_info)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showHelp();
				}
			});
			((Button) view.findViewById(R.id.button_controls)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showControls();
				}
			});
			((Button) view.findViewById(R.id.button_opts)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showOptions();
				}
			});
			((Button) view.findViewById(R.id.button_more)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMore();
				}
			});
		}
	}

	public void showHelp() {
		if (viewManager.setMainView(R.layout.help, true)) {
			Logger2.debug("MainActivity", "Show help");
			((App) getApplication()).trackView("/help");
		}
	}

	public void showMore() {
		if (viewManager.setMainView(R.layout.more, true)) {
			Logger2.debug("MainActivity", "Show more");
			((App) getApplication()).trackView("/more");
		}
	}

	public void showControls() {
		if (viewManager.setMainView(R.layout.controls, true)) {
			Logger2.debug("MainActivity", "Show controls");
			((App) getApplication()).trackView("/controls");
		}
	}

	public void showOptions() {
		if (viewManager.setMainView(R.layout.options, true)) {
			Logger2.debug("MainActivity", "Show options");
			((App) getApplication()).trackView("/options");
		}
	}

	/**
	 * Binds the rank screen's four play buttons to startGame with the ids from rankIds, and its
	 * back button to the intro.
	 */
	public void showSelectRank() {
		if (viewManager.setMainView(R.layout.select_rank, true)) {
			View view = findViewById(R.id.SelectRankView);
			// Buttons missing from the layout come back null and are skipped below.
			Button buttons[] = new Button[4];
			buttons[0] = ((Button) view.findViewById(R.id.button_play_0));
			buttons[1] = ((Button) view.findViewById(R.id.button_play_1));
			buttons[2] = ((Button) view.findViewById(R.id.button_play_2));
			buttons[3] = ((Button) view.findViewById(R.id.button_play_3));

			for (int i = 0; i < buttons.length; i++) {
				final Button button = buttons[i];
				if (button != null) {
					// Copied into a final local so each listener keeps its own rank id.
					final int rankId = rankIds[i];
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startGame(rankId);
						}
					});
				}
			}

			((ImageButton) view.findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showIntro();
				}
			});
		}
	}

	public PlayerProfile getPlayerProfile() {
		return user;
	}

	public GameState getGameState() {
		return gameState;
	}

	public int getSelectedRank() {
		return selectedRank;
	}

	public HiScoreManager getHiScoreManager() {
		return hiScoreManager;
	}

	public SensorManager getSensorManager() {
		return sensors;
	}

	public PowerManager getPowerManager() {
		return power;
	}

	/**
	 * True only for an active network that is connected or connecting. With no active network,
	 * getActiveNetworkInfo returns null and the result is false.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnectedOrConnecting() == true);

	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// rankNames is static, so each new instance refills it from the current resources.
		rankNames = new String[] { getResources().getString(R.string.rank_name_0),
				getResources().getString(R.string.rank_name_1), getResources().getString(R.string.rank_name_2),
				getResources().getString(R.string.rank_name_3) };

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// requestWindowFeature must be called before setContentView, which happens at the end of
		// onCreate.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		adManager = new AdController(this);
		interstitialManager = new AdInterstitialHandler(this);
		marketLinks = new MarketLinks(this);
		viewManager = new TransitionHandler(this);
		settings = new GameSettings(this);

		SharedPreferences prefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);

		// The version stored by onStop; null means nothing was saved yet. The difference is only
		// logged.
		String oldVersionName = prefs.getString("version", null);
		if (oldVersionName == null) {
			Logger2.debug("MainActivity", "Detected new install version " + App.versionName);
		} else if (!oldVersionName.equals(App.versionName)) {
			Logger2.debug("MainActivity", "Detected upgrade to version " + App.versionName);
		}

		// Each setting is read with its current GameSettings value as the default, so keys not yet
		// stored keep the built-in defaults.
		settings.setForcedMode(prefs.getInt("manSpriteType", settings.getForcedMode()));
		settings.setTiltEnabled(prefs.getBoolean("controlTilt", settings.isTiltEnabled()));
		settings.setKeysEnabled(prefs.getBoolean("controlKeys", settings.isKeysEnabled()));
		settings.setSwipeEnabled(prefs.getBoolean("controlSwipe", settings.isSwipeEnabled()));
		int orientation = getWindowManager().getDefaultDisplay().getOrientation();
		// Rotation 1 or 3 is a 90 or 270 degree turn, so the tilt axes default to
		// swapped in landscape.
		boolean landscape = orientation == 1 || orientation == 3;
		settings.setTiltRotated(prefs.getBoolean("swapAxesEnabled", landscape));
		settings.setShowArrows(prefs.getBoolean("showArrows", settings.isShowArrows()));
		settings.setFitToWidth(prefs.getBoolean("showWholeMaze", settings.isFitToWidth()));
		settings.setSoundEnabled(prefs.getBoolean("enabledSound", settings.isSoundEnabled()));
		settings.setVibrateEnabled(prefs.getBoolean("enabledVibrate", settings.isVibrateEnabled()));

		for (AdController.AdRule rule : AdController.AdRule.values()) {
			// -1 means no stored value; only stored non-negative types override the ad
			// controller's own.
			int value = prefs.getInt("adType_" + rule.name(), -1);
			if (value >= 0) {
				adManager.setAdType(rule, value);
			}
		}

		for (AdInterstitialHandler.AdType type : AdInterstitialHandler.AdType.values()) {
			int value = prefs.getInt("adInterstitialType_" + type.name(), -1);
			if (value >= 0) {
				interstitialManager.setPriority(type, value);
			}
		}
		// With no stored time, the current time is used, so on a first run the last-shown time is
		// now.
		interstitialManager.setLastShownTime(prefs.getLong("lastInterstitialTime", System.currentTimeMillis()));
		String appsAvailable = prefs.getString("appsAvailable", null);
		if (appsAvailable != null) {
			adManager.setAvailableApps(appsAvailable);
		}

		recentChanges = prefs.getString("recentChanges", null);

		String username = prefs.getString("username", null);
		// A first run gets a random id from 0 to Integer.MAX_VALUE - 1. onStop stores it, so later
		// runs read back the same id.
		int userId = prefs.getInt("userid", (int) (Math.random() * Integer.MAX_VALUE));
		user = new PlayerProfile(userId, username);

		power = (PowerManager) getSystemService(Context.POWER_SERVICE);
		sensors = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		messageHandler = new ToastHandler(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Must exist before any HiScoresView is inflated, since that view's constructor fetches it
		// and loads scores from it.
		hiScoreManager = new HiScoreManager(this);

		// The intro is shown only after the content view exists, since showIntro looks up its
		// buttons with findViewById.
		setContentView(R.layout.main);
		showIntro();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Item ids 0 to 5 are the cases handled in onOptionsItemSelected.
		menu.add(Menu.NONE, 0, 0, getResources().getString(R.string.info)).setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(Menu.NONE, 1, 1, getResources().getString(R.string.options)).setIcon(
				android.R.drawable.ic_menu_preferences);
		menu.add(Menu.NONE, 2, 2, getResources().getString(R.string.more)).setIcon(R.drawable.menu_sp);
		menu.add(Menu.NONE, 3, 3, getResources().getString(R.string.view_website)).setIcon(
				android.R.drawable.ic_menu_view);
		menu.add(Menu.NONE, 4, 4, getResources().getString(R.string.intro)).setIcon(
				android.R.drawable.ic_menu_revert);
		menu.add(Menu.NONE, 5, 5, getResources().getString(R.string.exit)).setIcon(R.drawable.menu_exit);

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		adManager.release();
		interstitialManager.destroy();

		((App) getApplication()).dispatchAnalytics();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat count 0 limits this to the first event of a held key. The current flipper child
		// decides the action: on the game screen two presses within 4 seconds return to the intro,
		// on the intro the app exits, and on any other screen the intro is shown.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ViewFlipper flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
			View currentView = flipper.getCurrentView();
			if (currentView.findViewById(R.id.GameView) != null) {
				// Game View - Show "press back again to abort"
				long currentPress = System.currentTimeMillis();
				// Example: presses at T and T+3000 ms abort the game, while presses at T and
				// T+4000 only show the toast again. The first press shows the toast, because
				// lastBackPress starts at 0.
				if (currentPress - lastBackPress < 4000) {
					resetToIntro();
				} else {
					showToast(getResources().getString(R.string.press_back_again));
				}
				// Stored on every press, toasted or not, so each press is measured from the one
				// before it.
				lastBackPress = currentPress;
				return true;
			} else if (currentView.findViewById(R.id.IntroView) != null) {
				exitApp();
				return true;
			} else {
				showIntro();
				return true;
			}
		}
		// Other keys, and repeats of back, get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			showHelp();
			return true;
		case 1:
			showOptions();
			return true;
		case 2:
			showMore();
			return true;
		case 3:
			showUri("/webpage", marketLinks.getWebpageUri());
			return true;
		case 4:
			showIntro();
			return true;
		case 5:
			exitApp();
			return true;
		}

		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Writes back every key onCreate reads, plus the current version, in one batch. commit
		// writes synchronously before onStop returns.
		SharedPreferences.Editor editor = getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
		editor.putString("version", App.versionName);
		editor.putInt("manSpriteType", settings.getForcedMode());
		editor.putBoolean("controlTilt", settings.isTiltEnabled());
		editor.putBoolean("controlKeys", settings.isKeysEnabled());
		editor.putBoolean("controlSwipe", settings.isSwipeEnabled());
		editor.putBoolean("swapAxesEnabled", settings.isTiltRotated());
		editor.putBoolean("showWholeMaze", settings.isFitToWidth());
		editor.putBoolean("showArrows", settings.isShowArrows());
		editor.putBoolean("enabledSound", settings.isSoundEnabled());
		editor.putBoolean("enabledVibrate", settings.isVibrateEnabled());
		editor.putString("username", user.getName());
		// Stored as an int to match the getInt read in onCreate.
		editor.putInt("userid", (int) user.getId());
		for (AdController.AdRule rule : AdController.AdRule.values()) {
			editor.putInt("adType_" + rule.name(), adManager.getAdType(rule));
		}
		for (AdInterstitialHandler.AdType type : AdInterstitialHandler.AdType.values()) {
			editor.putInt("adInterstitialType_" + type.name(), interstitialManager.getPriority(type));
		}
		editor.putLong("lastInterstitialTime", interstitialManager.getLastShownTime());
		editor.putString("appsAvailable", adManager.getAvailableApps());
		editor.putString("recentChanges", recentChanges);
		editor.commit();
	}

	public void setRecentChanges(String string) {
		recentChanges = string;
	}

	public String getRecentChanges() {
		return recentChanges;
	}

	public GameSettings getSettings() {
		return settings;
	}

	public void vibrate() {
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 200 ms.
		v.vibrate(200);

	}

	public void exitApp() {
		Logger2.info("MainActivity", "Exit Ghost Munch Game");
		// finish leads through onStop and onDestroy, which save the preferences and release the ad
		// objects.
		finish();
	}
}
