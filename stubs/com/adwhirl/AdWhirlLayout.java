/*
 * Stand-in for the AdWhirl ad mediation SDK's banner layout, which no registry here serves: an
 * empty view group that shows no ad and reaches no network.
 */
package com.adwhirl;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdWhirlLayout extends RelativeLayout {

    /**
     * The key is ignored here; real AdWhirl uses it to fetch ad settings.
     */
    public AdWhirlLayout(Activity context, String keyAdWhirl) {
        super(context);
    }
}
