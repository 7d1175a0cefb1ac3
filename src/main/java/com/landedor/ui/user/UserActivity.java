package com.landedor.ui.user;

import android.app.Activity;

/**
 * Opened by the screens of this app; its content is not part of this code.
 */
public class UserActivity extends Activity {
}
