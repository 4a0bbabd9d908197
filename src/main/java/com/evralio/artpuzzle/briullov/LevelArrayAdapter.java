/*
 * Specializes the shared level list for this game, supplying BriullovArtPuzzleActivity as the
 * activity class and a database id identical to the one that activity returns.
 */
package com.evralio.artpuzzle.briullov;

import android.app.Activity;
import android.content.Context;

import com.evralio.puzzle.AbstractLevelArrayAdapter;

public class LevelArrayAdapter extends AbstractLevelArrayAdapter {

    private static final String GAME_DB_ID = "artpuzzle.briullov.db";

    public LevelArrayAdapter(Context context) {
        super(context);
    }

    @Override
    protected Class<? extends Activity> getActivityClass() {
        return BriullovArtPuzzleActivity.class;
    }

    @Override
    protected String getGameDBId() {
        return GAME_DB_ID;
    }

}
