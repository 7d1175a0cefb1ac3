package com.landedor.ui.favorite;

import android.app.Activity;

/**
 * Opened by the screens of this app; its content is not part of this code.
 */
public class GroupFavriteActivity extends Activity {
}
