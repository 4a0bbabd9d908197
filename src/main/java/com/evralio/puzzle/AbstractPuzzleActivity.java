/*
 * Runs one puzzle level and records its best time. onCreate picks the level from saved state, or
 * else from the intent action "<difficulty>-<level>". It builds a PuzzleGame, hands it and a
 * Handler to the PuzzleGameView, and either restores the game or resets it. The Handler passes a
 * message's what value to showDialog, where 0 and 1 open the game-over dialog and 2 the pause
 * dialog. Times are strings under "<difficulty>_<level>_level_score", and a lower time counts as a
 * record.
 */
package com.evralio.puzzle;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evralio.game.GameDatabase;
import com.evralio.game.GameLevel;
import com.evralio.game.GameLevelStorage;

public abstract class AbstractPuzzleActivity extends Activity {
    /**
     * Appended to getGameStateId() to form the bundle keys for the level; the game's own bundle
     * uses the bare id.
     */
    private static final String GAME_STATE_LEVEL = ".level";
    private static final String GAME_STATE_DIFFICULTY = ".difficulty";
    private PuzzleGameView gameView;
    private PuzzleGame game;
    private GameLevel level;
    private GameLevelStorage storage;
    private GameDatabase gameDatabase;

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * showDialog always runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            // A null message is treated as 0, which opens the game-over dialog.
            showDialog(m == null ? 0 : m.what);
        }        
    };

    /**
     * Subclasses can override this to give GameLevelStorage a different level list.
     */
    protected int getLevelListXmlResource() {
        return R.xml.levels;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.puzzle_game);

        storage = new GameLevelStorage();
        // storage must be initialized before either branch below loads a level.
        storage.initialize(getLevelListXmlResource(), this);
        gameDatabase = new GameDatabase(this, getGameDBId());

        level = null;
        if (savedInstanceState != null) {
            // Read under the getGameStateId() prefix that onSaveInstanceState writes them with.
            int difficulty = savedInstanceState.getInt(getGameStateId() + GAME_STATE_DIFFICULTY);
            int levelId = savedInstanceState.getInt(getGameStateId() + GAME_STATE_LEVEL);
            // getInt returns 0 for a missing key, so 0 means nothing was saved and the intent is
            // used instead.
            if (difficulty != 0 && levelId != 0) {
                level = storage.loadLevel(difficulty, levelId, 
                    this, new GameLevel(difficulty, levelId));
            }
        }
        if (level == null && getIntent() != null && getIntent().getAction() != null) {
            // The action must be two integers joined by '-'; for example, "2-3" gives difficulty 2
            // and level 3, and anything else makes parseInt or the array access throw.
            String[] actions = getIntent().getAction().split("\\-");
            int difficulty = Integer.parseInt(actions[0]);
            int levelId = Integer.parseInt(actions[1]);
            level = storage.loadLevel(difficulty, levelId, 
                this, new GameLevel(difficulty, levelId));
        }

        game = getNewGame(level);        
        gameView = (PuzzleGameView) findViewById(R.id.game_view);
        gameView.setGame(game);
        gameView.setHandler(handler);

        // Recreation continues the saved game, while a fresh launch starts from reset.
        if (savedInstanceState != null) {
            game.loadStateBundle(savedInstanceState.getBundle(getGameStateId()));
        } else {
            game.reset();
        }
    }

    protected PuzzleGame getNewGame(GameLevel level) {
        return new PuzzleGame(level);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // showDialog calls this only the first time an id is used and then reuses that dialog, so
        // the game-over text reflects the time at its first showing. Ids other than 0, 1 and 2
        // yield null.
        switch (id) {
            case 0:
            case 1:
                dialog = createGameOverDialog();
                break;
            case 2:
                dialog = createPauseDialog();
                break;
        }

        return dialog;
    }

    private Dialog createPauseDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.pause_dialog);
        TextView text = (TextView) dialog.findViewById(R.id.pause_dialog_text);
        text.setTextSize(22);
        text.setText("Press OK button to resume.\n");
        Button button = (Button) dialog.findViewById(R.id.pause_dialog_button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                dialog.dismiss();
                // Resumes the view that the menu's pause item paused.
                doPause(false);
            }
        });
        return dialog;
    }

    private Dialog createGameOverDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.game_over_score);
        // The timer is cut to an int and formatted as seconds; 95 gives "0h 1m 35s".
        int currentScore = game != null?(int)game.getTimer():0;
        int hours = currentScore / (60 * 60);
        int minutes = (currentScore / (60)) - (hours * 60);
        int seconds = currentScore - (hours * 60 * 60) - (minutes * 60);
        String message = (hours + "h " + minutes + "m " + seconds + "s");
        String value = gameDatabase.selectValue(game.getLevel().difficulty + "_" + game.getLevel().level + "_level_score");
        if (value != null) {
            Integer highestScore = 0;
            try {
                highestScore = Integer.parseInt(value);
            } catch (Exception e) { }
            hours = highestScore / (60 * 60);
            minutes = (highestScore / (60)) - (hours * 60);
            seconds = highestScore - (hours * 60 * 60) - (minutes * 60);
            String hmessage = (hours + "h " + minutes + "m " + seconds + "s");
            // Smaller is better: a stored "120" against a current 95 saves "95" and shows the
            // new-record title with "0h 2m 0s" as the previous record. A stored value that doesn't
            // parse leaves highestScore at 0, so only a negative time could replace it.
            if (currentScore < highestScore) {
                gameDatabase.updateValue(game.getLevel().difficulty + "_" + game.getLevel().level + "_level_score", "" + currentScore);
                dialog.setTitle(getResources().getString(R.string.new_record));
                TextView scoreText = (TextView) dialog.findViewById(R.id.game_over_score_amount);
                scoreText.setText(" " + message);
                scoreText.setTextSize(22);
                TextView recordTitleText = (TextView) dialog.findViewById(R.id.game_over_record_score_title);
                recordTitleText.setText(getResources().getString(R.string.previous_record));
                TextView recordText = (TextView) dialog.findViewById(R.id.game_over_record_score);
                recordText.setText(" " + hmessage + " ");
                recordText.setTextSize(22);
            } else {
                dialog.setTitle(getResources().getString(R.string.no_new_record));
                TextView scoreText = (TextView) dialog.findViewById(R.id.game_over_score_amount);
                scoreText.setText(" " + message);
                scoreText.setTextSize(22);
                TextView recordTitleText = (TextView) dialog.findViewById(R.id.game_over_record_score_title);
                recordTitleText.setText(getResources().getString(R.string.record));
                TextView recordText = (TextView) dialog.findViewById(R.id.game_over_record_score);
                recordText.setText(" " + hmessage + " ");
                recordText.setTextSize(22);
            }
        } else {
            // With no stored time, the first finish always becomes the record and the previous
            // record shows "-".
            gameDatabase.updateValue(game.getLevel().difficulty + "_" + game.getLevel().level + "_level_score", "" + currentScore);
            dialog.setTitle(getResources().getString(R.string.new_record));
            TextView scoreText = (TextView) dialog.findViewById(R.id.game_over_score_amount);
            scoreText.setText(" " + message);
            scoreText.setTextSize(22);
            TextView recordTitleText = (TextView) dialog.findViewById(R.id.game_over_record_score_title);
            recordTitleText.setText(getResources().getString(R.string.previous_record));
            TextView recordText = (TextView) dialog.findViewById(R.id.game_over_record_score);
            recordText.setText(" - ");
            recordText.setTextSize(22);
        }
        Button button = (Button) dialog.findViewById(R.id.finish_game_button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing the dialog ends the activity and returns to whatever started it.
                finish();
            }
        });
        return dialog;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The ids 1 and 2 are the cases matched in onMenuItemSelected.
        menu.add(0, 1, 0, getResources().getString(R.string.pause)).setIcon(R.drawable.pause);
        menu.add(0, 2, 0, getResources().getString(R.string.new_game)).setIcon(R.drawable.stop);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case 1:
            // The view is paused first, then message 2 opens the pause dialog, whose OK button
            // resumes it.
            doPause(true);
            handler.sendEmptyMessage(2);
            result = true;
            break;
        case 2:
            // The view is unpaused before finishing; this path records no time.
            doPause(false);
            finish();
            result = true;
            break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        // onPause and onStop pause before the superclass call, while onStart, onRestart and
        // onResume resume after it.
        doPause(true);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        doPause(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        doPause(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        doPause(false);
    }

    @Override
    protected void onStop() {
        doPause(true);
        super.onStop();
    }

    private void doPause(boolean on) {
        // gameView is null until onCreate finds the view, and until then pausing is skipped.
        if (gameView != null) gameView.pause(on);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (game != null) {
            // The game's own state goes under the bare id; the level's difficulty and number go
            // under the suffixed keys that onCreate and onRestoreInstanceState read back.
            savedInstanceState.putBundle(getGameStateId(), game.saveStateBundle());
        }
        if (level != null) {
            savedInstanceState.putInt(getGameStateId() + GAME_STATE_DIFFICULTY, level.difficulty);
            savedInstanceState.putInt(getGameStateId() + GAME_STATE_LEVEL, level.level);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onStart, on top of what onCreate already restored: the level is reloaded
        // and set on the game before the game bundle is applied again.
        int difficulty = savedInstanceState.getInt(getGameStateId() + GAME_STATE_DIFFICULTY);
        int levelId = savedInstanceState.getInt(getGameStateId() + GAME_STATE_LEVEL);
        if (difficulty != 0 && levelId != 0 && storage != null) {
            level = storage.loadLevel(difficulty, levelId, 
                this, new GameLevel(difficulty, levelId));
        }
        if (game != null) {
            if (level != null) {
                game.setLevel(level);
            }
            game.loadStateBundle(savedInstanceState.getBundle(getGameStateId()));
        }
    }

    protected abstract String getGameDBId();

    /**
     * Prefix for every saved-state key this activity writes.
     */
    protected abstract String getGameStateId();
}
