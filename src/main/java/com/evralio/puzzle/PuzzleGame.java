/*
 * Cuts the level's background image into a grid of pieces, shuffles them across the screen slots,
 * and lets the player drag a piece onto another slot to swap the two. initializeGraphics builds
 * and shuffles the grid only when the piece map is empty, so a running or restored game keeps its
 * layout, while reset empties the map so the next call reshuffles. onTouchEvent and the locked
 * half of onFrame share activePiece and the map under one write lock. onFrame draws every piece
 * each frame and returns false once each piece sits on its own home slot.
 */
package com.evralio.puzzle;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;

import com.evralio.game.Action;
import com.evralio.game.Frame;
import com.evralio.game.Game;
import com.evralio.game.GameBackground;
import com.evralio.game.GameGraphics;
import com.evralio.game.GameLevel;
import com.evralio.game.GameSound;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PuzzleGame implements Game {
	private static final String STATE_TIMER = "timer";
	private static final String STATE_GAME_SPEED = "game.speed";
	private static final String STATE_ZOOM = "zoom";
	private static final String STATE_ETHALON_HEIGHT = "ethalon.height";
	private static final String STATE_ETHALON_WIDTH = "ethalon.width";
	private static final String STATE_ACTUAL_HEIGHT_100 = "actual.height.100";
	private static final String STATE_ACTUAL_WIDTH_100 = "actual.width.100";
	private static final String STATE_TOTAL_PIECES = "totalPieces";
	private static final String STATE_PIECE_HEIGHT = "pieceHeight";
	private static final String STATE_PIECE_WIDTH = "pieceWidth";
	private static final String STATE_ROWS = "rows";
	private static final String STATE_COLUMNS = "columns";
	private static final String STATE_PIECES = "pieces";
	private static final String STATE_PIECE = "piece";
	private static final String STATE_PREFIX = "DeadlyHuntGame";

	/**
	 * Sum of the raw elapsed frame times, not scaled by gameSpeed.
	 */
	protected float timer;
	protected float gameSpeed;
	/**
	 * The larger of the two ratios of screen size to the 480x800 reference size set in the
	 * constructor; passed to every piece's draw call.
	 */
	protected float zoom;
	protected float ethalonHeight;
	protected float ethalonWidth;
	/**
	 * Screen height and width in pixels as reported by GameGraphics in initializeGraphics.
	 */
	protected float actualHeight_100;
	protected float actualWidth_100;

	protected GameBackground background;

	/**
	 * Maps a screen slot index (row * columns + column) to the piece shown there; the held piece
	 * is removed from it while dragged.
	 */
	protected Map<Integer,Piece> pieces = new ConcurrentHashMap<Integer, Piece>();
	
	
	/**
	 * Piece being dragged, or null; it follows the touch point and is drawn on top of the others.
	 */
	protected Piece activePiece;
	/**
	 * Fair lock whose write side serializes touch handling with the completion check in onFrame.
	 */
	protected ReentrantReadWriteLock touchEventLock = new ReentrantReadWriteLock(true);

	protected int rows;
	protected int columns;
	protected int totalPieces;
	/**
	 * Slot size in screen pixels: the screen size divided by rows or columns, truncated.
	 */
	protected int pieceHeight;
	protected int pieceWidth;
	
	protected GameSound gameSound;
	protected GameGraphics gameGraphics;

	protected static final Random random = new Random();

	protected GameLevel level;
	
	public PuzzleGame(GameLevel level) {
		this.level = level;
		this.timer = 0.0f;
		this.gameSpeed = 3.0f / 4.0f;
		this.zoom = 1.0f;
		this.ethalonWidth = 480.0f;
		this.ethalonHeight = 800.0f;
		this.rows = 0;
		this.columns = 0;
		this.totalPieces = 0;
		this.pieceHeight = 0;
		this.pieceWidth = 0;
		this.actualHeight_100 = 0.0f;
		this.actualWidth_100 = 0.0f;
	
		// A difficulty of 0 gives a 3x3 grid of 9 pieces; each step up adds one row and one
		// column.
		rows = level.difficulty + 3;
		columns = level.difficulty + 3;
		totalPieces = rows * columns;
	}

	public void initializeGraphics(GameGraphics gameGraphics) {
		this.gameGraphics = gameGraphics;
		actualHeight_100 = gameGraphics.getHeight();
		actualWidth_100 = gameGraphics.getWidth();
		// For example, a 720x1280 screen gives max(1280/800, 720/480) = max(1.6, 1.5) = 1.6.
		zoom = Math.max(actualHeight_100 / ethalonHeight, actualWidth_100
				/ ethalonWidth);

		if (background == null)
			background = new GameBackground(gameGraphics, 1.0f,level);
		else
			background.initializeGraphics(gameGraphics, 1.0f);

		// Builds the grid only when no pieces exist, so a running or restored game keeps its
		// layout and its existing slot sizes.
		if (pieces == null || pieces.size() <= 0) {
			try {
				touchEventLock.writeLock().lock();
				activePiece = null;
				pieces.clear();
				// Truncated slot size: 800/3 gives 266, leaving 2 pixels below the last row that
				// map to no slot.
				pieceHeight = (int) (actualHeight_100 / rows);
				pieceWidth = (int) (actualWidth_100 / columns);
				List<Piece> tempPieces = new ArrayList<Piece>();
				for (int i = 0; i < totalPieces; i++) {
					Piece piece = new Piece(gameGraphics, zoom, level, "piece" + i);
					// Each piece takes the first frame of the background's current action as its
					// source image.
					Action action = background.getActions()[background.getActionId()];

					Action newAction = new Action();

					if (action != null) {
						newAction.frameRate = action.frameRate;
						newAction.frames = new Frame[1];
						newAction.framesCount = 0;

						Frame imageRect = action.frames[0];
						if (imageRect != null) {
							Frame newImageRect = new Frame();
							newImageRect.imageHandle = imageRect.imageHandle;
							// Slices split the image width by columns, and their height keeps the
							// screen's aspect ratio: an image 600 wide on a 480x800 screen with 3
							// rows gives slices 200 wide and 600*800/480/3 = 333.33 high,
							// truncated to 333.
							float initialPieceWidth = (imageRect.rect
									.width() / columns);
							float initialPieceHeight = imageRect.rect
									.width()
									* actualHeight_100
									/ actualWidth_100 / rows;

							newImageRect.width = (int) initialPieceWidth;
							newImageRect.height = (int) initialPieceHeight;

							// Piece i's home slice is column i % columns, row i / columns; with 3
							// columns, piece 4 takes the slice at left 200, top 333.
							int left = (int) ((i % columns) * initialPieceWidth);
							int top = (int) ((i / columns) * initialPieceHeight);

							newImageRect.rect = new Rect(left, top, left
									+ (int) initialPieceWidth, top
									+ (int) initialPieceHeight);
							newImageRect.uri = imageRect.uri;

							// Drawn at the slot size, so each slice is scaled to fill one screen
							// slot.
							newImageRect.scaledHeight = pieceHeight;
							newImageRect.scaledWidth = pieceWidth;

							if (newAction.frames == null) {
								newAction.frames = new Frame[1];
							}
							newAction.frames[0] = newImageRect;

							left = (((i % columns) * pieceWidth));
							top = ((i / columns) * pieceHeight);
							piece.setCenterX(left + (pieceWidth / 2));
							piece.setCenterY(top + (pieceHeight / 2));
						}
					}

					piece.setActions(new Action[1]);
					piece.getActions()[0] = newAction;
					piece.setActionId(0);
					piece.setFrame(0);
					// index records the piece's home slot; the puzzle counts as solved when every
					// piece's currentIndex equals it.
					piece.setIndex(i);
					tempPieces.add(piece);
				}
				int size = tempPieces.size();
				int index=-1;
				// Draws a random remaining piece for each slot in turn from 0 upward, so every
				// order is equally likely and a piece may land on its home slot.
				while (size > 0) {
					index++;
					int randomIndex = random.nextInt(size);
					int left = ((index % columns) * pieceWidth);
					int top = ((index / columns) * pieceHeight);
					Piece piece = tempPieces.remove(randomIndex);
					piece.setCenterX(left + (pieceWidth / 2));
					piece.setCenterY(top + (pieceHeight / 2));
					piece.setCurrentIndex(index);
					pieces.put(index, piece);
					size = tempPieces.size();
				}
			} finally {
					touchEventLock.writeLock().unlock();
			}
		}
	}

	public void initializeSound(GameSound gameSound) {
		this.gameSound = gameSound;
	}

	public boolean onFrame(GameGraphics gameGraphics, float elapsedTime) {
		timer += elapsedTime;
		float gameElapsedTime = elapsedTime * gameSpeed;
		gameGraphics.drawColor(Color.BLACK);

		Iterator<Entry<Integer, Piece>> iterator = pieces.entrySet()
				.iterator();
		// Drawn outside the lock; the concurrent map's iterator does not fail if touch handling
		// changes the map meanwhile.
		while (iterator.hasNext()) {
			Entry<Integer, Piece> entry = iterator.next();
			Piece piece = entry.getValue();
			piece.draw(gameGraphics, zoom, true);
		}

		try {
			touchEventLock.writeLock().lock();
			// Drawn after the slotted pieces so the dragged piece appears on top.
			if (activePiece != null) 
				activePiece.draw(gameGraphics, zoom, true);
			
			// Returns true while a piece is held or any piece is off its home slot, false once all
			// match; an empty map also gives false.
			iterator = pieces.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<Integer, Piece> entry = iterator.next();
				Piece piece = entry.getValue();
	
				if (activePiece != null ||
						piece.getCurrentIndex() != piece.getIndex()) {					
					return true;
				}
			}
	
			return false;
		} finally {
			touchEventLock.writeLock().unlock();
		}
	}

	public boolean onKeyDown(int keyCode) {
		return false;

	}

	public boolean onKeyUp(int keyCode) {
		return false;
	}

	public void onTouchEvent(MotionEvent event) {
		try {
			touchEventLock.writeLock().lock();
			doMotion(event);
		} finally {
			touchEventLock.writeLock().unlock();
		}
	}

	/**
	 * Turns a touch into slot moves: down picks up the piece under the finger, move drags it, and
	 * up, cancel or outside drops it through replacePieces.
	 */
	protected void doMotion(MotionEvent event) {
		int action = event.getAction();
		int centerX = (int) event.getX();
		int centerY = (int) event.getY();
		int column;
		int row;
		int index;

		if (action == MotionEvent.ACTION_DOWN) {
			// Needs non-zero pieceWidth and pieceHeight from initializeGraphics or
			// loadStateBundle; with zero, this integer division throws ArithmeticException.
			column = centerX / pieceWidth;
			row = centerY / pieceHeight;
			// Pixels right of the last column, left over when the width doesn't divide evenly,
			// are outside the grid.
			index = column < columns ? (row * columns) + column : -1;

			// A piece still held from an earlier touch is dropped on the touched slot first, so
			// the remove below picks up whatever sits there afterwards.
			if (activePiece != null) {
				replacePieces(centerX, centerY);
			}
			// Removing the piece empties its slot; a touch outside the grid, at -1 or past the
			// last row, finds no entry and nothing is held.
			activePiece = pieces.remove(index);
			if (activePiece != null) {
				activePiece.setCenterX(centerX);
				activePiece.setCenterY(centerY);
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (activePiece != null) {
				activePiece.setCenterX(centerX);
				activePiece.setCenterY(centerY);
			}
		} else if (activePiece != null
				&& (action == MotionEvent.ACTION_CANCEL
						|| action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_OUTSIDE)) {
			replacePieces(centerX, centerY);
		}
	}

	/**
	 * Drops the held piece on the slot under the point and swaps it with that slot's piece: with 3
	 * columns, a piece held from slot 4 and dropped on slot 0 goes to 0, and slot 0's piece moves
	 * to 4.
	 */
	private void replacePieces(int centerX, int centerY) {
		int column;
		int row;
		int index;
		column = centerX / pieceWidth;
		row = centerY / pieceHeight;
		// Pixels right of the last column, left over when the width doesn't divide evenly,
		// are outside the grid.
		index = column < columns ? (row * columns) + column : -1;
		Piece pieceToReplace = null;
		// Dropping on its own, now empty, slot puts the piece back there; both puts below then
		// write the same key.
		if (activePiece.getCurrentIndex() == index) {
			pieceToReplace = activePiece;
		} else {
			pieceToReplace = pieces.remove(index);
		}
		// With no piece at the target, nothing changes and the piece stays held at the last touch
		// point until the next touch.
		if (pieceToReplace != null) {
			int oldIndex = activePiece.getCurrentIndex();
			pieces.remove(oldIndex);
			int left = (((index % columns) * pieceWidth));
			int top = ((index / columns) * pieceHeight);
			activePiece.setCenterX(left + (pieceWidth / 2));
			activePiece.setCenterY(top + (pieceHeight / 2));
			activePiece.setCurrentIndex(index);
			pieces.put(index, activePiece);
			activePiece = null;

			left = (((oldIndex % columns) * pieceWidth));
			top = ((oldIndex / columns) * pieceHeight);
			pieceToReplace.setCenterX(left + (pieceWidth / 2));
			pieceToReplace.setCenterY(top + (pieceHeight / 2));
			pieceToReplace.setCurrentIndex(oldIndex);
			pieces.put(oldIndex, pieceToReplace);
		}
	}

	public void onSensorChanged(int sensorIndex, float[] values) {
	}

	public int getSupportedSensors() {
		return -1;
	}

	/**
	 * Only the background's frames are unloaded; piece frames reuse the same image handles, copied
	 * in initializeGraphics.
	 */
	public void destroy() {
		if (background != null) {
			Action[] actions = background.getActions();
			if (actions != null && actions.length > 0) {
				for (int i = 0; i < actions.length; i++) {
					Action action = actions[i];
					if (action != null) {
						Frame[] images = action.frames;
						if (images != null && images.length > 0) {
							for (int j = 0; j < images.length; j++) {
								Frame image = images[j];
								if (image != null && gameGraphics != null)
									gameGraphics.unloadImageByHandle(image.imageHandle);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * The background is built here without graphics and gets them when initializeGraphics next
	 * runs; that call keeps the loaded pieces because the map is no longer empty.
	 */
	public void loadStateBundle(Bundle state) {
		timer = state.getFloat(STATE_PREFIX + STATE_TIMER, 0.0f);
		gameSpeed = state.getFloat(STATE_PREFIX + STATE_GAME_SPEED, 3.0f / 4.0f);
		zoom = state.getFloat(STATE_PREFIX + STATE_ZOOM, 1.0f);
		ethalonHeight = state.getFloat(STATE_PREFIX + STATE_ETHALON_HEIGHT, 480.0f);
		ethalonWidth = state.getFloat(STATE_PREFIX + STATE_ETHALON_WIDTH, 800.0f);
		actualHeight_100 = state.getFloat(STATE_PREFIX + STATE_ACTUAL_HEIGHT_100, 0.0f);
		actualWidth_100 = state.getFloat(STATE_PREFIX + STATE_ACTUAL_WIDTH_100, 0.0f);
		totalPieces = state.getInt(STATE_PREFIX + STATE_TOTAL_PIECES, 0);
		pieceHeight = state.getInt(STATE_PREFIX + STATE_PIECE_HEIGHT, 0);
		pieceWidth = state.getInt(STATE_PREFIX + STATE_PIECE_WIDTH, 0);
		columns = state.getInt(STATE_PREFIX + STATE_COLUMNS, 0);
		rows = state.getInt(STATE_PREFIX + STATE_ROWS, 0);
		
		background = new GameBackground(null, 0.0f, level);
		background.loadStateBundle(state);
	
		Bundle pieces = state.getBundle(STATE_PIECES);
		// Without a saved pieces bundle, the current map is left as it is.
		if (pieces != null) {
			this.pieces.clear();
			Set<String> keys = pieces.keySet();
			Iterator<String> iter = keys.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				Bundle pieceBundle = pieces.getBundle(key);
				Piece piece = new Piece(null, 0.0f, level, "piece" + key);
				piece.loadStateBundle(pieceBundle);
				// Each piece is placed on its slot; a piece saved while held comes back there.
				piece.setCenterX((piece.getCurrentIndex() % columns) * pieceWidth + (pieceWidth / 2));
				piece.setCenterY((piece.getCurrentIndex() / columns) * pieceHeight + (pieceHeight / 2));
				this.pieces.put(piece.getCurrentIndex(), piece);		
			}
		}
	}
	
	public Bundle saveStateBundle() {
		Bundle state = new Bundle();
		
		state.putFloat(STATE_PREFIX + STATE_TIMER, timer);
		state.putFloat(STATE_PREFIX + STATE_GAME_SPEED, gameSpeed);
		state.putFloat(STATE_PREFIX + STATE_ZOOM, zoom);
		state.putFloat(STATE_PREFIX + STATE_ETHALON_HEIGHT, ethalonHeight);
		state.putFloat(STATE_PREFIX + STATE_ETHALON_WIDTH, ethalonWidth);
		state.putFloat(STATE_PREFIX + STATE_ACTUAL_HEIGHT_100, actualHeight_100);
		state.putFloat(STATE_PREFIX + STATE_ACTUAL_WIDTH_100, actualWidth_100);
		state.putInt(STATE_PREFIX + STATE_TOTAL_PIECES, totalPieces);
		state.putInt(STATE_PREFIX + STATE_PIECE_HEIGHT, pieceHeight);
		state.putInt(STATE_PREFIX + STATE_PIECE_WIDTH, pieceWidth);
		state.putInt(STATE_PREFIX + STATE_COLUMNS, columns);
		state.putInt(STATE_PREFIX + STATE_ROWS, rows);
	
		if (background != null) {
			background.saveStateBundle(state);
		}
		
		Bundle pieces = new Bundle();
		state.putBundle(STATE_PIECES, pieces);
		int i = -1;
		// Keys are just a running count in map order. loadStateBundle keys each piece by its saved
		// current index, not by this name. A held piece is out of the map, so it is saved too.
		List<Piece> savedPieces = new ArrayList<Piece>(this.pieces.values());
		if (activePiece != null)
			savedPieces.add(activePiece);
		for (Piece piece : savedPieces) {
			Bundle pieceBundle = new Bundle();
			i++;
			piece.saveStateBundle(pieceBundle);
			pieces.putBundle(STATE_PIECE + i, pieceBundle);
		}
		
		return state;
	}
	
	/**
	 * Empties the map so the next initializeGraphics builds and shuffles a new grid.
	 */
	public void reset() {
		if (background != null) {
			background.reset();
		}
		if (activePiece != null) {
			activePiece.reset();
			activePiece = null;
		}
		if (pieces != null && pieces.size() > 0) {
			Iterator<Entry<Integer, Piece>> iterator = pieces
			.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<Integer, Piece> entry = iterator.next();
				Piece piece = entry.getValue();
				piece.reset();
			}
		
			pieces.clear();
		}
	}

	public GameLevel getLevel() {
		return level;
	}
	
	/**
	 * Reports not paused when no sound has been attached.
	 */
	public boolean isSoundPaused() {
		return gameSound != null ? gameSound.isPaused() : false;
	}
	
	public void pauseSound(boolean pause) {
		if (gameSound != null) {
			gameSound.setPaused(pause);
		}
	}

	public void setLevel(GameLevel level) {
		this.level = level;
	}

	public float getTimer() {
		return timer;
	}
}
