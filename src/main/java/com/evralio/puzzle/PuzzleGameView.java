/*
 * Supplies the game view with one Game2D graphics instance, created once and shared by every view
 * of this class.
 */
package com.evralio.puzzle;

import android.content.Context;
import android.util.AttributeSet;

import com.evralio.game.Game2D;
import com.evralio.game.GameGraphics;
import com.evralio.game.GameView;

public class PuzzleGameView extends GameView {
	
	private static final GameGraphics gameGraphics = new Game2D(); 

	public PuzzleGameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected GameGraphics getGameGraphics() {
		return gameGraphics;
	}
}
