/*
 * Drives the puzzle screen end to end under native graphics. start builds the activity from a
 * difficulty-level action, as the level list does, and play hands its view a BitmapSurfaceHolder
 * so the game loop posts frames that the tests read back. The tests reach the private game by
 * reflection and touch slots at their cell centres. They check the shuffled layout against the
 * drawn pixels, the timer, pausing, the finish dialog with the stored best time, the menu, and
 * restoring after recreation. tearDown gives the surface back if a test left it with the view.
 */
package com.evralio.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.evralio.artpuzzle.briullov.BriullovArtPuzzleActivity;
import com.evralio.artpuzzle.briullov.LevelSelectActivity;
import com.evralio.game.BitmapSurfaceHolder;
import com.evralio.game.GameDatabase;
import com.evralio.game.GameLevel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleActivityTest {
    /**
     * The same database id as the level list uses, where best times are kept under
     * difficulty_level_level_score.
     */
    private static final String DB_ID = "artpuzzle.briullov.db";
    private final BitmapSurfaceHolder holder = new BitmapSurfaceHolder();
    private ActivityController<BriullovArtPuzzleActivity> controller;
    private PuzzleGameView view;
    /**
     * True while the view holds the holder, so tearDown hands the surface back only when a test
     * left it there.
     */
    private boolean surface;

    /** Starts the puzzle screen as the level list does, with an action "difficulty-level". */
    private BriullovArtPuzzleActivity start(String action, Bundle state) {
        Intent intent = new Intent(action, Uri.parse("file:///android_asset/"),
                RuntimeEnvironment.getApplication(), BriullovArtPuzzleActivity.class);
        // setup(state) passes a saved Bundle, as a recreated activity would receive it.
        controller = Robolectric.buildActivity(BriullovArtPuzzleActivity.class, intent);
        if (state == null) {
            controller.setup();
        } else {
            controller.setup(state);
        }
        // The view is looked up after setup, once the layout exists.
        view = controller.get().findViewById(R.id.game_view);
        return controller.get();
    }

    /** The device hands the view its surface, and the game loop starts drawing on it. */
    private void play() throws Exception {
        // Robolectric gives no real surface, so surfaceCreated is called by hand. Waiting for two
        // more frames than now shows the loop is running.
        view.surfaceCreated(holder);
        surface = true;
        holder.awaitFrames(holder.frames() + 2);
    }

    @After
    public void tearDown() {
        if (surface) {
            view.surfaceDestroyed(holder);
        }
    }

    private static PuzzleGame game(Activity activity) throws Exception {
        // game is private in AbstractPuzzleActivity, so renaming it breaks these tests.
        Field field = AbstractPuzzleActivity.class.getDeclaredField("game");
        field.setAccessible(true);
        return (PuzzleGame) field.get(activity);
    }

    private void touch(int action, int slot, PuzzleGame game) {
        // This is the centre of a slot's cell. With five columns, slot 7 is column 2, row 1, at x
        // = 2.5·pieceWidth and y = 1.5·pieceHeight. Cells start at the view's origin.
        float x = (slot % game.columns) * game.pieceWidth + game.pieceWidth / 2f;
        float y = (slot / game.columns) * game.pieceHeight + game.pieceHeight / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void drag(PuzzleGame game, int from, int to) {
        // Press on one slot, move to another and lift there; the tests expect this to swap the two
        // pieces.
        touch(MotionEvent.ACTION_DOWN, from, game);
        touch(MotionEvent.ACTION_MOVE, to, game);
        touch(MotionEvent.ACTION_UP, to, game);
    }

    /** Drags each piece home in turn. */
    private void solve(PuzzleGame game) {
        // Slots below home are already solved, so the piece for home is searched among the rest
        // and dragged in. The piece it displaces moves to a later slot, where a later pass finds
        // it.
        for (int home = 0; home < game.totalPieces; home++) {
            for (int slot = home; slot < game.totalPieces; slot++) {
                if (game.pieces.get(slot).getIndex() == home) {
                    if (slot != home) {
                        drag(game, slot, home);
                    }
                    break;
                }
            }
        }
    }

    private static Map<Integer, Integer> layout(PuzzleGame game) {
        Map<Integer, Integer> layout = new HashMap<Integer, Integer>();
        for (Map.Entry<Integer, Piece> entry : game.pieces.entrySet()) {
            // Each piece's current index must match the slot it is stored under.
            assertEquals((int) entry.getKey(), entry.getValue().getCurrentIndex());
            // The map goes from slot to the index of the piece's home cell.
            layout.put(entry.getKey(), entry.getValue().getIndex());
        }
        return layout;
    }

    /** Each slot of the surface shows the part of the painting that its piece was cut from. */
    private void assertShowsPieces(Activity activity, PuzzleGame game, String painting) throws Exception {
        // The paintings and the holder are both 480×800, so a painting pixel and a surface pixel
        // at the same place can be compared.
        Bitmap image = BitmapFactory.decodeStream(activity.getAssets().open(painting));
        // The frame posted after this call is drawn from the current layout.
        holder.awaitFrames(holder.frames() + 1);
        Bitmap shown = holder.posted();
        int w = game.pieceWidth, h = game.pieceHeight, columns = game.columns;
        for (Map.Entry<Integer, Integer> entry : layout(game).entrySet()) {
            int slot = entry.getKey(), home = entry.getValue();
            // Four points per cell, near three corners and at the centre, kept 3 to 4 px inside
            // the edges. The painting is read at the piece's home cell and the surface at its
            // current slot.
            for (int[] p : new int[][] { { 3, 3 }, { w / 2, h / 2 }, { w - 4, h - 4 }, { 3, h - 4 } }) {
                assertEquals("slot " + slot + " piece " + home,
                        image.getPixel((home % columns) * w + p[0], (home / columns) * h + p[1]),
                        shown.getPixel((slot % columns) * w + p[0], (slot / columns) * h + p[1]));
            }
        }
    }

    private static Dialog awaitDialog(int viewId) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // Idling the main looper runs the work posted to it, such as showing a dialog.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            // The view id tells the finish dialog from the pause dialog.
            if (latest != null && latest.isShowing() && latest.findViewById(viewId) != null) {
                return latest;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog with view " + viewId);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void everyLevelActionOpensItsPainting() throws Exception {
        // Every action from 1-1 to 3-5 gives a level with those numbers. Its background frame is
        // paintingN.png for level N at any difficulty, and each painting is 480×800.
        for (int difficulty = 1; difficulty <= 3; difficulty++) {
            for (int levelId = 1; levelId <= 5; levelId++) {
                BriullovArtPuzzleActivity activity = start(difficulty + "-" + levelId, null);
                GameLevel level = game(activity).getLevel();
                assertEquals(difficulty, level.difficulty);
                assertEquals(levelId, level.level);
                String path = level.entities.get(level.levelBackgroundGroup.id).actions[0].frames[0].assetsPath;
                assertEquals("painting" + levelId + ".png", path);
                Bitmap painting = BitmapFactory.decodeStream(activity.getAssets().open(path));
                assertEquals(480, painting.getWidth());
                assertEquals(800, painting.getHeight());
            }
        }
    }

    @Test
    public void playCutsShufflesDrawsSwapsAndTimesThePainting() throws Exception {
        BriullovArtPuzzleActivity activity = start("2-4", null);
        play();
        PuzzleGame game = game(activity);

        Map<Integer, Integer> layout = layout(game);
        // Level 2-4 is cut into 25 pieces, and 25 distinct home indexes make the layout a
        // permutation.
        assertEquals(25, layout.size());
        assertEquals(25, new HashSet<Integer>(layout.values()).size());
        boolean shuffled = false;
        for (Map.Entry<Integer, Integer> entry : layout.entrySet()) {
            shuffled |= !entry.getKey().equals(entry.getValue());
        }
        // At least one piece sits off its home cell.
        assertTrue(shuffled);
        assertShowsPieces(activity, game, "painting4.png");

        Piece first = game.pieces.get(0), eighth = game.pieces.get(7);
        // Dragging from slot 0 to 7 swaps the two Piece objects in the map and updates their
        // current indexes.
        drag(game, 0, 7);
        assertSame(first, game.pieces.get(7));
        assertSame(eighth, game.pieces.get(0));
        assertEquals(7, first.getCurrentIndex());
        assertEquals(0, eighth.getCurrentIndex());
        assertShowsPieces(activity, game, "painting4.png");

        float timer = game.getTimer();
        long clock = System.nanoTime();
        Thread.sleep(1500);
        float played = game.getTimer() - timer;
        float elapsed = (System.nanoTime() - clock) / 1e9f;
        // Over a 1.5 s sleep the timer must gain more than 0.5 s, and no more than the measured
        // time plus 10% and 0.05 s.
        assertTrue("timer stood still", played > 0.5f);
        assertTrue(played + " s of game time in " + elapsed + " s", played <= elapsed * 1.1f + 0.05f);

        controller.pause();
        // The 200 ms wait lets a frame already under way post, and no frame may follow in the next
        // 300 ms. After resume, three more frames show the loop running again.
        Thread.sleep(200);
        int frames = holder.frames();
        Thread.sleep(300);
        assertEquals(frames, holder.frames());
        controller.resume();
        holder.awaitFrames(frames + 3);
    }

    private Dialog finish(String action) throws Exception {
        BriullovArtPuzzleActivity activity = start(action, null);
        play();
        PuzzleGame game = game(activity);
        // Solving every piece ends the game and shows the finish dialog.
        solve(game);
        Dialog dialog = awaitDialog(R.id.finish_game_button);
        // The score shows the timer cut to whole seconds after 0h 0m, so the solve must take under
        // a minute.
        assertEquals(" 0h 0m " + (int) game.getTimer() + "s", text(dialog, R.id.game_over_score_amount));
        return dialog;
    }

    @Test
    public void finishingStoresTheBestTimeAndTheLevelListShowsIt() throws Exception {
        Dialog dialog = finish("1-2");
        BriullovArtPuzzleActivity activity = controller.get();
        String time = new GameDatabase(activity, DB_ID).selectValue("1_2_level_score");
        // With no earlier record for 1-2, the title says new record, the previous record shows " -
        // ", and the stored value equals the seconds shown.
        assertEquals(activity.getString(R.string.new_record), shadowOf(dialog).getTitle());
        assertEquals(" 0h 0m " + time + "s", text(dialog, R.id.game_over_score_amount));
        assertEquals(activity.getString(R.string.previous_record), text(dialog, R.id.game_over_record_score_title));
        assertEquals(" - ", text(dialog, R.id.game_over_record_score));

        dialog.findViewById(R.id.finish_game_button).performClick();
        assertTrue(activity.isFinishing());

        // A fresh level list reads the stored value, and level 2's details column shows it on its
        // Easy line.
        Activity list = Robolectric.buildActivity(LevelSelectActivity.class).setup().get();
        ListView listView = list.findViewById(android.R.id.list);
        ViewGroup row = (ViewGroup) listView.getAdapter().getView(0, null, listView);
        ViewGroup details = (ViewGroup) ((ViewGroup) row.getChildAt(1)).getChildAt(1);
        assertEquals("Easy: 0h 0m " + time + "s", ((TextView) details.getChildAt(1)).getText().toString());
    }

    @Test
    public void onlyAFasterFinishReplacesTheRecord() throws Exception {
        GameDatabase database = new GameDatabase(RuntimeEnvironment.getApplication(), DB_ID);
        // Against a stored 0 s, the finish is no faster, so it is not a record and the stored
        // value stays 0.
        database.updateValue("3_1_level_score", "0");
        Dialog slower = finish("3-1");
        assertEquals(controller.get().getString(R.string.no_new_record), shadowOf(slower).getTitle());
        assertEquals(controller.get().getString(R.string.record), text(slower, R.id.game_over_record_score_title));
        // The record uses the score's format with a trailing space, so 0 shows as " 0h 0m 0s ".
        assertEquals(" 0h 0m 0s ", text(slower, R.id.game_over_record_score));
        assertEquals("0", database.selectValue("3_1_level_score"));
        // The first game's surface is handed back before a second activity takes the same holder.
        view.surfaceDestroyed(holder);

        // 3725 s (1h 2m 5s) is slower than the solve, so the finish becomes the record and the
        // stored value becomes the new whole-second timer.
        database.updateValue("1_5_level_score", "3725");
        Dialog faster = finish("1-5");
        assertEquals(controller.get().getString(R.string.new_record), shadowOf(faster).getTitle());
        assertEquals(" 1h 2m 5s ", text(faster, R.id.game_over_record_score));
        assertEquals("" + (int) game(controller.get()).getTimer(), database.selectValue("1_5_level_score"));
    }

    @Test
    public void menuPausesAndResumesAndNewGameClosesTheScreen() throws Exception {
        BriullovArtPuzzleActivity activity = start("1-3", null);
        play();
        // A RoboMenu lets onCreateOptionsMenu run without a real menu. Item 1 is pause and item 2
        // is new game, each with a title and an icon.
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals(activity.getString(R.string.pause), menu.findItem(1).getTitle());
        assertNotNull(menu.findItem(1).getIcon());
        assertEquals(activity.getString(R.string.new_game), menu.findItem(2).getTitle());
        assertNotNull(menu.findItem(2).getIcon());

        // Choosing pause shows the pause dialog and stops frames. Its OK button hides the dialog
        // and frames start again.
        assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(1)));
        Dialog pause = awaitDialog(R.id.pause_dialog_button);
        assertEquals("Press OK button to resume.\n", text(pause, R.id.pause_dialog_text));
        Thread.sleep(200);
        int frames = holder.frames();
        Thread.sleep(300);
        assertEquals(frames, holder.frames());
        pause.findViewById(R.id.pause_dialog_button).performClick();
        assertTrue(!pause.isShowing());
        holder.awaitFrames(frames + 3);

        // New game closes the puzzle screen.
        assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(2)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restartKeepsLevelPiecesAndTimer() throws Exception {
        BriullovArtPuzzleActivity activity = start("3-5", null);
        play();
        PuzzleGame game = game(activity);
        Map<Integer, Integer> layout = layout(game);
        // A rotation while a piece is held: the surface goes, the state is saved, and a new
        // activity is made from it.
        touch(MotionEvent.ACTION_DOWN, 0, game);
        // A piece is pressed on slot 0 and moved over slot 4, but not released before the screen
        // goes away.
        touch(MotionEvent.ACTION_MOVE, 4, game);
        // The order follows a rotation: pause and stop, the surface destroyed, then the state
        // saved and the activity destroyed.
        controller.pause().stop();
        view.surfaceDestroyed(holder);
        // The surface is already back, so tearDown must not hand it back again.
        surface = false;
        float timer = game.getTimer();
        // The timer is read after the surface is gone and must equal exactly what the restored
        // game reports.
        assertTrue(timer > 0);
        Bundle state = new Bundle();
        controller.saveInstanceState(state).destroy();

        BriullovArtPuzzleActivity restarted = start("3-5", state);
        PuzzleGame restored = game(restarted);
        assertEquals(3, restored.getLevel().difficulty);
        assertEquals(5, restored.getLevel().level);
        // The restored layout equals the one from before the press, so the unreleased move swapped
        // nothing.
        assertEquals(layout, layout(restored));
        assertEquals(timer, restored.getTimer(), 0f);
        play();
        // Given a new surface, the restored game draws its pieces where the restored layout puts
        // them.
        assertShowsPieces(restarted, restored, "painting5.png");
    }
}
