/*
 * Holds the game state that concrete game views share and declares the hooks they must implement.
 * The state covers a running game's player counts, names, faces and option flags, a setup for the
 * next game, a high-score list, score tables and AI order arrays. The hooks cover setup, two
 * graphics stages, per-step logic, releasing resources, leaving the ranking view, saving and
 * loading through data streams, and upper and lower totals per seat. Apart from passing the
 * context to View, this class has no behaviour of its own.
 */
package com.garrolia.kniffel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.io.DataInputStream;
import java.io.DataOutputStream;

//----------------------------------------------------------------------------------------------------------------------
public abstract class GameView extends View {
//----------------------------------------------------------------------------------------------------------------------
	protected boolean gameHasStarted;
	protected String GAME_PLAYER_NAME;
	protected Bitmap[] gamePlayerFaces;
	protected boolean gamePresentingRanking;

	protected int newGameNumberOfRealPlayers;
	protected int newGameNumberOfAIPlayers;
	protected String[] newGameRealPlayerNames;

	protected int numberOfPlayers;
	protected int numberOfAIPlayers;
	protected boolean optionsAutodiceOn;
	protected boolean optionsHintsOn;
	protected BitmapFactory.Options options;
	/**
	 * All array fields start as null and are never allocated here, so a subclass must create them
	 * before indexing.
	 */
	protected int[][] ScoreTables;

	protected boolean gameCheatCodeEnabled;

	//highscore
	protected boolean[] gameHigscoreLast;
	protected int[] gameHigscorePoints;
	protected String[] gameHigscoreNames;
	protected String[] gamePlayerNames;

	//aimove
	protected int m_aiOrder[];
	protected int m_playerOrder[];

    //----------------------------------------------------------------------------------------------------------------------
	public GameView(Context context) {
    //----------------------------------------------------------------------------------------------------------------------
		super(context);
	}

    //----------------------------------------------------------------------------------------------------------------------
	/**
	 * onDraw is redeclared abstract here, so every subclass must supply its own drawing instead
	 * of inheriting View's.
	 */
	@Override
	protected abstract void onDraw(Canvas canvas);
	/**
	 * Takes the three sensor axes as raw floats; this class does not call it.
	 */
	protected abstract void accelerometer(float x, float y, float z);

	protected abstract void initGame();
	protected abstract void initGameGraphics0();
	protected abstract void initGameGraphics1();
	protected abstract void initGameView();
	protected abstract void releaseGameResources();
	protected abstract void releaseGameGraphics();
	protected abstract void gameLogic();

	protected abstract void switchFromRankingView();

	/**
	 * Both throw Throwable, so callers must catch Throwable, and loadData must read fields in the
	 * same order and types that saveData writes them.
	 */
	protected abstract void saveData(DataOutputStream output) throws Throwable;
	protected abstract void loadData(DataInputStream input) throws Throwable;

	//----------------------------------------------------------------------------------------------------------------------
	protected abstract int upper_total(int seat);
	/**
	 * Like upper_total, it takes a seat index; its valid range depends on the subclass's tables.
	 */
	protected abstract int lower_total(int seat);
	//----------------------------------------------------------------------------------------------------------------------
}
