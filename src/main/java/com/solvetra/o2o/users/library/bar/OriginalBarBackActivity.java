package com.solvetra.o2o.users.library.bar;

import com.solvetra.o2o.users.ui.MyActivity;

/**
 * Base of the password, SMS and sign-up login screens. It adds nothing to MyActivity; each of
 * those screens handles its own back button.
 */
public class OriginalBarBackActivity extends MyActivity {
}
