package com.evralio.puzzle;

public final class R {
    public static final class anim {
        public static final int fade=0x7f040000;
    }
    public static final class attr {
        /** <p>May be a color value, in the form of "#<i>rgb</i>", "#<i>argb</i>",
                    "#<i>rrggbb</i>", or "#<i>aarrggbb</i>".
<p>This may also be a reference to a resource (in the form
                    "@[<i>package</i>:]<i>type</i>:<i>name</i>") or
                    theme attribute (in the form
                    "?[<i>package</i>:][<i>type</i>:]<i>name</i>")
                    containing a value of this type.
         */
        public static final int backgroundColor=0x7f010000;
        /** <p>May be a color value, in the form of "#<i>rgb</i>", "#<i>argb</i>",
                    "#<i>rrggbb</i>", or "#<i>aarrggbb</i>".
<p>This may also be a reference to a resource (in the form
                    "@[<i>package</i>:]<i>type</i>:<i>name</i>") or
                    theme attribute (in the form
                    "?[<i>package</i>:][<i>type</i>:]<i>name</i>")
                    containing a value of this type.
         */
        public static final int primaryTextColor=0x7f010001;
        /** <p>May be a color value, in the form of "#<i>rgb</i>", "#<i>argb</i>",
                    "#<i>rrggbb</i>", or "#<i>aarrggbb</i>".
<p>This may also be a reference to a resource (in the form
                    "@[<i>package</i>:]<i>type</i>:<i>name</i>") or
                    theme attribute (in the form
                    "?[<i>package</i>:][<i>type</i>:]<i>name</i>")
                    containing a value of this type.
         */
        public static final int secondaryTextColor=0x7f010002;
        /** <p>May be a string value, using '\\n' to signify
                    a newline character.
<p>This may also be a reference to a resource (in the form
                    "@[<i>package</i>:]<i>type</i>:<i>name</i>") or
                    theme attribute (in the form
                    "?[<i>package</i>:][<i>type</i>:]<i>name</i>")
                    containing a value of this type.
         */
        public static final int keywords=0x7f010003;
        /** <p>Must be a integer value, such as "<code>100</code>".
         */
        public static final int refreshInterval=0x7f010004;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int pause=0x7f020001;
        public static final int stop=0x7f020002;
        public static final int thumb1=0x7f020003;
        public static final int thumb2=0x7f020004;
        public static final int thumb3=0x7f020005;
        public static final int thumb4=0x7f020006;
        public static final int thumb5=0x7f020007;
    }
    public static final class id {
        public static final int ad=0x7f070006;
        public static final int easy_radio_button=0x7f070009;
        public static final int finish_game_button=0x7f070005;
        public static final int game_over_record_score=0x7f070004;
        public static final int game_over_record_score_title=0x7f070003;
        public static final int game_over_score=0x7f070000;
        public static final int game_over_score_amount=0x7f070002;
        public static final int game_over_score_icon=0x7f070001;
        public static final int game_view=0x7f07000f;
        public static final int hard_radio_button=0x7f07000b;
        public static final int layout_ad=0x7f070007;
        public static final int levels_radio_group=0x7f070008;
        public static final int medium_radio_button=0x7f07000a;
        public static final int pause_dialog_button=0x7f07000e;
        public static final int pause_dialog_text=0x7f07000d;
        public static final int select_level_layout=0x7f07000c;
    }
    public static final class layout {
        public static final int game_over_score=0x7f030000;
        public static final int level_select=0x7f030001;
        public static final int level_select_row=0x7f030002;
        public static final int pause_dialog=0x7f030003;
        public static final int puzzle_game=0x7f030004;
    }
    public static final class string {
        public static final int app_name=0x7f060011;
        public static final int help=0x7f06000d;
        public static final int new_game=0x7f06000b;
        public static final int new_record=0x7f060006;
        public static final int no_new_record=0x7f060008;
        public static final int pause=0x7f060009;
        public static final int play=0x7f06000a;
        public static final int previous_record=0x7f060007;
        public static final int radio_easy_label=0x7f06000e;
        public static final int radio_hard_label=0x7f060010;
        public static final int radio_medium_label=0x7f06000f;
        public static final int record=0x7f060005;
        public static final int sound=0x7f06000c;
        public static final int title1=0x7f060000;
        public static final int title2=0x7f060001;
        public static final int title3=0x7f060002;
        public static final int title4=0x7f060003;
        public static final int title5=0x7f060004;
    }
    public static final class styleable {
        /** Attributes that can be used with a com_admob_android_ads_AdView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #com_admob_android_ads_AdView_backgroundColor com.admob.android.ads:backgroundColor}</code></td><td></td></tr>
           <tr><td><code>{@link #com_admob_android_ads_AdView_primaryTextColor com.admob.android.ads:primaryTextColor}</code></td><td></td></tr>
           <tr><td><code>{@link #com_admob_android_ads_AdView_secondaryTextColor com.admob.android.ads:secondaryTextColor}</code></td><td></td></tr>
           <tr><td><code>{@link #com_admob_android_ads_AdView_keywords com.admob.android.ads:keywords}</code></td><td></td></tr>
           <tr><td><code>{@link #com_admob_android_ads_AdView_refreshInterval com.admob.android.ads:refreshInterval}</code></td><td></td></tr>
           </table>
           @see #com_admob_android_ads_AdView_backgroundColor
           @see #com_admob_android_ads_AdView_primaryTextColor
           @see #com_admob_android_ads_AdView_secondaryTextColor
           @see #com_admob_android_ads_AdView_keywords
           @see #com_admob_android_ads_AdView_refreshInterval
         */
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        /**
          <p>This symbol is the offset where the {@link com.admob.android.ads.R.attr#backgroundColor}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.


          <p>May be a color value, in the form of "#<i>rgb</i>", "#<i>argb</i>",
                    "#<i>rrggbb</i>", or "#<i>aarrggbb</i>".
<p>This may also be a reference to a resource (in the form
                    "@[<i>package</i>:]<i>type</i>:<i>name</i>") or
                    theme attribute (in the form
                    "?[<i>package</i>:][<i>type</i>:]<i>name</i>")
                    containing a value of this type.
          @attr name com.admob.android.ads:backgroundColor
        */
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        /**
          <p>This symbol is the offset where the {@link com.admob.android.ads.R.attr#primaryTextColor}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.


          <p>May be a color value, in the form of "#<i>rgb</i>", "#<i>argb</i>",
                    "#<i>rrggbb</i>", or "#<i>aarrggbb</i>".
<p>This may also be a reference to a resource (in the form
                    "@[<i>package</i>:]<i>type</i>:<i>name</i>") or
                    theme attribute (in the form
                    "?[<i>package</i>:][<i>type</i>:]<i>name</i>")
                    containing a value of this type.
          @attr name com.admob.android.ads:primaryTextColor
        */
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        /**
          <p>This symbol is the offset where the {@link com.admob.android.ads.R.attr#secondaryTextColor}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.


          <p>May be a color value, in the form of "#<i>rgb</i>", "#<i>argb</i>",
                    "#<i>rrggbb</i>", or "#<i>aarrggbb</i>".
<p>This may also be a reference to a resource (in the form
                    "@[<i>package</i>:]<i>type</i>:<i>name</i>") or
                    theme attribute (in the form
                    "?[<i>package</i>:][<i>type</i>:]<i>name</i>")
                    containing a value of this type.
          @attr name com.admob.android.ads:secondaryTextColor
        */
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
        /**
          <p>This symbol is the offset where the {@link com.admob.android.ads.R.attr#keywords}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.


          <p>May be a string value, using '\\n' to signify
                    a newline character.
<p>This may also be a reference to a resource (in the form
                    "@[<i>package</i>:]<i>type</i>:<i>name</i>") or
                    theme attribute (in the form
                    "?[<i>package</i>:][<i>type</i>:]<i>name</i>")
                    containing a value of this type.
          @attr name com.admob.android.ads:keywords
        */
        public static final int com_admob_android_ads_AdView_keywords = 3;
        /**
          <p>This symbol is the offset where the {@link com.admob.android.ads.R.attr#refreshInterval}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.


          <p>Must be a integer value, such as "<code>100</code>".
          @attr name com.admob.android.ads:refreshInterval
        */
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
    };
    public static final class xml {
        public static final int level_1_1=0x7f050000;
        public static final int level_1_2=0x7f050001;
        public static final int level_1_3=0x7f050002;
        public static final int level_1_4=0x7f050003;
        public static final int level_1_5=0x7f050004;
        public static final int level_2_1=0x7f050005;
        public static final int level_2_2=0x7f050006;
        public static final int level_2_3=0x7f050007;
        public static final int level_2_4=0x7f050008;
        public static final int level_2_5=0x7f050009;
        public static final int level_3_1=0x7f05000a;
        public static final int level_3_2=0x7f05000b;
        public static final int level_3_3=0x7f05000c;
        public static final int level_3_4=0x7f05000d;
        public static final int level_3_5=0x7f05000e;
        public static final int levels=0x7f05000f;
    }
}
