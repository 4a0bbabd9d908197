/*
 * A game entity that carries two extra integers, index and currentIndex, and writes them into a
 * Bundle after the parent's own state. Keys are built from getStatePrefix, here "piece.", giving
 * "piece.index" and "piece.currentIndex".
 */
package com.evralio.puzzle;

import android.os.Bundle;

import com.evralio.game.GameAnimatedEntity;
import com.evralio.game.GameGraphics;
import com.evralio.game.GameLevel;

public class Piece extends GameAnimatedEntity {
    private static final String STATE_PREFIX = "piece.";

    private static final String STATE_INDEX = "index";
    private static final String STATE_CURRENT_INDEX = "currentIndex";

    private int index;
    private int currentIndex;

    public Piece(GameGraphics gameGraphics, float zoom, GameLevel level, String id) {
        super(gameGraphics, zoom, level, id);
    }

    @Override
    public void saveStateBundle(Bundle savedInstanceState) {
        // The parent's fields are saved first, and loading follows the same order.
        super.saveStateBundle(savedInstanceState);

        savedInstanceState.putInt(getStatePrefix() + STATE_INDEX, index);
        savedInstanceState.putInt(getStatePrefix() + STATE_CURRENT_INDEX, currentIndex);
    }

    @Override
    public void loadStateBundle(Bundle savedInstanceState) {
        super.loadStateBundle(savedInstanceState);

        // A missing key reads as 0.
        this.index = savedInstanceState.getInt(getStatePrefix() + STATE_INDEX);
        this.currentIndex = savedInstanceState.getInt(getStatePrefix() + STATE_CURRENT_INDEX);
    }

    @Override
    protected String getStatePrefix() {
        return STATE_PREFIX;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }
}
