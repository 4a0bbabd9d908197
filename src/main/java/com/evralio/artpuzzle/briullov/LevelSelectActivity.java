package com.evralio.artpuzzle.briullov;

import com.evralio.puzzle.AbstractLevelArrayAdapter;
import com.evralio.puzzle.AbstractLevelSelectActivity;

public class LevelSelectActivity extends AbstractLevelSelectActivity {

    /**
     * Placeholder key returned as the AdWhirl key; it is not an AdMob id despite the constant
     * name.
     */
    private static final String GAME_ADMOB_ID = "YOUR_ADWHIRL_KEY";

    @Override
    protected String getAdWhirlKey() {
        return GAME_ADMOB_ID;
    }

    @Override
    protected AbstractLevelArrayAdapter createLevelArrayAdapter() {
        // The adapter is bound to this activity as its context.
        return new LevelArrayAdapter(this);
    }

}
