/*
 * Adapts the shared puzzle activity to this game by returning its database id and saved-state key;
 * LevelArrayAdapter holds an identical database id string.
 */
package com.evralio.artpuzzle.briullov;

import com.evralio.puzzle.AbstractPuzzleActivity;

public class BriullovArtPuzzleActivity extends AbstractPuzzleActivity {

    private static final String GAME_DB_ID = "artpuzzle.briullov.db";
    private static final String GAME_STATE_ID = "briullovArtPuzzleState";

    @Override
    protected String getGameDBId() {
        return GAME_DB_ID;
    }

    @Override
    protected String getGameStateId() {
        return GAME_STATE_ID;
    }

}
