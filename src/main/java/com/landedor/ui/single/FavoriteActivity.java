package com.landedor.ui.single;

import android.app.Activity;

/**
 * Opened by the screens of this app; its content is not part of this code.
 */
public class FavoriteActivity extends Activity {
}
