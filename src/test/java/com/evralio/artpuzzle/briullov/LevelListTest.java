/*
 * Robolectric tests of the level list that the launcher opens. Each test starts the activity from
 * the manifest's launcher intent and reads the list's single row, where each of five level views
 * holds a thumbnail and a column of text lines: the title, then the Easy, Medium and Hard best
 * times. A time written through GameDatabase appears after a pause and resume. The checked
 * difficulty and a tapped thumbnail decide the action of the intent that starts the puzzle. The
 * helpers reach views by child position, so a change to the row layout must be matched here.
 */
package com.evralio.artpuzzle.briullov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;
import com.evralio.game.GameDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LevelListTest {

    /** Starts the activity that the manifest names as MAIN/LAUNCHER, as the launcher would. */
    @SuppressWarnings("unchecked")
    private ActivityController<Activity> launch() throws Exception {
        // The launch intent comes from the package manager, so the test follows the manifest
        // instead of naming the activity. The cast is unchecked because the class is loaded from a
        // string, and setup() brings the activity up to resumed.
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static LinearLayout levelView(Activity activity, int index) {
        ListView list = activity.findViewById(android.R.id.list);
        // The list holds one row, so index picks a level inside that row's select_level_layout,
        // not a list position.
        LinearLayout row = (LinearLayout) list.getAdapter().getView(0, null, list);
        return (LinearLayout) ((LinearLayout) row.findViewById(R.id.select_level_layout)).getChildAt(index);
    }

    private static String text(LinearLayout level, int line) {
        return ((TextView) ((LinearLayout) level.getChildAt(1)).getChildAt(line)).getText().toString();
    }

    @Test
    public void launcherOpensLevelListWithTitlesThumbnailsAndTimes() throws Exception {
        ActivityController<Activity> controller = launch();
        Activity activity = controller.get();
        assertEquals(LevelSelectActivity.class, activity.getClass());

        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        String[] titles = { "The Last Day of Pompeii", "The Horsewoman", "Italian Midday", "Bathsheba", "Self-Portrait" };
        for (int i = 0; i < 5; i++) {
            LinearLayout level = levelView(activity, i);
            assertNotNull(((ImageView) level.getChildAt(0)).getBackground());
            assertEquals(titles[i] + "\n", text(level, 0));
            // A dash stands for no stored time.
            assertEquals("Easy: -", text(level, 1));
            assertEquals("Medium: -", text(level, 2));
            assertEquals("Hard: -", text(level, 3));
        }
        assertTrue(((RadioButton) activity.findViewById(R.id.easy_radio_button)).isChecked());
        LinearLayout ad = activity.findViewById(R.id.layout_ad);
        assertTrue(ad.getChildAt(0) instanceof AdWhirlLayout);

        // A best time stored by the game shows once the list comes back to the front.
        new GameDatabase(activity, "artpuzzle.briullov.db").updateValue("2_4_level_score", "3725");
        // The row is read again after a pause and resume, when the activity is expected to pick up
        // stored times.
        controller.pause().resume();
        assertEquals("Medium: 1h 2m 5s", text(levelView(activity, 3), 2));
        // The time belongs to one difficulty only, so Easy for the same level stays a dash.
        assertEquals("Easy: -", text(levelView(activity, 3), 1));
    }

    @Test
    public void checkedDifficultyAndTappedThumbnailStartThePuzzle() throws Exception {
        Activity activity = launch().get();
        ((RadioGroup) activity.findViewById(R.id.levels_radio_group)).check(R.id.hard_radio_button);
        // With Hard checked, the thumbnail of level view 2 gives action 3-3: difficulty 3 and
        // level 2 + 1.
        ImageView thumbnail = (ImageView) levelView(activity, 2).getChildAt(0);
        thumbnail.performClick();

        // The tap also starts an animation on the thumbnail.
        assertNotNull(thumbnail.getAnimation());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("3-3", started.getAction());
        // The puzzle gets the asset root as its data URI.
        assertEquals("file:///android_asset/", started.getDataString());
        assertEquals(BriullovArtPuzzleActivity.class.getName(), started.getComponent().getClassName());
    }
}
