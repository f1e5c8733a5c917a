/*
 * Shows one static illustration from the app's resources through the shared image loader, closes
 * on the exit button, and clears the global cart flag whenever the screen starts.
 */
package com.solvetra.o2o.users.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.util.AnimateFirstDisplayListener;
import com.solvetra.o2o.users.util.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SystemFunctionActivity extends MyActivity implements View.OnClickListener {

    private ImageView exit, img;
    private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_function);
        init();
    }

    private void init() {
        exit = (ImageView) this.findViewById(R.id.function_exit);
        exit.setOnClickListener(this);
        img = (ImageView) findViewById(R.id.function_img);
        ImageLoader.getInstance().displayImage("drawable://"+R.drawable.system_function_img, img, OptionsUtil.getOptionsAdvice(), animateFirstListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, including returns from other screens, so the flag is false whenever
        // this screen becomes visible.
        Config.CART = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.function_exit:
                finish();
                break;
        }
    }
}
