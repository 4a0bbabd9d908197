/*
 * Completes the shared level-select screen for this game by returning the AdWhirl key constant and
 * building a new LevelArrayAdapter with this activity as its context on each request.
 */
package com.evralio.artpuzzle.briullov;

import com.evralio.puzzle.AbstractLevelArrayAdapter;
import com.evralio.puzzle.AbstractLevelSelectActivity;

public class LevelSelectActivity extends AbstractLevelSelectActivity {

    /**
     * Placeholder key returned as the AdWhirl key.
     */
    private static final String GAME_ADWHIRL_KEY = "YOUR_ADWHIRL_KEY";

    @Override
    protected String getAdWhirlKey() {
        return GAME_ADWHIRL_KEY;
    }

    @Override
    protected AbstractLevelArrayAdapter createLevelArrayAdapter() {
        return new LevelArrayAdapter(this);
    }

}
