/*
 * Hosts the level list. onCreate installs the subclass's adapter, connects the difficulty radio
 * group to it and tries to add an AdWhirl banner. A radio change only updates the adapter's
 * difficulty, which is read when a thumbnail is tapped. onResume refreshes the adapter so that
 * times saved by a finished puzzle show on return.
 */
package com.evralio.puzzle;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;

public abstract class AbstractLevelSelectActivity extends ListActivity implements OnCheckedChangeListener {
    private AbstractLevelArrayAdapter levelArrayAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.level_select);

        levelArrayAdapter = createLevelArrayAdapter();
        setListAdapter(levelArrayAdapter);
        getListView().setDivider(null);
        getListView().setDividerHeight(0);
        RadioGroup radioGroup = (RadioGroup)findViewById(R.id.levels_radio_group);
        radioGroup.setOnCheckedChangeListener(this);

        // Ad setup is wrapped so that any failure, including one caused by the subclass key, is
        // only logged and the list still works.
        try {
            LinearLayout layout = (LinearLayout) findViewById(R.id.layout_ad);
            AdWhirlLayout adWhirlLayout = new AdWhirlLayout(this, getAdWhirlKey());
            RelativeLayout.LayoutParams adWhirlLayoutParams = 
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            adWhirlLayout.setGravity(Gravity.TOP);
            layout.addView(adWhirlLayout, adWhirlLayoutParams);
        } catch (Exception e) {
            Log.e("LevelSelectActivity", "Unable to create AdWhirlLayout", e);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A checked id outside the three buttons keeps the default of 1.
        int difficulty = 1;
        switch (checkedId) {
            case R.id.easy_radio_button: difficulty = 1; break;
            case R.id.medium_radio_button: difficulty = 2; break;
            case R.id.hard_radio_button: difficulty = 3; break;
        }
        if (levelArrayAdapter != null) {
            levelArrayAdapter.setDifficulty(difficulty);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (levelArrayAdapter != null) {
            // Rebuilding rows here re-reads stored times written while the puzzle screen was in
            // front.
            levelArrayAdapter.refresh();
        }
    }

    protected abstract AbstractLevelArrayAdapter createLevelArrayAdapter();

    protected abstract String getAdWhirlKey();
}
