package com.solvetra.o2o.users.library.bar;

import com.solvetra.o2o.users.ui.MyActivity;

/**
 * Base of the login screens that keep the system's own status bar and close with their back
 * button.
 */
public class OriginalBarBackActivity extends MyActivity {
}
