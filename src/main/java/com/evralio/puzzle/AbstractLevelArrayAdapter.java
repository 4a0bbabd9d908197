/*
 * Builds the level-selection list. The constructor stores one map of thumbnail drawable ids to
 * titles under key 0, and refresh turns the keys of this map-of-maps into adapter items, so the
 * list has one row per key. getView lays out every thumbnail of a row's map with its title and the
 * best time for each of the three difficulties, read from GameDatabase under keys like
 * "2_3_level_score". Tapping a thumbnail starts the subclass's activity with the action
 * "<difficulty>-<number>", using the difficulty last passed to setDifficulty.
 */
package com.evralio.puzzle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.evralio.game.GameDatabase;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public abstract class AbstractLevelArrayAdapter extends ArrayAdapter<Integer> {
    protected Context context;
    /**
     * getView looks a map up by row position, so each key is expected to equal the position of the
     * item refresh adds for it.
     */
    protected Map<Integer, Map<Integer, String>> levels = new HashMap<Integer, Map<Integer,String>>();
    private GameDatabase gameDatabase;
    /**
     * Goes into the launch action when a thumbnail is tapped; it starts at 1.
     */
    private int difficulty = 1;

    public AbstractLevelArrayAdapter(Context context) {
        super(context, R.layout.level_select_row);
        this.context = context;

        // getGameDBId runs from this constructor before any subclass constructor body, so its
        // result should not depend on subclass instance fields.
        gameDatabase = new GameDatabase(context, getGameDBId());

        // context must already be assigned above, because the default getThumbs reads its strings
        // through it.
        Map<Integer, String> easyLevels = getThumbs();

        levels.put(0, easyLevels);

        // This must follow the put above, since refresh adds one item per key; here that is the
        // single item 0, giving one row.
        refresh();
    }

    protected Map<Integer, String> getThumbs() {
        // A TreeMap iterates in ascending drawable-id order, and that order fixes the level
        // numbers getView assigns: the smallest id becomes level 1.
        Map<Integer, String> easyLevels = new TreeMap<Integer, String>();
        easyLevels.put(R.drawable.thumb1, context.getString(R.string.title1));
        easyLevels.put(R.drawable.thumb2, context.getString(R.string.title2));
        easyLevels.put(R.drawable.thumb3, context.getString(R.string.title3));
        easyLevels.put(R.drawable.thumb4, context.getString(R.string.title4));
        easyLevels.put(R.drawable.thumb5, context.getString(R.string.title5));
        return easyLevels;
    }

    public void refresh() {
        // Clearing first keeps items from doubling, since this runs from the constructor and again
        // on every resume of the selection screen; notifyDataSetChanged then rebuilds rows, which
        // re-reads the stored times.
        clear();
        if (levels != null) {
            for (Integer level: levels.keySet()) {
                add(level);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so the thumbnails added below never pile onto a
        // reused view.
        View rowView = inflater.inflate(R.layout.level_select_row, null);
        Map<Integer, String> levels = this.levels.get(position);
        LinearLayout selectLevelLayout = (LinearLayout) rowView.findViewById(R.id.select_level_layout);
        int levelNumber = 0;
        for (Entry<Integer, String> entry: levels.entrySet()) {
            // Level numbers count from 1 in the map's iteration order; the value is final so the
            // click listener can capture it.
            final int id = ++levelNumber;

            LinearLayout levelLayout = new LinearLayout(context);
            LayoutParams levelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            levelLayout.setLayoutParams(levelParams);
            levelLayout.setPadding(5, 5, 5, 5);
            levelLayout.setOrientation(LinearLayout.HORIZONTAL);
            selectLevelLayout.addView(levelLayout);

            ImageView imageView = new ImageView(context);
            imageView.setBackgroundResource(entry.getKey());
            imageView.setClickable(true);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView imageView = (ImageView)v;
                    imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade));
                    // AbstractPuzzleActivity splits this action on '-'; for example, difficulty 2
                    // and the third thumbnail give "2-3". difficulty is read at click time, so a
                    // change made after the row was drawn still applies.
                    context.startActivity(new Intent(difficulty + "-" + id, Uri.parse("file:///android_asset/"), context, getActivityClass()));
                }
            });
            levelLayout.addView(imageView);

            LinearLayout detailsLayout = new LinearLayout(context);
            LayoutParams detailsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            detailsLayout.setLayoutParams(detailsParams);
            detailsLayout.setOrientation(LinearLayout.VERTICAL);
            detailsLayout.setPadding(4, 0, 4, 0);
            levelLayout.addView(detailsLayout);

            TextView textView = new TextView(context);
            textView.setText(entry.getValue() + "\n");
            textView.setShadowLayer(3, 2, 2, Color.GRAY);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setTextColor(Color.WHITE);
            detailsLayout.addView(textView);

            // Each difficulty's best time is stored under "<difficulty>_<level>_level_score". A
            // null value shows "-", while a value that doesn't parse keeps highestScore at 0 and
            // shows "0h 0m 0s".
            String value = gameDatabase.selectValue("1_" + id + "_level_score");
            TextView easyView = new TextView(context);
            int highestScore = 0;
            if (value != null) {
                try {
                    highestScore = Integer.parseInt(value);
                } catch (Exception e) { }
            }
            easyView.setText("Easy: " + ((value == null)?"-":getRecordMessage(highestScore)));
            easyView.setShadowLayer(3, 2, 2, Color.GRAY);
            easyView.setTypeface(Typeface.SANS_SERIF);
            easyView.setTextColor(Color.WHITE);
            detailsLayout.addView(easyView);

            value = gameDatabase.selectValue("2_" + id + "_level_score");
            TextView mediumView = new TextView(context);
            highestScore = 0;
            if (value != null) {
                try {
                    highestScore = Integer.parseInt(value);
                } catch (Exception e) { }
            }
            mediumView.setText("Medium: " + ((value == null)?"-":getRecordMessage(highestScore)));
            mediumView.setShadowLayer(3, 2, 2, Color.GRAY);
            mediumView.setTypeface(Typeface.SANS_SERIF);
            mediumView.setTextColor(Color.WHITE);
            detailsLayout.addView(mediumView);

            value = gameDatabase.selectValue("3_" + id + "_level_score");
            TextView hardView = new TextView(context);
            highestScore = 0;
            if (value != null) {
                try {
                    highestScore = Integer.parseInt(value);
                } catch (Exception e) { }
            }
            hardView.setText("Hard: " + ((value == null)?"-":getRecordMessage(highestScore)));
            hardView.setShadowLayer(3, 2, 2, Color.GRAY);
            hardView.setTypeface(Typeface.SANS_SERIF);
            hardView.setTextColor(Color.WHITE);
            detailsLayout.addView(hardView);
        }
        return rowView;
    }

    private String getRecordMessage(int record) {
        // This splits a count of seconds: 3725 gives hours 1, minutes 62 - 60 = 2 and seconds 3725
        // - 3600 - 120 = 5, so "1h 2m 5s". Minutes and seconds are not zero-padded.
        int hours = record / (60 * 60);
        int minutes = (record / (60)) - (hours * 60);
        int seconds = record - (hours * 60 * 60) - (minutes * 60);
        String message = (hours + "h "+minutes+"m "+seconds+"s");
        return message;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    /**
     * The target of the launch intent, which receives the "<difficulty>-<number>" action.
     */
    protected abstract Class<? extends Activity> getActivityClass();

    /**
     * The database name passed to GameDatabase; the times shown here are the puzzle activity's
     * only if its getGameDBId names the same database.
     */
    protected abstract String getGameDBId();
}
