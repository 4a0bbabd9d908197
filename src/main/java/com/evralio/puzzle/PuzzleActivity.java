/*
 * Declares an Activity subclass that adds no behaviour of its own.
 */
package com.evralio.puzzle;

import android.app.Activity;

public class PuzzleActivity extends Activity {
}
