/*
 * Picks the first screen at launch from static flags in Config and values saved in
 * SharedPreferences. A set CLASS_ACTIVITY flag is consumed and goes straight to login. Otherwise
 * session fields are reset, and the app goes to the guide on the first start of this version code,
 * or to login when no user id or type is saved. If both are saved, it goes to the main screen
 * after reconnecting the socket and setting the push alias.
 */
package com.solvetra.o2o.users.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.service.BasicExample;
import com.solvetra.o2o.users.ui.LoginX1Activity;
import com.solvetra.o2o.users.ui.MyActivity;
import com.xiaomi.mipush.sdk.MiPushClient;

public class StartActivity extends MyActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-arms the one-time first-order check that ShopX1Fragment's ClassifyTask clears.
        Config.FirstOrder = true;
        if (Config.CLASS_ACTIVITY) {
            Config.CLASS_ACTIVITY = false;
            Intent loginIntent = new Intent(StartActivity.this, LoginX1Activity.class);
            startActivity(loginIntent);
            StartActivity.this.finish();
        } else {// 正常启动
            Config.MI = true;
            Config.TOU = "";
            Config.NIKE = "";
            Config.userId = "";
            PackageManager manager = getPackageManager();
            PackageInfo info = null;
            try {
                info = manager.getPackageInfo(getPackageName(),
                        0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Config.versionCode = info.versionCode;
            setContentView(R.layout.start_main);
            SharedPreferences sp = getSharedPreferences(Config.USER_PHONE, Context.MODE_PRIVATE);
            Config.userId = sp.getString("userId", "");
            Config.userTypeId = sp.getString("userTypeId", "");
            // The flag is keyed by the version code as text, e.g. version 12 reads key "12". An
            // absent key reads as true, so each version code starts with the guide until that key
            // holds false.
            boolean first = sp.getBoolean(Config.versionCode + "", true);
            if (first) {// 如果是第一次启动则跳转到引导页面
                Intent guideIntent = new Intent(StartActivity.this, GuideTabActivity.class);
                startActivity(guideIntent);
                StartActivity.this.finish();
            } else {
                if (("" + Config.userId).equals("") || "".equals(Config.userTypeId)) {// 之前没有登陆，跳转到登陆页面
                    Intent loginIntent = new Intent(StartActivity.this, LoginX1Activity.class);
                    startActivity(loginIntent);
                    this.finish();
                } else {// 之前已经登陆，跳转到主界面
					BasicExample basicExample = BasicExample.getInstance(getApplicationContext());
					// Any existing socket connection is closed before a new one is opened.
					basicExample.quitSocket();
					basicExample.connect();
					// Registers the saved user id as this device's push alias.
					MiPushClient.setAlias(this,Config.userId,null);
					Intent intent = new Intent(StartActivity.this,
                            MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }


}
