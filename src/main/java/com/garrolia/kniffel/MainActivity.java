/*
 * Runs the whole dice game as one activity driven by a small state machine. setState marks a
 * change as pending and posts the target state to a main-thread handler; the handler builds that
 * screen's views and then publishes the state. A background thread ticks about every 60 ms and
 * runs the logic of whichever state is published. The intro and brand logic load settings and
 * build the game view on that thread, then move on by themselves; later screens react to clicks,
 * keys, check boxes and text entry on the main thread. Settings are written to a private file on
 * pause, each sound effect has its own media player, and store links are fetched from a web
 * service in the background.
 */
package com.garrolia.kniffel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrolia.bilibs.Banners;
import com.garrolia.bilibs.Comercial;
import com.garrolia.bilibs.ComercialDialog;
import com.garrolia.bilibs.NetworkUtils;
import com.google.ads.AdSize;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * One object is the listener for every button, check box, name field and the accelerometer, so
 * each callback tells its sources apart by comparing the view reference with the fields below.
 */
public class MainActivity extends Activity implements
		View.OnClickListener,
		CompoundButton.OnCheckedChangeListener,
		TextView.OnEditorActionListener,
		View.OnTouchListener,
		SensorEventListener {
	
	/**
	 * Value before the handler has published any state; onPause skips saving and
	 * onWindowFocusChanged skips the music while it holds.
	 */
	protected final static int				ACTIVITY_STATE_NONE						= -1;
	/**
	 * Marks a pending transition: setState stores it before posting, so the worker's switch falls
	 * to its default branch and clicks are dropped until the handler publishes the target state.
	 */
	protected final static int				ACTIVITY_STATE_CHANGE_STATE				= 0;
	/**
	 * States from INTRO to BUY_FULL_VERSION double as Message.what codes, and runQueuedStateChange
	 * walks that contiguous range, so a new state must stay inside it or the loop bounds must grow
	 * with it.
	 */
	protected final static int				ACTIVITY_STATE_INTRO					= 1;
	protected final static int				ACTIVITY_STATE_BRAND					= 2;
	protected final static int				ACTIVITY_STATE_SOUNDQUESTION			= 3;
	protected final static int				ACTIVITY_STATE_MENU						= 4;
	protected final static int				ACTIVITY_STATE_NEWGAME					= 5;
	protected final static int				ACTIVITY_STATE_HELP						= 6;
	protected final static int				ACTIVITY_STATE_HIGHSCORE				= 7;
	protected final static int				ACTIVITY_STATE_OPTIONS					= 8;
	protected final static int				ACTIVITY_STATE_MOREGAMES				= 9;
	protected final static int				ACTIVITY_STATE_GAME						= 10;
	protected final static int				ACTIVITY_STATE_GAME_RANKING				= 11;
	protected final static int				ACTIVITY_STATE_BUY_FULL_VERSION			= 12;
	
	/**
	 * Target length in milliseconds of one worker tick, with the state logic counted inside it.
	 */
	protected final static long				ACTIVITY_THREAD_TIME					= 60;
	/**
	 * Shortest sleep between ticks, so even a slow tick yields the CPU for 10 ms.
	 */
	protected final static long				ACTIVITY_THREAD_TIME_SLEEP_MIN			= 10;
	
	/**
	 * Filled by initPhase0 with "v" plus the package version name, or "N/A" when the lookup fails;
	 * until then it is null, and the help screen and the User-Agent header both read it.
	 */
	private static String					GAME_VERSION							= null;
	/**
	 * Private file read by loadData and written by saveData; its layout is fixed purely by the
	 * order of their reads and writes.
	 */
	private final static String				GAME_CFG_FILE							= "kniffel.cfg";
	
	/**
	 * Minimum time in ms the intro layout stays up, counted from the start of introStateLogic, so
	 * the loading done there uses up part of it rather than adding to it.
	 */
	private final static int				INTRO_SHOW_TIME							= 2000;
	private final static int				BRAND_SHOW_TIME							= 2000;
	
	/**
	 * Cleared only by onDestroy; the worker checks it once per tick and then leaves its loop.
	 */
	private volatile boolean				activityThreadRunning					= true;
	
	/**
	 * Written under the activity's lock by setState and the handler and read by the worker each
	 * tick; volatile lets the worker see a change on its next tick.
	 */
	private volatile int					activityState							= ACTIVITY_STATE_NONE;
	/**
	 * Holds the tick's start time first and is then reused for the milliseconds left to sleep.
	 */
	private long							threadTime								= 0;

	/**
	 * Created while the activity is constructed, so it runs its messages on the main thread. Each
	 * message first builds the views of the target screen and only then publishes msg.what as the
	 * current state, so the worker never runs a state's logic before that state's views exist.
	 */
	Handler									activityHandler							= new Handler() {
																						public void handleMessage(Message msg) {
																							switch (msg.what) {
																							case ACTIVITY_STATE_INTRO:
																								initIntroState();
																								break;
																							case ACTIVITY_STATE_BRAND:
																								initBrandState();
																								break;
																							case ACTIVITY_STATE_SOUNDQUESTION:
																								initSoundQuestionState();
																								break;
																							case ACTIVITY_STATE_MENU:
																								initMenuState();
																								break;
																							case ACTIVITY_STATE_NEWGAME:
																								initNewGameState();
																								break;
																							case ACTIVITY_STATE_HELP:
																								initHelpState();
																								break;
																							case ACTIVITY_STATE_HIGHSCORE:
																								initHighScoreState();
																								break;
																							case ACTIVITY_STATE_OPTIONS:
																								initOptionsState();
																								break;
																							case ACTIVITY_STATE_MOREGAMES:
																								initMoreGamesState();
																								break;
																							case ACTIVITY_STATE_GAME:
																								initGameState();
																								break;
																							case ACTIVITY_STATE_GAME_RANKING:
																								initGameRankingState();
																								break;
																							case ACTIVITY_STATE_BUY_FULL_VERSION:
																								initBuyFullVersion();
																								break;
																							default:
																								break;
																							}

																							// Uses the same monitor as setState and the waits in
																							// onPause and onWindowFocusChanged, so the pending
																							// marker and the published state are seen in order.
																							synchronized (MainActivity.this) {
																								activityState = msg.what;
																							}
																							super.handleMessage(msg);
																						}
																					};

	/**
	 * Worker that runs the current state's logic at a fixed cadence; onResume starts it, and
	 * onDestroy stops it through activityThreadRunning and waits for it to exit.
	 */
	private final Thread					activityThread							= new Thread(
																							new Runnable() {
																								public void run() {
																									try {

																										// Each pass is one tick: run the logic of the state
																										// read at that moment, then sleep for the rest of
																										// the tick.
																										while (activityThreadRunning) {
																											threadTime = System.currentTimeMillis();

																											// The thread object's own monitor is held for the
																											// whole logic step, so any code locking
																											// activityThread waits until the step has finished.
																											synchronized (activityThread) {
																												// A NONE or CHANGE_STATE value reaches the default
																												// branch, so during a transition a tick only sleeps.
																												switch (activityState) {
																												case ACTIVITY_STATE_INTRO:
																													introStateLogic();
																													break;
																												case ACTIVITY_STATE_BRAND:
																													brandStateLogic();
																													break;
																												case ACTIVITY_STATE_SOUNDQUESTION:
																													soundQuestionStateLogic();
																													break;
																												case ACTIVITY_STATE_MENU:
																													menuStateLogic();
																													break;
																												case ACTIVITY_STATE_NEWGAME:
																													newGameStateLogic();
																													break;
																												case ACTIVITY_STATE_HELP:
																													helpStateLogic();
																													break;
																												case ACTIVITY_STATE_HIGHSCORE:
																													highScoreStateLogic();
																													break;
																												case ACTIVITY_STATE_OPTIONS:
																													optionsStateLogic();
																													break;
																												case ACTIVITY_STATE_MOREGAMES:
																													moreGamesStateLogic();
																													break;
																												case ACTIVITY_STATE_GAME:
																													gameStateLogic();
																													break;
																												case ACTIVITY_STATE_GAME_RANKING:
																													gameRankingStateLogic();
																													break;
																												case ACTIVITY_STATE_BUY_FULL_VERSION:
																													buyFullVersionStateLogic();
																													break;
																												default:
																													break;
																												}

																											}

																											// Time left in the tick: with the 60 ms target, a 15
																											// ms step leaves 45 ms, a 55 ms step leaves 5 ms and
																											// a 100 ms step gives -40 ms.
																											threadTime = (ACTIVITY_THREAD_TIME - (System.currentTimeMillis() - threadTime));

																											// Clamps the sleep to at least 10 ms, so in the last
																											// two cases above the thread sleeps 10 ms instead of
																											// 5 or none.
																											Thread.sleep(threadTime > ACTIVITY_THREAD_TIME_SLEEP_MIN ? threadTime : ACTIVITY_THREAD_TIME_SLEEP_MIN);
																										}
																									} catch (InterruptedException e) {
																									}
																								}
																							});

	/**
	 * True on extra-large screens; it picks the HD game view, the larger ad size and the large
	 * banner set.
	 */
	private boolean							xlarge									= false;
	/**
	 * Edition flags read throughout for ads, layouts, store links and the server path; onCreate
	 * assigns both before anything reads them.
	 */
	public boolean							freeVersion								= false;
	public boolean							amazonVersion							= false;

	// DIALOG
	Button									dialogSkipButton						= null;
	Button									dialogBuyButton							= null;
	Dialog									dialog									= null;
	FrameLayout								frame									= null;
	/**
	 * Ad helper and interstitial dialog exist only when onCreate takes the free-edition branch;
	 * otherwise they stay null, which showComercial and onPause test for.
	 */
	private Comercial						comercial;
	private ComercialDialog					comercialDialog;

	// SOUND
	private MediaPlayer						menuAndGameMediaPlayer					= null;
	private MediaPlayer						clickMediaPlayer						= null;
	private MediaPlayer						cupMediaPlayer							= null;
	private MediaPlayer						diceskMediaPlayer						= null;
	/**
	 * Choice made on the sound question screen and stored in the settings file; musicEnabled and
	 * soundEnabled are derived from it when the player leaves that screen.
	 */
	private boolean							soundAvailable							= true;
	private boolean							musicEnabled							= false;
	private boolean							soundEnabled							= false;
	/**
	 * vibrationsAvailable is set from the vibrator service in initPhase2; vibrationsEnabled is the
	 * player's choice and is persisted.
	 */
	private boolean							vibrationsAvailable						= false;
	private boolean							vibrationsEnabled						= true;
	private Banners							banners;

	// SENSOR
	private SensorManager					sensorManager							= null;
	/**
	 * Set when a sensor manager exists; only then can the auto dice option be changed on the
	 * options screen.
	 */
	private boolean							accelerometerAvailable					= false;

	// SOUND QUESTION
	private Button							soundQuestionSoundButton				= null;
	private Button							soundQuestionNextButton					= null;
	private ImageButton						madnAdvertisment						= null;

	// MENU
	private Button							menuResumeGameButton					= null;
	private Button							menuNewGameButton						= null;
	private Button							menuHelpButton							= null;
	private Button							menuHigsScoreButton						= null;
	private Button							menuOptionsButton						= null;
	private Button							menuMoreGamesButton						= null;
	private Button							faceBookButton							= null;
	private Button							fullVersionButton						= null;

	// NEW GAME
	private EditText[]						newGameEditText							= new EditText[8];
	private Button							newGameIncreasePlayersButton			= null;
	private Button							newGameDecreasePlayersButton			= null;
	private Button							newGameIncreaseOpponentsButton			= null;
	private Button							newGameDecreaseOpponentsButton			= null;
	private TextView						newGameNumberOfPlayersTextView			= null;
	private TextView						newGameNumberOfOpponentsTextView		= null;
	private Button							newGameBackButton						= null;
	private Button							newGameNextButton						= null;

	// HELP
	private Button							helpBackButton							= null;
	private TextView						helpVersionTextView						= null;

	// HIGSCORE STATE
	private TextView						highscoresNameTextView0					= null;
	private TextView						highscoresNameTextView1					= null;
	private TextView						highscoresNameTextView2					= null;
	private TextView						highscoresNameTextView3					= null;
	private TextView						highscoresNameTextView4					= null;
	private TextView						highscoresNameTextView5					= null;
	private TextView						highscoresNameTextView6					= null;
	private TextView						highscoresNameTextView7					= null;
	private TextView						highscoresNameTextView8					= null;
	private TextView						highscoresNameTextView9					= null;
	private TextView						highscoresPointsTextView0				= null;
	private TextView						highscoresPointsTextView1				= null;
	private TextView						highscoresPointsTextView2				= null;
	private TextView						highscoresPointsTextView3				= null;
	private TextView						highscoresPointsTextView4				= null;
	private TextView						highscoresPointsTextView5				= null;
	private TextView						highscoresPointsTextView6				= null;
	private TextView						highscoresPointsTextView7				= null;
	private TextView						highscoresPointsTextView8				= null;
	private TextView						highscoresPointsTextView9				= null;
	private Button							highscoresBackButton					= null;
	private Button							highscoresNextButton					= null;

	/**
	 * When true on entering the high score screen, Next is shown in place of Back;
	 * initHighScoreState clears it after one use.
	 */
	protected boolean						highscoresIsNextButton					= false;

	// OPTIONS MENU
	private CheckBox						optionsMusicCheckBox					= null;
	private CheckBox						optionsSoundCheckBox					= null;
	private CheckBox						vibrationsCheckBox						= null;
	private CheckBox						autoDiceCheckBox						= null;
	private CheckBox						hintsCheckBox							= null;
	private Button							optionsBackButton						= null;

	// GAME STATE
	private GameView						gameView								= null;
	
	//BUY FULL VERSION STATE
	private Button buyFullVersionButton = null;

	// GAME RANKING
	RelativeLayout[]						gameRankingScrollRelativeLayout			= new RelativeLayout[8];
	ImageView[]								gameRankingFaceImageView				= new ImageView[8];
	TextView[]								gameRankingNameTextView					= new TextView[8];
	TextView[][]							gameRankingPointsTextView				= new TextView[8][19];
	private Button							gameRankingBackButton					= null;
	private Button							gameRankingMenuButton					= null;
	/**
	 * Like highscoresIsNextButton, asks initGameRankingState once for the next-style picture on
	 * the back button.
	 */
	protected boolean						gameRankingIsNextButton					= false;

	// COMUNICATION
    HttpClient 								httpclient 								= new DefaultHttpClient();
    BufferedReader							 in										= null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both edition flags are fixed here before any check; with both false the ad block below
		// is skipped and the full-edition banner set is chosen.
		freeVersion = false;
		amazonVersion = false;
		
		// Masks the size bits of screenLayout and compares them with the extra-large size value.
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE){
	    	xlarge = true;
	    }else{
	    	xlarge = false;
	    }
		
		if(freeVersion){
			comercial = new Comercial(this);
			
			if(xlarge){
				if(amazonVersion)
					comercial.initAdMob(this, AdSize.IAB_BANNER, "YOUR_ADMOB_ID_AMAZON");
				else
					comercial.initAdMob(this, AdSize.IAB_BANNER, "YOUR_ADMOB_ID");
			}else{
				if(amazonVersion)
					comercial.initAdMob(this, AdSize.BANNER    , "YOUR_ADMOB_ID_AMAZON");
				else
					comercial.initAdMob(this, AdSize.BANNER    , "YOUR_ADMOB_ID");
			}

			// The interstitial starts counting at step zero; each new game resets it and sets its
			// count to one.
			comercialDialog = new ComercialDialog(this, comercial, "and-kniffel/and-kniffel-free",
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			comercialDialog.setCountStep(0);
		}
		
		// Starts the machine: the handler shows the intro layout, and once onResume has started
		// the worker, introStateLogic runs there.
		setState(ACTIVITY_STATE_INTRO);
		
		// With amazonVersion set no banners object is created, so every later use of banners must
		// test amazonVersion first, as initMenuState does.
		if(!amazonVersion){
			if(freeVersion){
				banners = new Banners(MainActivity.this, "and-kniffel-free-more", xlarge);
			}else{
				banners = new Banners(MainActivity.this, "and-kniffel-full-more", xlarge);
			}
			
			// Starts loading the banner set; initMenuState shows More Games only once
			// isBannersReady reports true.
			banners.execute();
		}
	}
	
	/**
	 * Shows the interstitial when the free-edition branch created one; otherwise the call does
	 * nothing.
	 */
	public void showComercial(){
		if(comercialDialog != null)
			comercialDialog.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		// Starts the worker on the first resume; a thread that is still alive is left running on
		// later resumes.
		if (activityThread.isAlive() == false) {
			activityThread.start();
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		// stopAllSounds stops only the music; effect players are left to finish.
		stopAllSounds();// Stop ALL sounds
		
		// onPause runs on the main thread, where the handler would deliver a pending change, so it
		// delivers the change itself through runQueuedStateChange and polls every 10 ms until the
		// state is no longer CHANGE_STATE; only waiting would never end.
		for (;;) {
			synchronized (this) {
				if (activityState != ACTIVITY_STATE_CHANGE_STATE)
					break;
			}
			runQueuedStateChange();

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}

		// Save Data to NVRAM
		if (activityState != ACTIVITY_STATE_NONE && activityState != ACTIVITY_STATE_INTRO) {
			// Skipped in NONE and INTRO because saveData writes through the game view, which the
			// intro logic builds and which may not exist yet.
			saveData();
		}

		// The interstitial's counters are saved whenever one exists, whatever the state.
		if(comercialDialog != null)
			comercialDialog.saveData();
		// A paused game or ranking is left for the menu, so returning shows the menu with Resume;
		// the game itself stays in gameView.
		if (activityState == ACTIVITY_STATE_GAME || activityState == ACTIVITY_STATE_GAME_RANKING) {
			setState(ACTIVITY_STATE_MENU);

		}

		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	

	@Override
	protected void onDestroy() {
		// The worker notices this at the end of its current tick and leaves its loop.
		activityThreadRunning = false;

		// Polls until the worker has exited, at most one logic step plus one sleep, so the game
		// view is not released while gameLogic may still be using it.
		while (activityThread.isAlive() == true) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}

		// gameView is still null if the activity is destroyed before initPhase0 has run.
		if(gameView != null){
			gameView.releaseGameGraphics();
			gameView.releaseGameResources();
		}
		// Frees the sensor and media players only after the worker has stopped, so no tick can
		// reach them.
		releaseActivityResources();

		System.gc();

		super.onDestroy();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Focus also comes back after dialogs, the banner screen and the store, so the pending
		// change is drained here for the same reason as in onPause.
		if (hasFocus) {

			for (;;) {
				synchronized (this) {
					if (activityState != ACTIVITY_STATE_CHANGE_STATE)
						break;
				}
				runQueuedStateChange();

				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}

			// Resume the menu music
			if (activityState != ACTIVITY_STATE_NONE) {
				// Restarts the music at full volume on menu-like screens; intro, brand, sound
				// question, more games and the running game are left out, the game keeping the
				// lower volume set when it was entered.
				if (activityState != ACTIVITY_STATE_INTRO && activityState != ACTIVITY_STATE_BRAND && activityState != ACTIVITY_STATE_SOUNDQUESTION
						&& activityState != ACTIVITY_STATE_MOREGAMES && activityState != ACTIVITY_STATE_GAME) {
					// startMenuOrGameMusic creates a player only when none is playing and music is
					// enabled, so a focus change while music plays only resets the volume.
					startMenuOrGameMusic(true);
				}
			}
		}

		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * First loading step, run on the worker during the intro: reads the version, builds the game
	 * view for the screen size and then overlays the saved settings.
	 */
	private void initPhase0() {
		PackageManager packageManager = getPackageManager();
		try {
			// The lookup uses a fixed package name; when it is not found the version shows as
			// "N/A".
			PackageInfo pi = packageManager.getPackageInfo("com.garrolia.kniffel", 0);
			GAME_VERSION = "v" + pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			GAME_VERSION = "N/A";
		}
		
		if(xlarge){
			gameView = new GameViewHD(this);	
		}else{
			gameView = new GameViewSD(this);	
		}
		// Defaults are set before loadData, so a missing or broken file still leaves a usable
		// view.
		gameView.initGameView();
		loadData();
	}

	/**
	 * Second loading step during the intro; the game view must already exist from initPhase0.
	 */
	private void initPhase1() {
		gameView.initGameGraphics0();
	}

	/**
	 * Third loading step, run on the worker during the brand screen: the rest of the graphics plus
	 * the vibrator and accelerometer.
	 */
	private void initPhase2() {
		gameView.initGameGraphics1();

		// Without a vibrator service vibration is also switched off, overriding a setting loaded
		// in initPhase0.
		if (getSystemService(VIBRATOR_SERVICE) != null) {
			vibrationsAvailable = true;
		} else {
			vibrationsAvailable = false;
			vibrationsEnabled = false;
		}

		// Registers for the default accelerometer at game rate; readings arrive in onSensorChanged
		// and are passed on to the game view.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		if (sensorManager != null) {
			accelerometerAvailable = true;
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		} else {
			// Without sensors the dice can't be shaken, so auto dice is forced on and the options
			// screen keeps that box disabled.
			accelerometerAvailable = false;
			gameView.optionsAutodiceOn = true; // force auto dices
		}
	}

	/**
	 * Unregisters the sensor and stops and releases all four media players, leaving each field
	 * null, then drops the game view.
	 */
	private void releaseActivityResources() {
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
		sensorManager = null;

		if (menuAndGameMediaPlayer != null) {
			menuAndGameMediaPlayer.stop();
			menuAndGameMediaPlayer.release();
			menuAndGameMediaPlayer = null;
		}

		if (clickMediaPlayer != null) {
			clickMediaPlayer.stop();
			clickMediaPlayer.release();
			clickMediaPlayer = null;
		}

		if (cupMediaPlayer != null) {
			cupMediaPlayer.stop();
			cupMediaPlayer.release();
			cupMediaPlayer = null;
		}

		if (diceskMediaPlayer != null) {
			diceskMediaPlayer.stop();
			diceskMediaPlayer.release();
			diceskMediaPlayer = null;
		}

		gameView = null;
	}

	/**
	 * Callable from either thread: the pending marker is set at once under the lock, while the
	 * screen is built later on the main thread when the handler gets the message.
	 */
	protected void setState(int newState) {
		synchronized (this) {
			activityState = ACTIVITY_STATE_CHANGE_STATE;
		}

		// Each state from INTRO to BUY_FULL_VERSION is copied into what unchanged.
		Message msg = new Message();
		if (newState == ACTIVITY_STATE_INTRO)
			msg.what = ACTIVITY_STATE_INTRO;
		if (newState == ACTIVITY_STATE_BRAND)
			msg.what = ACTIVITY_STATE_BRAND;
		if (newState == ACTIVITY_STATE_SOUNDQUESTION)
			msg.what = ACTIVITY_STATE_SOUNDQUESTION;
		if (newState == ACTIVITY_STATE_MENU)
			msg.what = ACTIVITY_STATE_MENU;
		if (newState == ACTIVITY_STATE_NEWGAME)
			msg.what = ACTIVITY_STATE_NEWGAME;
		if (newState == ACTIVITY_STATE_HELP)
			msg.what = ACTIVITY_STATE_HELP;
		if (newState == ACTIVITY_STATE_HIGHSCORE)
			msg.what = ACTIVITY_STATE_HIGHSCORE;
		if (newState == ACTIVITY_STATE_OPTIONS)
			msg.what = ACTIVITY_STATE_OPTIONS;
		if (newState == ACTIVITY_STATE_MOREGAMES)
			msg.what = ACTIVITY_STATE_MOREGAMES;
		if (newState == ACTIVITY_STATE_GAME)
			msg.what = ACTIVITY_STATE_GAME;
		if (newState == ACTIVITY_STATE_GAME_RANKING)
			msg.what = ACTIVITY_STATE_GAME_RANKING;
		if (newState == ACTIVITY_STATE_BUY_FULL_VERSION)
			msg.what = ACTIVITY_STATE_BUY_FULL_VERSION;

		// The message is only queued, so the old screen stays visible until the main thread
		// reaches it.
		activityHandler.sendMessage(msg);
	}

	/** Runs a state change that setState has queued for the main thread: a wait for it there would never end. */
	private void runQueuedStateChange() {
		// Checks each state code from INTRO to BUY_FULL_VERSION; a queued message is removed first
		// so the looper can't deliver it a second time, then passed straight to handleMessage on
		// the calling thread.
		for (int state = ACTIVITY_STATE_INTRO; state <= ACTIVITY_STATE_BUY_FULL_VERSION; state++) {
			if (activityHandler.hasMessages(state)) {
				activityHandler.removeMessages(state);
				activityHandler.handleMessage(Message.obtain(activityHandler, state));
			}
		}
	}

	@Override
	public void onClick(View view) {

		// Clicks in NONE or during a pending change are dropped, so a quick second tap can't queue
		// another transition or act on views being replaced.
		synchronized (this) {
			if (activityState == ACTIVITY_STATE_NONE || activityState == ACTIVITY_STATE_CHANGE_STATE) {
				return;
			}
		}

		// The click sound comes before the action and plays only if effects are already enabled.
		startClickSound();

		if (view == soundQuestionSoundButton) {
			// Flips the choice and swaps the button picture to match; nothing is switched on until
			// Next is pressed.
			soundAvailable = (soundAvailable == false);

			if (soundAvailable == true) {
				soundQuestionSoundButton.setBackgroundResource(R.drawable.sound_button_on);
			} else {
				soundQuestionSoundButton.setBackgroundResource(R.drawable.sound_button_off);
			}
		} else {

			if (view == soundQuestionNextButton) {
				// The one sound choice switches both music and effects, and the music starts at
				// menu volume.
				if (soundAvailable == true) {
					musicEnabled = true;
					soundEnabled = true;
					startMenuOrGameMusic(true);
				} else {
					musicEnabled = false;
					soundEnabled = false;
				}
				setState(ACTIVITY_STATE_MENU);
			} else {
				if (view == madnAdvertisment) {
					// Store and web links need a network; without one a short toast is shown and
					// nothing else happens.
					if (isNetworkAvailable()) {
						openStoreAddress("and-mensch-free");
					} else {
						Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
					}
				} else {
					if (view == fullVersionButton) {
						if (isNetworkAvailable()) {
							openStoreAddress("and-kniffel");
						} else {
							Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
						}
					} else {
						if (view == faceBookButton) {
							if (isNetworkAvailable()) {
								// Opens a fixed social page in the browser.
								Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri
										.parse("http://goto.vendor.example/fb-vendor/Kniffel-Lite"));
								startActivity(goToMarket);
							} else {
								Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
							}
						} else {
							if (view == menuResumeGameButton) {
								// Lowers the music to game volume; play resumes on the ranking
								// screen if the game was showing one.
								startMenuOrGameMusic(false);
								if (gameView.gamePresentingRanking) {
									setState(ACTIVITY_STATE_GAME_RANKING);
								} else {
									setState(ACTIVITY_STATE_GAME);
								}
							} else {
								if (view == menuNewGameButton) {
									setState(ACTIVITY_STATE_NEWGAME);
								} else {
									if (view == menuHelpButton) {
										setState(ACTIVITY_STATE_HELP);
									} else {
										if (view == menuHigsScoreButton) {
											setState(ACTIVITY_STATE_HIGHSCORE);
										} else {
											if (view == menuOptionsButton) {
												setState(ACTIVITY_STATE_OPTIONS);
											} else {
												if (view == menuMoreGamesButton) {
													setState(ACTIVITY_STATE_MOREGAMES);
												} else {
													if (view == newGameIncreasePlayersButton) {
														increaseNumberOfPlayers();
													} else {
														if (view == newGameDecreasePlayersButton) {
															decreaseNumberOfPlayers();
														} else {
															if (view == newGameIncreaseOpponentsButton) {
																increaseNumberOfOpponents();
															} else {
																if (view == newGameDecreaseOpponentsButton) {
																	decreaseNumberOfOpponents();
																} else {
																	if (view == newGameBackButton) {
																		setState(ACTIVITY_STATE_MENU);
																	} else {
																		if (view == newGameNextButton) {

																			// Starting a new game drops the music to game
																			// volume, and in the free edition restarts the ad
																			// counters with the interstitial count at one.
																			startMenuOrGameMusic(false);

																			if (freeVersion) {
																				comercial.reset();
																				comercialDialog.reset();
																				comercialDialog.setCount(1);
																			}

																			// initGame builds the game from the names and player
																			// counts that the new game screen stored in
																			// gameView.
																			gameView.initGame();

																			// If any of the eight slot names equals a fixed
																			// name, ignoring case, the cheat flag is set and the
																			// device buzzes once; the loop stops at the first
																			// match.
																			for (int i = 0; i < 8; i++) {
																				if (gameView.newGameRealPlayerNames[i].equalsIgnoreCase("tbtester")) {
																					gameView.gameCheatCodeEnabled = true;
																					vibrate();
																					break;
																				}
																			}

																			setState(ACTIVITY_STATE_GAME);
																		} else {
																			if (view == helpBackButton) {
																				setState(ACTIVITY_STATE_MENU);
																			} else {
																				if (view == highscoresBackButton || view == highscoresNextButton) {
																					// Clears the mark on the newest entries, so on the
																					// next visit all ten rows are drawn white.
																					for (int i = 0; i < 10; i++) {
																						gameView.gameHigscoreLast[i] = false;
																					}
																					setState(ACTIVITY_STATE_MENU);
																				} else {
																					if (view == optionsBackButton) {
																						setState(ACTIVITY_STATE_MENU);
																					} else {
																						if (view == gameRankingMenuButton) {
																							// Leaving the ranking for the menu restores full
																							// music volume.
																							startMenuOrGameMusic(true);
																							setState(ACTIVITY_STATE_MENU);
																						} else {
																							if (view == gameRankingBackButton) {
																								// The ranking's back button is passed to the game
																								// view, which decides how play continues.
																								gameView.switchFromRankingView();
																							} else {
																								if(view == buyFullVersionButton) {
																									if (isNetworkAvailable()) {
																										openStoreAddress("and-kniffel");
																									} else {
																										Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
																									}
																								}
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		
		// Keys are consumed by default; only the branches below hand them to the platform.
		boolean handled = true;
		
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			// The menu key reaches the platform only on the main menu and the banner screen;
			// elsewhere it is swallowed.
			if(activityState == ACTIVITY_STATE_MENU || activityState == ACTIVITY_STATE_MOREGAMES){
				handled = super.onKeyDown(keyCode, event);	
			}
		}
		else
		{			
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				// Back plays a click sound in every state, even where the switch below does
				// nothing.
				startClickSound();
				
				// During NONE or a pending change no case matches, so back is ignored until the
				// new screen is up.
				synchronized (this) {
					switch(activityState)
					{
						// Back on the intro, brand, sound question, main menu and banner screens
						// closes the activity.
						case ACTIVITY_STATE_INTRO:
						{
							finish();
						}
						break;
						
						case ACTIVITY_STATE_BRAND:
						{	
							finish();
						}
						break;
							
						case ACTIVITY_STATE_SOUNDQUESTION:
						{	
							finish();
						}
						break;
						
						case ACTIVITY_STATE_MENU:
						{
							finish();
						}
						break;
						
						case ACTIVITY_STATE_NEWGAME:
						{
							setState(ACTIVITY_STATE_MENU);
						}
						break;
						
						case ACTIVITY_STATE_HELP:
						{
							setState(ACTIVITY_STATE_MENU);
						}
						break;
						
						case ACTIVITY_STATE_HIGHSCORE:
						{
							setState(ACTIVITY_STATE_MENU);
						}
						break;
						
						case ACTIVITY_STATE_OPTIONS:
						{
							setState(ACTIVITY_STATE_MENU);
						}
						break;
						
						case ACTIVITY_STATE_MOREGAMES:
						{
							finish();
						}
						break;
						
						case ACTIVITY_STATE_GAME:
						{
							// Leaving a game restores full menu volume before switching; the game
							// stays in gameView for Resume.
							startMenuOrGameMusic(true);
							setState(ACTIVITY_STATE_MENU);
						}
						break;
						
						case ACTIVITY_STATE_GAME_RANKING:
						{
							startMenuOrGameMusic(true);
							setState(ACTIVITY_STATE_MENU);
						}
						break;
						
						case ACTIVITY_STATE_BUY_FULL_VERSION:
							// Back from the buy screen returns to the menu, like the other
							// sub-screens.
							setState(ACTIVITY_STATE_MENU);
						break;
						
						
						default:
						break;
					}
				}
				
				// Back is always reported as handled, so the platform never finishes the activity
				// by itself.
				handled = true;
			}else{
				handled = super.onKeyDown(keyCode, event);
			}
		}
		
		return handled;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {

		// Playing here before the change gives exactly one click per toggle of the sound box:
		// turning effects off clicks here while still on, turning them on clicks from the call
		// further down.
		startClickSound();

		if (view == optionsMusicCheckBox) {
			if (isChecked == true) {
				musicEnabled = true;
				// Checking music creates a player at full volume; unchecking stops and releases
				// it.
				startMenuOrGameMusic(true);
			} else {
				musicEnabled = false;
				stopAllSounds();
			}
		} else {
			if (view == optionsSoundCheckBox) {
				if (isChecked == true) {
					soundEnabled = true;
					startClickSound();
				} else {
					soundEnabled = false;
				}
			} else {
				if (view == vibrationsCheckBox) {
					// The buzz confirms the new setting and only happens when it was switched on.
					vibrationsEnabled = isChecked;
					vibrate();
				} else {
					if (view == autoDiceCheckBox) {
						// Auto dice and hints live in the game view, so they are saved with its
						// data in saveData.
						gameView.optionsAutodiceOn = isChecked;
					} else {
						if (view == hintsCheckBox) {
							gameView.optionsHintsOn = isChecked;
						}
					}
				}
			}
		}
	}

	

	/**
	 * Sets both channels to the same level and does nothing when no music player exists.
	 */
	protected void setVolume(float volume) {
		if (menuAndGameMediaPlayer != null) {
			menuAndGameMediaPlayer.setVolume(volume, volume);
		}
	}

	/**
	 * A new looping player is created only when none exists or the current one isn't playing, and
	 * only if music is enabled; the volume is set in every case, 1.0 for menu and 0.2 for game, so
	 * a call also changes the level of music already playing.
	 */
	protected void startMenuOrGameMusic(boolean menuMusic) {
		if (menuAndGameMediaPlayer == null || (menuAndGameMediaPlayer != null && menuAndGameMediaPlayer.isPlaying() == false)) {
			if (musicEnabled) {
				menuAndGameMediaPlayer = MediaPlayer.create(this, R.raw.music_menu);
				if (menuAndGameMediaPlayer != null) {
					menuAndGameMediaPlayer.setLooping(true);
					menuAndGameMediaPlayer.start();
				}
			}
		}

		if (menuMusic) {
			setVolume(1.0f);
		} else {
			setVolume(0.2f);
		}
	}

	/**
	 * The null field lets the next startMenuOrGameMusic create a fresh player.
	 */
	protected void stopMenuOrGameMusic() {
		if (menuAndGameMediaPlayer != null) {
			menuAndGameMediaPlayer.reset();
			menuAndGameMediaPlayer.release();
			menuAndGameMediaPlayer = null;
		}
	}

	/**
	 * Each call releases the previous click player and creates a new one, so rapid taps restart
	 * the sound instead of overlapping; if create returns null nothing plays.
	 */
	protected void startClickSound() {
		if (soundEnabled) {
			if (clickMediaPlayer != null) {
				clickMediaPlayer.reset();
				clickMediaPlayer.release();
			}

			clickMediaPlayer = MediaPlayer.create(this, R.raw.sound_click);
			if (clickMediaPlayer != null) {
				clickMediaPlayer.start();
			}
		}
	}

	/**
	 * Same restart pattern as the click sound, with its own player for the cup sound.
	 */
	protected void startCupSound() {
		if (soundEnabled) {
			if (cupMediaPlayer != null) {
				cupMediaPlayer.reset();
				cupMediaPlayer.release();
			}

			cupMediaPlayer = MediaPlayer.create(this, R.raw.sound_cup);
			if (cupMediaPlayer != null) {
				cupMediaPlayer.start();
			}
		}
	}

	/**
	 * Same restart pattern again, for the dice sound, which checkDicesSound and stopDicesSound
	 * also use.
	 */
	protected void startDicesSound() {
		if (soundEnabled) {
			if (diceskMediaPlayer != null) {
				diceskMediaPlayer.reset();
				diceskMediaPlayer.release();
			}

			diceskMediaPlayer = MediaPlayer.create(this, R.raw.sound_dices);
			if (diceskMediaPlayer != null) {
				diceskMediaPlayer.start();
			}
		}
	}

	/**
	 * Reports whether the dice sound is still running; false when no player exists.
	 */
	protected boolean checkDicesSound() {
		boolean soundIsPlaying = false;
		if (diceskMediaPlayer != null) {
			soundIsPlaying = diceskMediaPlayer.isPlaying();
		}
		return soundIsPlaying;
	}

	/**
	 * reset halts playback and leaves the player idle but not released; the next startDicesSound
	 * releases it.
	 */
	protected void stopDicesSound() {
		if (diceskMediaPlayer != null)
			diceskMediaPlayer.reset();
	}

	/**
	 * Only the background music is stopped; effect players keep playing to their end.
	 */
	private void stopAllSounds() {
		stopMenuOrGameMusic();
	}

	/**
	 * Buzzes for 300 ms only when the device has a vibrator and the player has vibration enabled.
	 */
	protected void vibrate() {
		if (vibrationsAvailable) {
			if (vibrationsEnabled) {
				((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(300);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Readings are dropped before initPhase2 and after releaseActivityResources; otherwise x,
		// y and z go to the game view as they arrive.
		if (sensorManager != null && gameView != null) {
			gameView.accelerometer(event.values[0], event.values[1], event.values[2]);
		}
	}

	/**
	 * Reads the file in the order saveData wrote it: the sound choice, the vibration choice, then
	 * the game view's own data.
	 */
	private void loadData() {
		try {
			FileInputStream fis = openFileInput(GAME_CFG_FILE);
			DataInputStream dis = new DataInputStream(fis);

			// Main Activity
			soundAvailable = dis.readBoolean();
			vibrationsEnabled = dis.readBoolean();

			// Game View
			gameView.loadData(dis);

			dis.close();
			fis.close();
		} catch (Throwable e) {
			// Any failure, including a missing file on first start, resets the game view to
			// defaults; booleans read before the failure keep the values read.
			gameView.initGameView();
		}
	}

	/**
	 * Writes in the same order loadData reads, so adding a setting means changing both in step.
	 */
	private void saveData() {
		try {
			// MODE_PRIVATE replaces any earlier file instead of appending to it.
			FileOutputStream fos = openFileOutput(GAME_CFG_FILE, MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);

			// Main Activity
			dos.writeBoolean(soundAvailable);
			dos.writeBoolean(vibrationsEnabled);

			// Game View
			gameView.saveData(dos);

			dos.close();
			fos.close();
		} catch (Throwable e) {
		}
	}

	/**
	 * Main-thread part of the intro only sets the layout; the loading happens in introStateLogic.
	 */
	private void initIntroState() {
		setContentView(R.layout.intro);
	}

	/**
	 * Runs once on the worker: the setState at its end marks a pending change, so the next tick
	 * finds CHANGE_STATE and doesn't repeat it. Loading counts toward the 2000 ms, so 1500 ms of
	 * loading leaves about 500 ms of waiting and 2500 ms leaves none.
	 */
	private void introStateLogic() {
		long startTime = System.currentTimeMillis();

		initPhase0();
		initPhase1();

		// Waits in 50 ms steps until the minimum show time has passed since the start.
		while ((System.currentTimeMillis() - startTime) < INTRO_SHOW_TIME) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}

		// Hands over to the brand screen only after initPhase0 and initPhase1 have finished.
		setState(ACTIVITY_STATE_BRAND);
	}

	private void initBrandState() {
		setContentView(R.layout.brand);
	}

	/**
	 * Same pattern as the intro: the last loading step runs first, then the brand screen stays up
	 * until BRAND_SHOW_TIME has passed since the start.
	 */
	private void brandStateLogic() {
		long startTime = System.currentTimeMillis();

		initPhase2();

		while ((System.currentTimeMillis() - startTime) < BRAND_SHOW_TIME) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}

		setState(ACTIVITY_STATE_SOUNDQUESTION);
	}

	/**
	 * The sound button starts from the loaded soundAvailable, so a returning player sees the last
	 * choice.
	 */
	private void initSoundQuestionState() {
		setContentView(R.layout.sound_question);

		soundQuestionSoundButton = (Button) findViewById(R.id.SoundQuestionSoundButton);
		soundQuestionSoundButton.setOnClickListener(this);
		if (soundAvailable == true) {
			soundQuestionSoundButton.setBackgroundResource(R.drawable.sound_button_on);
		} else {
			soundQuestionSoundButton.setBackgroundResource(R.drawable.sound_button_off);
		}

		soundQuestionNextButton = (Button) findViewById(R.id.SoundQuestionNextButton);
		soundQuestionNextButton.setOnClickListener(this);
		
		// Free edition with amazonVersion false shows the advert button and hides the full layout;
		// every other case hides the free layout.
		if(freeVersion && !amazonVersion){
			madnAdvertisment = (ImageButton) findViewById(R.id.SoundQuestionMADN);
			madnAdvertisment.setOnClickListener(this);
			
			findViewById(R.id.SoundQuestionLayoutFull).setVisibility(View.INVISIBLE);
		}else{
			findViewById(R.id.SoundQuestionLayoutFree).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Empty because this screen only reacts to main-thread events; the worker's ticks do nothing
	 * here.
	 */
	private void soundQuestionStateLogic() {

	}

	/**
	 * Rebuilt on every entry, so the buttons shown follow the current game and banner status.
	 */
	private void initMenuState() {
		setContentView(R.layout.menu);

		// The full-version button is only looked up and wired in the free edition with
		// amazonVersion false.
		if(freeVersion && !amazonVersion){
			fullVersionButton = (Button)findViewById(R.id.FullVersionButton);
			fullVersionButton.setOnClickListener(this);
			fullVersionButton.setVisibility(View.VISIBLE);
			
			findViewById(R.id.MenuLayoutFull).setVisibility(View.INVISIBLE);
		}else{
			findViewById(R.id.MenuLayoutFree).setVisibility(View.INVISIBLE);
		}
		
		menuResumeGameButton = (Button) findViewById(R.id.MenuResumeGameButton);
		// Resume only gets a listener, and only stays visible, once a game has started.
		if (gameView.gameHasStarted == true) {
			menuResumeGameButton.setOnClickListener(this);
		} else {
			menuResumeGameButton.setVisibility(View.INVISIBLE);
		}

		menuNewGameButton = (Button) findViewById(R.id.MenuNewGameButton);
		menuNewGameButton.setOnClickListener(this);

		menuHelpButton = (Button) findViewById(R.id.InfoButton);
		menuHelpButton.setOnClickListener(this);
		menuHigsScoreButton = (Button) findViewById(R.id.HiscoresButton);
		menuHigsScoreButton.setOnClickListener(this);
		menuOptionsButton = (Button) findViewById(R.id.OptionsButton);
		menuOptionsButton.setOnClickListener(this);
		menuMoreGamesButton = (Button) findViewById(R.id.MenuMoreGamesButton);
		menuMoreGamesButton.setOnClickListener(this);

		// amazonVersion is tested first because banners is null then; More Games appears only when
		// the banner set is ready.
		if(!amazonVersion && banners.isBannersReady()){
			menuMoreGamesButton.setVisibility(View.VISIBLE);
		}else{
			menuMoreGamesButton.setVisibility(View.INVISIBLE);
		}
		
		faceBookButton = (Button) findViewById(R.id.FaceBookButton);
		// The social page button gets a listener only when amazonVersion is false and is hidden
		// otherwise.
		if (!amazonVersion){
			faceBookButton.setOnClickListener(this);
		}else{
			faceBookButton.setVisibility(View.INVISIBLE);
		}
	}

	private void menuStateLogic() {

	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching an enabled name field locks the counters and other fields so only that name is
		// edited; onEditorAction unlocks them. Returning false lets the touch reach the field,
		// which takes focus and opens the keyboard.
		if(v.isEnabled() == true){
			if(v instanceof EditText){
				disablAllExceptEditText((EditText)v);
			}
		}
		
		return false;
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		
		// Handles all eight fields whichever one fired: a blank one gets a default, e.g. index 2
		// becomes GAME_PLAYER_NAME plus " 3", each text is copied to newGameRealPlayerNames and
		// the keyboard is hidden.
		for(int i = 0; i < 8; i++){
			
			if(newGameEditText[i].getText().toString().equals("")){
				newGameEditText[i].setText(gameView.GAME_PLAYER_NAME + " " + Integer.toString(i+1));
			}
			
			gameView.newGameRealPlayerNames[i] = newGameEditText[i].getText().toString();	
			
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(newGameEditText[i].getWindowToken(), 0);
		}
		
		// Unlocks the controls locked in onTouch and reapplies visibility for the current counts.
		checkRealPlayersTextFields();
		
		// Returning false leaves the field's default action handling in place.
		return false;
	}

	private void initNewGameState() {
		
		//Put graphic layout
		setContentView(R.layout.new_game);
		
		//Initialise Buttons and TextViews
		newGameEditText[0] = (EditText) findViewById(R.id.NewGameEditText0);
		// Fields are filled from the names held in gameView, so names carry over from one game to
		// the next.
		newGameEditText[0].setText(gameView.newGameRealPlayerNames[0]);
		newGameEditText[0].setOnEditorActionListener(this);
		newGameEditText[0].setOnTouchListener(this);
		newGameEditText[1] = (EditText) findViewById(R.id.NewGameEditText1);
		newGameEditText[1].setText(gameView.newGameRealPlayerNames[1]);
		newGameEditText[1].setOnEditorActionListener(this);
		newGameEditText[1].setOnTouchListener(this);
		newGameEditText[2] = (EditText) findViewById(R.id.NewGameEditText2);
		newGameEditText[2].setText(gameView.newGameRealPlayerNames[2]);
		newGameEditText[2].setOnEditorActionListener(this);
		newGameEditText[2].setOnTouchListener(this);
		newGameEditText[3] = (EditText) findViewById(R.id.NewGameEditText3);
		newGameEditText[3].setText(gameView.newGameRealPlayerNames[3]);
		newGameEditText[3].setOnEditorActionListener(this);
		newGameEditText[3].setOnTouchListener(this);
		newGameEditText[4] = (EditText) findViewById(R.id.NewGameEditText4);
		newGameEditText[4].setText(gameView.newGameRealPlayerNames[4]);
		newGameEditText[4].setOnEditorActionListener(this);
		newGameEditText[4].setOnTouchListener(this);
		newGameEditText[5] = (EditText) findViewById(R.id.NewGameEditText5);
		newGameEditText[5].setText(gameView.newGameRealPlayerNames[5]);
		newGameEditText[5].setOnEditorActionListener(this);
		newGameEditText[5].setOnTouchListener(this);
		newGameEditText[6] = (EditText) findViewById(R.id.NewGameEditText6);
		newGameEditText[6].setText(gameView.newGameRealPlayerNames[6]);
		newGameEditText[6].setOnEditorActionListener(this);
		newGameEditText[6].setOnTouchListener(this);
		newGameEditText[7] = (EditText) findViewById(R.id.NewGameEditText7);
		newGameEditText[7].setText(gameView.newGameRealPlayerNames[7]);
		newGameEditText[7].setOnEditorActionListener(this);
		newGameEditText[7].setOnTouchListener(this);
		
		newGameIncreasePlayersButton = (Button) findViewById(R.id.NewGameIncreasePlayersButton);
		newGameIncreasePlayersButton.setOnClickListener(this);
		newGameDecreasePlayersButton = (Button) findViewById(R.id.NewGameDecreasePlayersButton);
		newGameDecreasePlayersButton.setOnClickListener(this);
		newGameIncreaseOpponentsButton = (Button) findViewById(R.id.NewGameIncreaseOpponentsButton);
		newGameIncreaseOpponentsButton.setOnClickListener(this);
		newGameDecreaseOpponentsButton = (Button) findViewById(R.id.NewGameDecreaseOpponentsButton);
		newGameDecreaseOpponentsButton.setOnClickListener(this);
		
		newGameNumberOfPlayersTextView = (TextView) findViewById(R.id.NewGameNumberOfPlayersTextView);
		// Counts come from gameView and are changed there directly by the counter buttons.
		newGameNumberOfPlayersTextView.setText(Integer.toString(gameView.newGameNumberOfRealPlayers));
		newGameNumberOfOpponentsTextView = (TextView) findViewById(R.id.NewGameNumberOfOpponentsTextView);
		newGameNumberOfOpponentsTextView.setText(Integer.toString(gameView.newGameNumberOfAIPlayers));
		
		newGameBackButton = (Button) findViewById(R.id.NewGameBackButton);
		newGameBackButton.setOnClickListener(this);
		newGameNextButton = (Button) findViewById(R.id.NewGameNextButton);
		newGameNextButton.setOnClickListener(this);
		
		// Applies colours and visibility for the stored counts before the screen is first shown.
		checkRealPlayersTextFields();
	}

	private void newGameStateLogic() {
	}

	private void checkRealPlayersTextFields() {
		
		// Enables everything, then styles by slot: real players black, AI players gray, the rest
		// hidden. With 2 real and 3 AI, fields 0 and 1 are black, 2 to 4 gray and 5 to 7 hidden.
		newGameIncreasePlayersButton.setEnabled(true);
		newGameDecreasePlayersButton.setEnabled(true);
		newGameIncreaseOpponentsButton.setEnabled(true);
		newGameDecreaseOpponentsButton.setEnabled(true);
		
		for (int i = 0; i < 8; i++) {
			newGameEditText[i].setEnabled(true);
			
			if (i < gameView.newGameNumberOfRealPlayers){
				
				newGameEditText[i].setVisibility(View.VISIBLE);		
				
				newGameEditText[i].setTextColor(Color.BLACK);
				
			}else{
				if(i < gameView.newGameNumberOfRealPlayers + gameView.newGameNumberOfAIPlayers){
					newGameEditText[i].setVisibility(View.VISIBLE);		
					
					newGameEditText[i].setTextColor(Color.GRAY);
				}else{
					newGameEditText[i].setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	private void disablAllExceptEditText(EditText editText) {
		// Disables the four counter buttons and every name field except the one passed, matched by
		// reference.
		newGameIncreasePlayersButton.setEnabled(false);
		newGameDecreasePlayersButton.setEnabled(false);
		newGameIncreaseOpponentsButton.setEnabled(false);
		newGameDecreaseOpponentsButton.setEnabled(false);
		
		for (int i = 0; i < 8; i++) {
			if (newGameEditText[i] == editText){
				newGameEditText[i].setEnabled(true);
			}else{
				newGameEditText[i].setEnabled(false);
			}
		}
	}

	private void increaseNumberOfPlayers() {
		// Real players are kept between 1 and 8.
		if (gameView.newGameNumberOfRealPlayers + 1 <= 8) {
			gameView.newGameNumberOfRealPlayers++;
			changeNumberOfRealPlayers();
		}
	}

	private void decreaseNumberOfPlayers() {
		if (gameView.newGameNumberOfRealPlayers - 1 > 0) {
			gameView.newGameNumberOfRealPlayers--;
			changeNumberOfRealPlayers();
		}
	}

	/**
	 * Keeps real plus AI players at 8 or fewer by lowering the AI count: with 3 AI, going from 5
	 * to 6 real players leaves 2 AI.
	 */
	private void changeNumberOfRealPlayers() {
		if (gameView.newGameNumberOfRealPlayers + gameView.newGameNumberOfAIPlayers > 8) {
			gameView.newGameNumberOfAIPlayers = 8 - gameView.newGameNumberOfRealPlayers;
		}

		newGameNumberOfPlayersTextView.setText(Integer.toString(gameView.newGameNumberOfRealPlayers));
		newGameNumberOfOpponentsTextView.setText(Integer.toString(gameView.newGameNumberOfAIPlayers));

		checkRealPlayersTextFields();
	}

	private void increaseNumberOfOpponents() {
		// AI players are kept between 0 and 7, so at least one real player can remain.
		if (gameView.newGameNumberOfAIPlayers + 1 < 8) {
			gameView.newGameNumberOfAIPlayers++;
			changeNumberOfOpponents();
		}
	}

	private void decreaseNumberOfOpponents() {
		if (gameView.newGameNumberOfAIPlayers - 1 >= 0) {
			gameView.newGameNumberOfAIPlayers--;
			changeNumberOfOpponents();
		}
	}

	/**
	 * Keeps the sum at 8 or fewer by lowering real players: 6 real and 2 AI, adding an AI gives 3
	 * AI and 5 real; since AI tops out at 7, real never drops below 1.
	 */
	private void changeNumberOfOpponents() {
		if (gameView.newGameNumberOfRealPlayers + gameView.newGameNumberOfAIPlayers > 8) {
			gameView.newGameNumberOfRealPlayers = 8 - gameView.newGameNumberOfAIPlayers;
		}

		newGameNumberOfPlayersTextView.setText(Integer.toString(gameView.newGameNumberOfRealPlayers));
		newGameNumberOfOpponentsTextView.setText(Integer.toString(gameView.newGameNumberOfAIPlayers));

		checkRealPlayersTextFields();
	}

	private void initHelpState() {
		
		//Put graphic layout
		setContentView(R.layout.help);

		//Initialise Buttons and TextViews
		helpBackButton = (Button) findViewById(R.id.HelpBackButton);
		// Both help buttons lead back to the menu through onClick.
		helpBackButton.setOnClickListener(this);

		helpVersionTextView = (TextView) findViewById(R.id.HelpVersionTextView);
		// Shows GAME_VERSION, set in initPhase0 long before the menu can reach this screen.
		helpVersionTextView.setText(GAME_VERSION);
	}

	private void helpStateLogic() {
	}

	private void initHighScoreState() {
		
		//Put graphic layout
		setContentView(R.layout.high_scores);
		
		//Initialise Buttons and TextViews
		highscoresNameTextView0 = (TextView) findViewById(R.id.HighScoresNameTextView0);
		// Ranks count from 1, so index 0 shows "1. " before the name; entries marked in
		// gameHigscoreLast are light gray, the others white.
		highscoresNameTextView0.setText("1. " + gameView.gameHigscoreNames[0]);
		highscoresNameTextView0.setTextColor(
				(gameView.gameHigscoreLast[0] == true) ? 
						(Color.LTGRAY) 
							: 
						(Color.WHITE)
		);
		highscoresNameTextView1 = (TextView) findViewById(R.id.HighScoresNameTextView1);
		highscoresNameTextView1.setText("2. " + gameView.gameHigscoreNames[1]);
		highscoresNameTextView1.setTextColor(
				(gameView.gameHigscoreLast[1] == true) ? 
						(Color.LTGRAY) 
							: 
						(Color.WHITE)
		);
		highscoresNameTextView2 = (TextView) findViewById(R.id.HighScoresNameTextView2);
		highscoresNameTextView2.setText("3. " + gameView.gameHigscoreNames[2]);
		highscoresNameTextView2.setTextColor(
				(gameView.gameHigscoreLast[2] == true) ? 
						(Color.LTGRAY) 
							: 
						(Color.WHITE)
		);
		highscoresNameTextView3 = (TextView) findViewById(R.id.HighScoresNameTextView3);
		highscoresNameTextView3.setText("4. " + gameView.gameHigscoreNames[3]);
		highscoresNameTextView3.setTextColor(
				(gameView.gameHigscoreLast[3] == true) ? 
						(Color.LTGRAY) 
							: 
						(Color.WHITE)
		);
		highscoresNameTextView4 = (TextView) findViewById(R.id.HighScoresNameTextView4);
		highscoresNameTextView4.setText("5. " + gameView.gameHigscoreNames[4]);
		highscoresNameTextView4.setTextColor(
				(gameView.gameHigscoreLast[4] == true) ? 
						(Color.LTGRAY) 
							: 
						(Color.WHITE)
		);
		highscoresNameTextView5 = (TextView) findViewById(R.id.HighScoresNameTextView5);
		highscoresNameTextView5.setText("6. " + gameView.gameHigscoreNames[5]);
		highscoresNameTextView5.setTextColor(
				(gameView.gameHigscoreLast[5] == true) ? 
						(Color.LTGRAY) 
							: 
						(Color.WHITE)
		);
		highscoresNameTextView6 = (TextView) findViewById(R.id.HighScoresNameTextView6);
		highscoresNameTextView6.setText("7. " + gameView.gameHigscoreNames[6]);
		highscoresNameTextView6.setTextColor(
				(gameView.gameHigscoreLast[6] == true) ? 
						(Color.LTGRAY) 
							: 
						(Color.WHITE)
		);
		highscoresNameTextView7 = (TextView) findViewById(R.id.HighScoresNameTextView7);
		highscoresNameTextView7.setText("8. " + gameView.gameHigscoreNames[7]);
		highscoresNameTextView7.setTextColor(
				(gameView.gameHigscoreLast[7] == true) ? 
						(Color.LTGRAY) 
							: 
						(Color.WHITE)
		);
		highscoresNameTextView8 = (TextView) findViewById(R.id.HighScoresNameTextView8);
		highscoresNameTextView8.setText("9. " + gameView.gameHigscoreNames[8]);
		highscoresNameTextView8.setTextColor(
				(gameView.gameHigscoreLast[8] == true) ? 
						(Color.LTGRAY) 
							: 
						(Color.WHITE)
		);
		highscoresNameTextView9 = (TextView) findViewById(R.id.HighScoresNameTextView9);
		highscoresNameTextView9.setText("10. " + gameView.gameHigscoreNames[9]);
		highscoresNameTextView9.setTextColor(
				(gameView.gameHigscoreLast[9] == true) ? 
						(Color.LTGRAY) 
							: 
						(Color.WHITE)
		);

		highscoresPointsTextView0 = (TextView) findViewById(R.id.HighScoresPointsTextView0);
		// Points rows use the same index and the same mark colouring as the name rows above.
		highscoresPointsTextView0.setText(Integer.toString(gameView.gameHigscorePoints[0]));
		highscoresPointsTextView0.setTextColor(
				(gameView.gameHigscoreLast[0] == true) ? 
						(Color.LTGRAY) 
							: 
						(Color.WHITE)
		);
		highscoresPointsTextView1 = (TextView) findViewById(R.id.HighScoresPointsTextView1);
		highscoresPointsTextView1.setText(Integer.toString(gameView.gameHigscorePoints[1]));
		highscoresPointsTextView1.setTextColor(
				(gameView.gameHigscoreLast[1] == true) ? 
						(Color.LTGRAY) 
							: 
						(Color.WHITE)
		);
		highscoresPointsTextView2 = (TextView) findViewById(R.id.HighScoresPointsTextView2);
		highscoresPointsTextView2.setText(Integer.toString(gameView.gameHigscorePoints[2]));
		highscoresPointsTextView2.setTextColor(
				(gameView.gameHigscoreLast[2] == true) ? 
						(Color.LTGRAY) 
							: 
						(Color.WHITE)
		);
		highscoresPointsTextView3 = (TextView) findViewById(R.id.HighScoresPointsTextView3);
		highscoresPointsTextView3.setText(Integer.toString(gameView.gameHigscorePoints[3]));
		highscoresPointsTextView3.setTextColor(
				(gameView.gameHigscoreLast[3] == true) ? 
						(Color.LTGRAY) 
							: 
						(Color.WHITE)
		);
		highscoresPointsTextView4 = (TextView) findViewById(R.id.HighScoresPointsTextView4);
		highscoresPointsTextView4.setText(Integer.toString(gameView.gameHigscorePoints[4]));
		highscoresPointsTextView4.setTextColor(
				(gameView.gameHigscoreLast[4] == true) ? 
						(Color.LTGRAY) 
							: 
						(Color.WHITE)
		);
		highscoresPointsTextView5 = (TextView) findViewById(R.id.HighScoresPointsTextView5);
		highscoresPointsTextView5.setText(Integer.toString(gameView.gameHigscorePoints[5]));
		highscoresPointsTextView5.setTextColor(
				(gameView.gameHigscoreLast[5] == true) ? 
						(Color.LTGRAY) 
							: 
						(Color.WHITE)
		);
		highscoresPointsTextView6 = (TextView) findViewById(R.id.HighScoresPointsTextView6);
		highscoresPointsTextView6.setText(Integer.toString(gameView.gameHigscorePoints[6]));
		highscoresPointsTextView6.setTextColor(
				(gameView.gameHigscoreLast[6] == true) ? 
						(Color.LTGRAY) 
							: 
						(Color.WHITE)
		);
		highscoresPointsTextView7 = (TextView) findViewById(R.id.HighScoresPointsTextView7);
		highscoresPointsTextView7.setText(Integer.toString(gameView.gameHigscorePoints[7]));
		highscoresPointsTextView7.setTextColor(
				(gameView.gameHigscoreLast[7] == true) ? 
						(Color.LTGRAY) 
							: 
						(Color.WHITE)
		);
		highscoresPointsTextView8 = (TextView) findViewById(R.id.HighScoresPointsTextView8);
		highscoresPointsTextView8.setText(Integer.toString(gameView.gameHigscorePoints[8]));
		highscoresPointsTextView8.setTextColor(
				(gameView.gameHigscoreLast[8] == true) ? 
						(Color.LTGRAY) 
							: 
						(Color.WHITE)
		);
		highscoresPointsTextView9 = (TextView) findViewById(R.id.HighScoresPointsTextView9);
		highscoresPointsTextView9.setText(Integer.toString(gameView.gameHigscorePoints[9]));
		highscoresPointsTextView9.setTextColor(
				(gameView.gameHigscoreLast[9] == true) ? 
						(Color.LTGRAY) 
							: 
						(Color.WHITE)
		);

		highscoresBackButton = (Button) findViewById(R.id.HighScoresBackButton);
		highscoresNextButton = (Button) findViewById(R.id.HighScoresNextButton);
		
		// Only one of Back and Next is visible and wired; in onClick both clear the marks and go
		// to the menu.
		if(highscoresIsNextButton == true){
			highscoresBackButton.setVisibility(View.INVISIBLE);
			highscoresNextButton.setOnClickListener(this);
		}else{
			highscoresNextButton.setVisibility(View.INVISIBLE);
			highscoresBackButton.setOnClickListener(this);
		}
		
		// Consumed here, so a later visit from the menu shows Back.
		highscoresIsNextButton = false;					
	}

	private void highScoreStateLogic() {
	}

	private void initOptionsState() {
	
		//Put graphic layout
		setContentView(R.layout.options);

		//Initialise Buttons and TextViews
		optionsMusicCheckBox = (CheckBox) findViewById(R.id.OptionsMusicCheckBox);
		// Every check box is set before its listener is attached, so filling the screen doesn't
		// fire onCheckedChanged with its sounds and side effects.
		optionsMusicCheckBox.setChecked(musicEnabled);
		optionsMusicCheckBox.setOnCheckedChangeListener(this);

		optionsSoundCheckBox = (CheckBox) findViewById(R.id.OptionsSoundCheckBox);
		optionsSoundCheckBox.setChecked(soundEnabled);
		optionsSoundCheckBox.setOnCheckedChangeListener(this);

		vibrationsCheckBox = (CheckBox) findViewById(R.id.OptionsVibrationsCheckBox);
		vibrationsCheckBox.setChecked(vibrationsEnabled);
		// Without a vibrator the box shows the stored value but can't be changed.
		if (vibrationsAvailable) {
			vibrationsCheckBox.setOnCheckedChangeListener(this);
		} else {
			vibrationsCheckBox.setEnabled(false);
		}

		autoDiceCheckBox = (CheckBox) findViewById(R.id.OptionsAutoDiceCheckBox);
		autoDiceCheckBox.setChecked(gameView.optionsAutodiceOn);
		// Without a sensor manager the box shows the forced auto dice value and can't be changed.
		if (accelerometerAvailable) {
			autoDiceCheckBox.setOnCheckedChangeListener(this);
		} else {
			autoDiceCheckBox.setEnabled(false);
		}

		hintsCheckBox = (CheckBox) findViewById(R.id.OptionsHintsCheckBox);
		hintsCheckBox.setChecked(gameView.optionsHintsOn);
		hintsCheckBox.setOnCheckedChangeListener(this);

		optionsBackButton = (Button) findViewById(R.id.OptionsBackButton);
		optionsBackButton.setOnClickListener(this);
	}

	private void optionsStateLogic() {
	}

	private void initMoreGamesState() {
		// No layout of its own: the banner helper presents this screen.
		banners.showBanners();		
	}

	private void moreGamesStateLogic() {

	}

	private void initGameState() {
		// The game view itself becomes the content, and the worker drives it through
		// gameStateLogic.
		setContentView(gameView);
	}

    public GameView getGameViewLayout(){
    	// A view can have only one parent, so the game view is taken off its current parent before
    	// it is handed out; otherwise adding it to another container would fail.
    	if(gameView.getParent() != null){
    		((ViewGroup)gameView.getParent()).removeView(gameView);
    	}
    	return gameView;
    }
    
	private void gameStateLogic() {
		// Runs on the worker each tick while in GAME; postInvalidate may be called off the main
		// thread and schedules the redraw on it.
		gameView.gameLogic();
		gameView.postInvalidate();
	}
	
	private void initBuyFullVersion(){
		// Screen with one button that opens the full edition's store page through
		// openStoreAddress.
		setContentView(R.layout.buy_full_version);
		
		buyFullVersionButton = (Button) findViewById(R.id.BuyFullVersionButton);
		buyFullVersionButton.setOnClickListener(this);
	}
	
	/**
	 * Empty because the buy screen only reacts to its button and the back key.
	 */
	private void buyFullVersionStateLogic(){
		
	}

	private void initGameRankingState() {

		
		// Builds the score sheet for every player in the current game.
		setContentView(R.layout.game_ranking);

		gameRankingBackButton = (Button) findViewById(R.id.GameRankingBackButton);
		gameRankingBackButton.setOnClickListener(this);

		// The next-style picture is used for one visit only; the flag is cleared right after.
		if(gameRankingIsNextButton == true){
			gameRankingBackButton.setBackgroundResource(R.drawable.menu_button_next);
		}
		gameRankingIsNextButton = false;
		
		gameRankingMenuButton = (Button) findViewById(R.id.GameRankingMenuButton);
		gameRankingMenuButton.setOnClickListener(this);

		// Binds the eight column layouts; unused ones are emptied further down.
		gameRankingScrollRelativeLayout[0] = (RelativeLayout) findViewById(R.id.GameRankingScrollRelativeLayout0);
		gameRankingScrollRelativeLayout[1] = (RelativeLayout) findViewById(R.id.GameRankingScrollRelativeLayout1);
		gameRankingScrollRelativeLayout[2] = (RelativeLayout) findViewById(R.id.GameRankingScrollRelativeLayout2);
		gameRankingScrollRelativeLayout[3] = (RelativeLayout) findViewById(R.id.GameRankingScrollRelativeLayout3);
		gameRankingScrollRelativeLayout[4] = (RelativeLayout) findViewById(R.id.GameRankingScrollRelativeLayout4);
		gameRankingScrollRelativeLayout[5] = (RelativeLayout) findViewById(R.id.GameRankingScrollRelativeLayout5);
		gameRankingScrollRelativeLayout[6] = (RelativeLayout) findViewById(R.id.GameRankingScrollRelativeLayout6);
		gameRankingScrollRelativeLayout[7] = (RelativeLayout) findViewById(R.id.GameRankingScrollRelativeLayout7);

		gameRankingFaceImageView[0] = (ImageView) findViewById(R.id.GameRankingFaceImageView0);
		gameRankingFaceImageView[1] = (ImageView) findViewById(R.id.GameRankingFaceImageView1);
		gameRankingFaceImageView[2] = (ImageView) findViewById(R.id.GameRankingFaceImageView2);
		gameRankingFaceImageView[3] = (ImageView) findViewById(R.id.GameRankingFaceImageView3);
		gameRankingFaceImageView[4] = (ImageView) findViewById(R.id.GameRankingFaceImageView4);
		gameRankingFaceImageView[5] = (ImageView) findViewById(R.id.GameRankingFaceImageView5);
		gameRankingFaceImageView[6] = (ImageView) findViewById(R.id.GameRankingFaceImageView6);
		gameRankingFaceImageView[7] = (ImageView) findViewById(R.id.GameRankingFaceImageView7);

		gameRankingNameTextView[0] = (TextView) findViewById(R.id.GameRankingNameTextView0);
		gameRankingNameTextView[1] = (TextView) findViewById(R.id.GameRankingNameTextView1);
		gameRankingNameTextView[2] = (TextView) findViewById(R.id.GameRankingNameTextView2);
		gameRankingNameTextView[3] = (TextView) findViewById(R.id.GameRankingNameTextView3);
		gameRankingNameTextView[4] = (TextView) findViewById(R.id.GameRankingNameTextView4);
		gameRankingNameTextView[5] = (TextView) findViewById(R.id.GameRankingNameTextView5);
		gameRankingNameTextView[6] = (TextView) findViewById(R.id.GameRankingNameTextView6);
		gameRankingNameTextView[7] = (TextView) findViewById(R.id.GameRankingNameTextView7);

		// Cell ids follow column digit then two row digits, so row k of column i sits at [i][k].
		gameRankingPointsTextView[0][0] = (TextView) findViewById(R.id.GameRankingPointsTextView000);
		gameRankingPointsTextView[0][1] = (TextView) findViewById(R.id.GameRankingPointsTextView001);
		gameRankingPointsTextView[0][2] = (TextView) findViewById(R.id.GameRankingPointsTextView002);
		gameRankingPointsTextView[0][3] = (TextView) findViewById(R.id.GameRankingPointsTextView003);
		gameRankingPointsTextView[0][4] = (TextView) findViewById(R.id.GameRankingPointsTextView004);
		gameRankingPointsTextView[0][5] = (TextView) findViewById(R.id.GameRankingPointsTextView005);
		gameRankingPointsTextView[0][6] = (TextView) findViewById(R.id.GameRankingPointsTextView006);
		gameRankingPointsTextView[0][7] = (TextView) findViewById(R.id.GameRankingPointsTextView007);
		gameRankingPointsTextView[0][8] = (TextView) findViewById(R.id.GameRankingPointsTextView008);
		gameRankingPointsTextView[0][9] = (TextView) findViewById(R.id.GameRankingPointsTextView009);
		gameRankingPointsTextView[0][10] = (TextView) findViewById(R.id.GameRankingPointsTextView010);
		gameRankingPointsTextView[0][11] = (TextView) findViewById(R.id.GameRankingPointsTextView011);
		gameRankingPointsTextView[0][12] = (TextView) findViewById(R.id.GameRankingPointsTextView012);
		gameRankingPointsTextView[0][13] = (TextView) findViewById(R.id.GameRankingPointsTextView013);
		gameRankingPointsTextView[0][14] = (TextView) findViewById(R.id.GameRankingPointsTextView014);
		gameRankingPointsTextView[0][15] = (TextView) findViewById(R.id.GameRankingPointsTextView015);
		gameRankingPointsTextView[0][16] = (TextView) findViewById(R.id.GameRankingPointsTextView016);
		gameRankingPointsTextView[0][17] = (TextView) findViewById(R.id.GameRankingPointsTextView017);
		gameRankingPointsTextView[0][18] = (TextView) findViewById(R.id.GameRankingPointsTextView018);

		gameRankingPointsTextView[1][0] = (TextView) findViewById(R.id.GameRankingPointsTextView100);
		gameRankingPointsTextView[1][1] = (TextView) findViewById(R.id.GameRankingPointsTextView101);
		gameRankingPointsTextView[1][2] = (TextView) findViewById(R.id.GameRankingPointsTextView102);
		gameRankingPointsTextView[1][3] = (TextView) findViewById(R.id.GameRankingPointsTextView103);
		gameRankingPointsTextView[1][4] = (TextView) findViewById(R.id.GameRankingPointsTextView104);
		gameRankingPointsTextView[1][5] = (TextView) findViewById(R.id.GameRankingPointsTextView105);
		gameRankingPointsTextView[1][6] = (TextView) findViewById(R.id.GameRankingPointsTextView106);
		gameRankingPointsTextView[1][7] = (TextView) findViewById(R.id.GameRankingPointsTextView107);
		gameRankingPointsTextView[1][8] = (TextView) findViewById(R.id.GameRankingPointsTextView108);
		gameRankingPointsTextView[1][9] = (TextView) findViewById(R.id.GameRankingPointsTextView109);
		gameRankingPointsTextView[1][10] = (TextView) findViewById(R.id.GameRankingPointsTextView110);
		gameRankingPointsTextView[1][11] = (TextView) findViewById(R.id.GameRankingPointsTextView111);
		gameRankingPointsTextView[1][12] = (TextView) findViewById(R.id.GameRankingPointsTextView112);
		gameRankingPointsTextView[1][13] = (TextView) findViewById(R.id.GameRankingPointsTextView113);
		gameRankingPointsTextView[1][14] = (TextView) findViewById(R.id.GameRankingPointsTextView114);
		gameRankingPointsTextView[1][15] = (TextView) findViewById(R.id.GameRankingPointsTextView115);
		gameRankingPointsTextView[1][16] = (TextView) findViewById(R.id.GameRankingPointsTextView116);
		gameRankingPointsTextView[1][17] = (TextView) findViewById(R.id.GameRankingPointsTextView117);
		gameRankingPointsTextView[1][18] = (TextView) findViewById(R.id.GameRankingPointsTextView118);

		gameRankingPointsTextView[2][0] = (TextView) findViewById(R.id.GameRankingPointsTextView200);
		gameRankingPointsTextView[2][1] = (TextView) findViewById(R.id.GameRankingPointsTextView201);
		gameRankingPointsTextView[2][2] = (TextView) findViewById(R.id.GameRankingPointsTextView202);
		gameRankingPointsTextView[2][3] = (TextView) findViewById(R.id.GameRankingPointsTextView203);
		gameRankingPointsTextView[2][4] = (TextView) findViewById(R.id.GameRankingPointsTextView204);
		gameRankingPointsTextView[2][5] = (TextView) findViewById(R.id.GameRankingPointsTextView205);
		gameRankingPointsTextView[2][6] = (TextView) findViewById(R.id.GameRankingPointsTextView206);
		gameRankingPointsTextView[2][7] = (TextView) findViewById(R.id.GameRankingPointsTextView207);
		gameRankingPointsTextView[2][8] = (TextView) findViewById(R.id.GameRankingPointsTextView208);
		gameRankingPointsTextView[2][9] = (TextView) findViewById(R.id.GameRankingPointsTextView209);
		gameRankingPointsTextView[2][10] = (TextView) findViewById(R.id.GameRankingPointsTextView210);
		gameRankingPointsTextView[2][11] = (TextView) findViewById(R.id.GameRankingPointsTextView211);
		gameRankingPointsTextView[2][12] = (TextView) findViewById(R.id.GameRankingPointsTextView212);
		gameRankingPointsTextView[2][13] = (TextView) findViewById(R.id.GameRankingPointsTextView213);
		gameRankingPointsTextView[2][14] = (TextView) findViewById(R.id.GameRankingPointsTextView214);
		gameRankingPointsTextView[2][15] = (TextView) findViewById(R.id.GameRankingPointsTextView215);
		gameRankingPointsTextView[2][16] = (TextView) findViewById(R.id.GameRankingPointsTextView216);
		gameRankingPointsTextView[2][17] = (TextView) findViewById(R.id.GameRankingPointsTextView217);
		gameRankingPointsTextView[2][18] = (TextView) findViewById(R.id.GameRankingPointsTextView218);

		gameRankingPointsTextView[3][0] = (TextView) findViewById(R.id.GameRankingPointsTextView300);
		gameRankingPointsTextView[3][1] = (TextView) findViewById(R.id.GameRankingPointsTextView301);
		gameRankingPointsTextView[3][2] = (TextView) findViewById(R.id.GameRankingPointsTextView302);
		gameRankingPointsTextView[3][3] = (TextView) findViewById(R.id.GameRankingPointsTextView303);
		gameRankingPointsTextView[3][4] = (TextView) findViewById(R.id.GameRankingPointsTextView304);
		gameRankingPointsTextView[3][5] = (TextView) findViewById(R.id.GameRankingPointsTextView305);
		gameRankingPointsTextView[3][6] = (TextView) findViewById(R.id.GameRankingPointsTextView306);
		gameRankingPointsTextView[3][7] = (TextView) findViewById(R.id.GameRankingPointsTextView307);
		gameRankingPointsTextView[3][8] = (TextView) findViewById(R.id.GameRankingPointsTextView308);
		gameRankingPointsTextView[3][9] = (TextView) findViewById(R.id.GameRankingPointsTextView309);
		gameRankingPointsTextView[3][10] = (TextView) findViewById(R.id.GameRankingPointsTextView310);
		gameRankingPointsTextView[3][11] = (TextView) findViewById(R.id.GameRankingPointsTextView311);
		gameRankingPointsTextView[3][12] = (TextView) findViewById(R.id.GameRankingPointsTextView312);
		gameRankingPointsTextView[3][13] = (TextView) findViewById(R.id.GameRankingPointsTextView313);
		gameRankingPointsTextView[3][14] = (TextView) findViewById(R.id.GameRankingPointsTextView314);
		gameRankingPointsTextView[3][15] = (TextView) findViewById(R.id.GameRankingPointsTextView315);
		gameRankingPointsTextView[3][16] = (TextView) findViewById(R.id.GameRankingPointsTextView316);
		gameRankingPointsTextView[3][17] = (TextView) findViewById(R.id.GameRankingPointsTextView317);
		gameRankingPointsTextView[3][18] = (TextView) findViewById(R.id.GameRankingPointsTextView318);

		gameRankingPointsTextView[4][0] = (TextView) findViewById(R.id.GameRankingPointsTextView400);
		gameRankingPointsTextView[4][1] = (TextView) findViewById(R.id.GameRankingPointsTextView401);
		gameRankingPointsTextView[4][2] = (TextView) findViewById(R.id.GameRankingPointsTextView402);
		gameRankingPointsTextView[4][3] = (TextView) findViewById(R.id.GameRankingPointsTextView403);
		gameRankingPointsTextView[4][4] = (TextView) findViewById(R.id.GameRankingPointsTextView404);
		gameRankingPointsTextView[4][5] = (TextView) findViewById(R.id.GameRankingPointsTextView405);
		gameRankingPointsTextView[4][6] = (TextView) findViewById(R.id.GameRankingPointsTextView406);
		gameRankingPointsTextView[4][7] = (TextView) findViewById(R.id.GameRankingPointsTextView407);
		gameRankingPointsTextView[4][8] = (TextView) findViewById(R.id.GameRankingPointsTextView408);
		gameRankingPointsTextView[4][9] = (TextView) findViewById(R.id.GameRankingPointsTextView409);
		gameRankingPointsTextView[4][10] = (TextView) findViewById(R.id.GameRankingPointsTextView410);
		gameRankingPointsTextView[4][11] = (TextView) findViewById(R.id.GameRankingPointsTextView411);
		gameRankingPointsTextView[4][12] = (TextView) findViewById(R.id.GameRankingPointsTextView412);
		gameRankingPointsTextView[4][13] = (TextView) findViewById(R.id.GameRankingPointsTextView413);
		gameRankingPointsTextView[4][14] = (TextView) findViewById(R.id.GameRankingPointsTextView414);
		gameRankingPointsTextView[4][15] = (TextView) findViewById(R.id.GameRankingPointsTextView415);
		gameRankingPointsTextView[4][16] = (TextView) findViewById(R.id.GameRankingPointsTextView416);
		gameRankingPointsTextView[4][17] = (TextView) findViewById(R.id.GameRankingPointsTextView417);
		gameRankingPointsTextView[4][18] = (TextView) findViewById(R.id.GameRankingPointsTextView418);

		gameRankingPointsTextView[5][0] = (TextView) findViewById(R.id.GameRankingPointsTextView500);
		gameRankingPointsTextView[5][1] = (TextView) findViewById(R.id.GameRankingPointsTextView501);
		gameRankingPointsTextView[5][2] = (TextView) findViewById(R.id.GameRankingPointsTextView502);
		gameRankingPointsTextView[5][3] = (TextView) findViewById(R.id.GameRankingPointsTextView503);
		gameRankingPointsTextView[5][4] = (TextView) findViewById(R.id.GameRankingPointsTextView504);
		gameRankingPointsTextView[5][5] = (TextView) findViewById(R.id.GameRankingPointsTextView505);
		gameRankingPointsTextView[5][6] = (TextView) findViewById(R.id.GameRankingPointsTextView506);
		gameRankingPointsTextView[5][7] = (TextView) findViewById(R.id.GameRankingPointsTextView507);
		gameRankingPointsTextView[5][8] = (TextView) findViewById(R.id.GameRankingPointsTextView508);
		gameRankingPointsTextView[5][9] = (TextView) findViewById(R.id.GameRankingPointsTextView509);
		gameRankingPointsTextView[5][10] = (TextView) findViewById(R.id.GameRankingPointsTextView510);
		gameRankingPointsTextView[5][11] = (TextView) findViewById(R.id.GameRankingPointsTextView511);
		gameRankingPointsTextView[5][12] = (TextView) findViewById(R.id.GameRankingPointsTextView512);
		gameRankingPointsTextView[5][13] = (TextView) findViewById(R.id.GameRankingPointsTextView513);
		gameRankingPointsTextView[5][14] = (TextView) findViewById(R.id.GameRankingPointsTextView514);
		gameRankingPointsTextView[5][15] = (TextView) findViewById(R.id.GameRankingPointsTextView515);
		gameRankingPointsTextView[5][16] = (TextView) findViewById(R.id.GameRankingPointsTextView516);
		gameRankingPointsTextView[5][17] = (TextView) findViewById(R.id.GameRankingPointsTextView517);
		gameRankingPointsTextView[5][18] = (TextView) findViewById(R.id.GameRankingPointsTextView518);

		gameRankingPointsTextView[6][0] = (TextView) findViewById(R.id.GameRankingPointsTextView600);
		gameRankingPointsTextView[6][1] = (TextView) findViewById(R.id.GameRankingPointsTextView601);
		gameRankingPointsTextView[6][2] = (TextView) findViewById(R.id.GameRankingPointsTextView602);
		gameRankingPointsTextView[6][3] = (TextView) findViewById(R.id.GameRankingPointsTextView603);
		gameRankingPointsTextView[6][4] = (TextView) findViewById(R.id.GameRankingPointsTextView604);
		gameRankingPointsTextView[6][5] = (TextView) findViewById(R.id.GameRankingPointsTextView605);
		gameRankingPointsTextView[6][6] = (TextView) findViewById(R.id.GameRankingPointsTextView606);
		gameRankingPointsTextView[6][7] = (TextView) findViewById(R.id.GameRankingPointsTextView607);
		gameRankingPointsTextView[6][8] = (TextView) findViewById(R.id.GameRankingPointsTextView608);
		gameRankingPointsTextView[6][9] = (TextView) findViewById(R.id.GameRankingPointsTextView609);
		gameRankingPointsTextView[6][10] = (TextView) findViewById(R.id.GameRankingPointsTextView610);
		gameRankingPointsTextView[6][11] = (TextView) findViewById(R.id.GameRankingPointsTextView611);
		gameRankingPointsTextView[6][12] = (TextView) findViewById(R.id.GameRankingPointsTextView612);
		gameRankingPointsTextView[6][13] = (TextView) findViewById(R.id.GameRankingPointsTextView613);
		gameRankingPointsTextView[6][14] = (TextView) findViewById(R.id.GameRankingPointsTextView614);
		gameRankingPointsTextView[6][15] = (TextView) findViewById(R.id.GameRankingPointsTextView615);
		gameRankingPointsTextView[6][16] = (TextView) findViewById(R.id.GameRankingPointsTextView616);
		gameRankingPointsTextView[6][17] = (TextView) findViewById(R.id.GameRankingPointsTextView617);
		gameRankingPointsTextView[6][18] = (TextView) findViewById(R.id.GameRankingPointsTextView618);

		gameRankingPointsTextView[7][0] = (TextView) findViewById(R.id.GameRankingPointsTextView700);
		gameRankingPointsTextView[7][1] = (TextView) findViewById(R.id.GameRankingPointsTextView701);
		gameRankingPointsTextView[7][2] = (TextView) findViewById(R.id.GameRankingPointsTextView702);
		gameRankingPointsTextView[7][3] = (TextView) findViewById(R.id.GameRankingPointsTextView703);
		gameRankingPointsTextView[7][4] = (TextView) findViewById(R.id.GameRankingPointsTextView704);
		gameRankingPointsTextView[7][5] = (TextView) findViewById(R.id.GameRankingPointsTextView705);
		gameRankingPointsTextView[7][6] = (TextView) findViewById(R.id.GameRankingPointsTextView706);
		gameRankingPointsTextView[7][7] = (TextView) findViewById(R.id.GameRankingPointsTextView707);
		gameRankingPointsTextView[7][8] = (TextView) findViewById(R.id.GameRankingPointsTextView708);
		gameRankingPointsTextView[7][9] = (TextView) findViewById(R.id.GameRankingPointsTextView709);
		gameRankingPointsTextView[7][10] = (TextView) findViewById(R.id.GameRankingPointsTextView710);
		gameRankingPointsTextView[7][11] = (TextView) findViewById(R.id.GameRankingPointsTextView711);
		gameRankingPointsTextView[7][12] = (TextView) findViewById(R.id.GameRankingPointsTextView712);
		gameRankingPointsTextView[7][13] = (TextView) findViewById(R.id.GameRankingPointsTextView713);
		gameRankingPointsTextView[7][14] = (TextView) findViewById(R.id.GameRankingPointsTextView714);
		gameRankingPointsTextView[7][15] = (TextView) findViewById(R.id.GameRankingPointsTextView715);
		gameRankingPointsTextView[7][16] = (TextView) findViewById(R.id.GameRankingPointsTextView716);
		gameRankingPointsTextView[7][17] = (TextView) findViewById(R.id.GameRankingPointsTextView717);
		gameRankingPointsTextView[7][18] = (TextView) findViewById(R.id.GameRankingPointsTextView718);

		for (int i = 0; i < 8; i++) {
			// Columns up to numberOfPlayers plus numberOfAIPlayers are shown and filled; later
			// columns lose all their child views and show nothing.
			if (i < (gameView.numberOfPlayers + gameView.numberOfAIPlayers)) {
				gameRankingScrollRelativeLayout[i].setVisibility(View.VISIBLE);
				
				// Every human player gets face 0; an AI player gets the face number stored in
				// m_aiOrder at its player index, e.g. with 2 humans and m_playerOrder[i] equal to
				// 3 the face is m_aiOrder[3].
				gameRankingFaceImageView[i].setImageBitmap(
						gameView.gamePlayerFaces[(gameView.m_playerOrder[i] < gameView.numberOfPlayers) 
						                         ? 
						                        	0
						                         : 
						                        	gameView.m_aiOrder[gameView.m_playerOrder[i]]]
						                        			);
				
				// The name is found through m_playerOrder, the same index used for the face.
				gameRankingNameTextView[i].setText(gameView.gamePlayerNames[gameView.m_playerOrder[i]]);
				
				// Nineteen rows per column: 0 to 5 from ScoreTables[i][0..5], 6 upper total, 7
				// bonus, 8 upper plus bonus, 9 to 15 from ScoreTables[i][6..12], 16 lower total,
				// 17 upper plus bonus again, 18 grand total.
				for (int k = 0; k < 19; k++) {
					// Starts at 0, so row 7 shows 0 when the upper total stays below the limit.
					int tableValue = 0;

					if (k <= 5) {
						tableValue = gameView.ScoreTables[i][k];
					}
					
					if(k == 6){
						tableValue = gameView.upper_total(i);
					}
					
					if(k == 7){
						// The bonus is given once the upper total reaches BONUS_LIMIT; both limit
						// and bonus come from GameViewSD whichever view size is in use.
						if(gameView.upper_total(i) >= GameViewSD.BONUS_LIMIT){
							tableValue = GameViewSD.BONUS;
						}
					}

					if(k == 8){
						tableValue = gameView.upper_total(i);

						if(tableValue >= GameViewSD.BONUS_LIMIT){
							tableValue+=GameViewSD.BONUS;
						}
					}
					
					if((k >= 9) && (k <= 15)){
						// Subtracting 3 maps row 9 to entry 6 and row 15 to entry 12, skipping the
						// three upper-total rows.
						tableValue = gameView.ScoreTables[i][(k-3)];
					}
					
					if(k==16){
						tableValue = gameView.lower_total(i);
					}
					
					if(k==17){
						tableValue = gameView.upper_total(i);

						if(tableValue >= GameViewSD.BONUS_LIMIT){
							tableValue+=GameViewSD.BONUS;
						}
					}

					if(k==18){
						// Grand total: upper total, plus BONUS when it reaches BONUS_LIMIT, plus
						// lower total.
						tableValue = gameView.upper_total(i);
						if(tableValue >= GameViewSD.BONUS_LIMIT){
							tableValue+=GameViewSD.BONUS;
						}
						tableValue+=gameView.lower_total(i);
					}

					// A value of -1 hides the cell instead of printing it; any other value is
					// shown as text.
					if(tableValue == -1){
						gameRankingPointsTextView[i][k].setVisibility(View.INVISIBLE);
					}else{
						gameRankingPointsTextView[i][k].setVisibility(View.VISIBLE);
						gameRankingPointsTextView[i][k].setText(Integer.toString(tableValue));
					}
				}
			} else {
				gameRankingScrollRelativeLayout[i].removeAllViews();
			}
		}
	}

	/**
	 * Empty because the ranking only reacts to its two buttons and the back key.
	 */
	private void gameRankingStateLogic() {

	}
	
	//WebServices
	public String postData(String urlPart) {
		// Blocking POST, so it must run off the main thread, as openStoreAddress does. The path is
		// urlPart plus a suffix picked by freeVersion, and the form body holds one pair with
		// urlPart as both key and value.
		StringBuffer sb = new StringBuffer();
		
        HttpPost httppost;
        if(freeVersion){
        	httppost = new HttpPost("http://goto.vendor.example/" + urlPart +"/Kniffel-Free");
        }else{
        	httppost = new HttpPost("http://goto.vendor.example/" + urlPart +"/Kniffel-Full");
        }
        try { 
        	
        	// Name of the default locale's language, written in that same default locale.
        	String language = Locale.getDefault().getDisplayLanguage();
        	
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair(urlPart, urlPart));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            // Header reads "(MANUFACTURER/DEVICE/MODEL)API <level>. Language <name>. Application
            // version <GAME_VERSION>", with no space after the bracket.
            httppost.setHeader("User-Agent", 
            		"(" +
            			Build.MANUFACTURER + 
            		"/" +
            			Build.DEVICE + 
            		"/" +
            			Build.MODEL + 
            		")" +
            		"API " +
            		Build.VERSION.SDK_INT + 
            		". " +
            		"Language " +
            		language + 
            		". " +
            		"Application version " +
            		GAME_VERSION
            		);
            
        	// The shared client sends the request; the reply body is read through the shared
        	// reader field.
        	HttpResponse response = httpclient.execute(httppost);
        	in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
        	
            try {
		        String line = "";
		        // Lines are joined without separators, so a reply of several lines becomes one
		        // string before the final trim.
		        while ((line = in.readLine()) != null) {
		            sb.append(line);
		        }
            } catch (IOException e) {
				return null;
			} finally {
				// The reader is closed after every read; if close fails, the outer catch returns
				// null.
				if (in != null) {
					in.close();
				}
			}
         
        } catch (ClientProtocolException e) {
			// Protocol and I/O failures both end in null, which callers must handle.
			return null;
		} catch (IOException e) {
			return null;
		}
		
		return sb.toString().trim();
	}
	
	/**
	 * Same request as postData, but the path suffix is fixed and does not depend on freeVersion.
	 */
	public String postDataComercial(String urlPart) {
		StringBuffer sb = new StringBuffer();
		
        HttpPost httppost = new HttpPost("http://goto.vendor.example/" + urlPart +"/Kniffel_Free_Comercial");
        
        try { 
        	
        	// Same language and header details as postData.
        	String language = Locale.getDefault().getDisplayLanguage();
        	
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair(urlPart, urlPart));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            httppost.setHeader("User-Agent", 
            		"(" +
            			Build.MANUFACTURER + 
            		"/" +
            			Build.DEVICE + 
            		"/" +
            			Build.MODEL + 
            		")" +
            		"API " +
            		Build.VERSION.SDK_INT + 
            		". " +
            		"Language " +
            		language + 
            		". " +
            		"Application version " +
            		GAME_VERSION
            		);
            
        	// The reply is read and joined like in postData; failures also return null.
        	HttpResponse response = httpclient.execute(httppost);
        	in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
        	
            try {
		        String line = "";
		        while ((line = in.readLine()) != null) {
		            sb.append(line);
		        }
            } catch (IOException e) {
				return null;
			} finally {
				if (in != null) {
					in.close();
				}
			}
         
        } catch (ClientProtocolException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		
		return sb.toString().trim();
	}
	
	/** Asks the server in the background for the store address of urlPart and opens it where it is one. */
	private void openStoreAddress(final String urlPart) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// The request runs on the task's background thread, away from the main thread.
				return postData(urlPart);
			}

			@Override
			protected void onPostExecute(String link) {
				// Runs on the main thread; the reply may be null after a failure, and only a link
				// NetworkUtils.isViewableLink accepts is opened, otherwise nothing happens.
				if (NetworkUtils.isViewableLink(link))
					startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(link)));
			}
		}.execute();
	}

	private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists that is both available and connected; every
        // store or web link is gated on it so a toast can be shown offline.
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
	}
}
