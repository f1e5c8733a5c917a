/*
 * Runs an SMS-code login screen. init fills the phone field from saved preferences or the device
 * line number, and onCreate then registers a receiver that writes incoming broadcast text into the
 * code field. The captcha button checks the number and runs CaptchaTask, which asks for an SMS
 * code first and a voice code on later taps; on success it sets isFirst and starts a handler
 * countdown that keeps the button disabled. The login button needs a valid number, a prior
 * successful captcha request and a non-empty code before LoginSmsTask runs. On a successful login
 * the user data is saved to preferences and Config, the socket is restarted, the push alias is set
 * and MainActivity opens.
 */
package com.solvetra.o2o.users.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.LoginBean;
import com.solvetra.o2o.users.bean.TcpOnlineBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.fragment.MainActivity;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.library.bar.OriginalBarBackActivity;
import com.solvetra.o2o.users.service.BasicExample;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.solvetra.o2o.users.util.StringUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

/**
 * @描述: 短信验证码登录页面
 * @文件名: LoginX1SmsActivity.java
 */
public class LoginX1SmsActivity extends OriginalBarBackActivity implements
        View.OnClickListener {
    private Context context;
    private ImageView exit;// 退出按钮
    private TextView ok;// 登录或注册按钮
    private EditText phone, code;// 手机号，验证码
    private Button captcha;// 获取验证码
    private LinearLayout voiceLayout;
    /**
     * Seconds left on the countdown, set to timeNum*30 after each successful request, so the first
     * success gives 30 and the second gives 60; getRequestrunnable counts it down.
     */
    int time;// 倒计时剩余秒数


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_x1_sms);
        context = this;
        init();
        // Registration comes after init because the receiver writes into the code field, which
        // init assigns.
        RegReceiver();
    }

    /**
     * 初始化控件
     */
    private void init() {
        exit = findViewById(R.id.sms_exit);
        exit.setOnClickListener(this);
        ok = findViewById(R.id.sms_ok);
        ok.setOnClickListener(this);
        phone = findViewById(R.id.sms_phone);
        code = findViewById(R.id.sms_code);
        captcha = findViewById(R.id.sms_captcha);
        captcha.setOnClickListener(this);
        // 取出本地缓存中存储的上次登录用户的手机号
        SharedPreferences sp = getSharedPreferences(Config.USER_PHONE, MODE_PRIVATE);
        String phoneStr = sp.getString("phone", "");
        voiceLayout = findViewById(R.id.voice_layout);
        // 本地缓存中没有手机号时，获取本机号码
        if (phoneStr.length() > 10) {
            phone.setText(phoneStr);
        } else {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                tm.getDeviceId();
                String tel = tm.getLine1Number();
                // Only numbers longer than 11 characters are used, keeping the last 11; a
                // country-code prefix is dropped this way, and a number of exactly 11 characters
                // is not filled in.
                if (tel != null && tel.length() > 11) {
                    phone.setText(tel.substring(tel.length() - 11, tel.length()));
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets the shared Config.CART flag each time this screen becomes visible.
        Config.CART = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sms_exit:// 退出按钮
                this.finish();
                break;
            case R.id.sms_captcha:// 获取验证码
                // A valid number here is exactly 11 trimmed characters whose first character is
                // "1"; login applies the same rule.
                if (phone.getText().toString().trim().length() == 11 && "1".equals(phone.getText().toString().trim().substring(0, 1))) {
                    LoadDialog.getInstance().showDialog(context);//加载等待框
                    new CaptchaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);// 获取验证码
                } else {
                    MyToast.makeText(context, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.sms_ok:
                // Copied into fields because LoginSmsTask reads them on its background thread
                // rather than reading the views.
                phoneStr = phone.getText().toString().trim();
                codeStr = code.getText().toString().trim();
                if (phoneStr.length() == 11 && "1".equals(phoneStr.substring(0, 1))) {
                    // isFirst becomes true only after CaptchaTask gets a SUCCESS result, so login
                    // is refused until a code has been sent.
                    if (isFirst) {
                        if (codeStr.length() < 1) {
                            MyToast.makeText(this, "请输入正确的验证码", Toast.LENGTH_LONG).show();
                        } else if (loginBoo) {
                            loginBoo = false;
                            LoadDialog.getInstance().showDialog(context);//加载等待框
                            new LoginSmsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//登录
                        }
                    } else {
                        MyToast.makeText(this, "请先获取验证码!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    MyToast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * RegReceiver and UnRegReceiver flip this flag so the receiver is registered at most once and
     * unregistered only when registered.
     */
    boolean isReceiver = true;//短信广播接收器是否未注册
    boolean isFirst = false;//判断是否获取验证码

    @Override
    protected void onDestroy() {
        LoadDialog.getInstance().cancelDialog();
        super.onDestroy();
        // Removing the pending callback stops the countdown from touching the captcha button after
        // the activity is gone.
        getRequesthandler.removeCallbacks(getRequestrunnable);
        UnRegReceiver();
    }

    void RegReceiver() {
        // 注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Config.SMS_NUMBER);
        if (isReceiver) {
            // Not exported, so only this app can set the code field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Older platform versions lack the flag-taking overload, so the receiver is
                // registered without it.
                registerReceiver(broadcastReceiver, intentFilter);
            }
            isReceiver = false;
        }
    }

    void UnRegReceiver() {
        if (!isReceiver) {
            unregisterReceiver(broadcastReceiver);
            isReceiver = true;
        }
    }

    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //从广播中取出短信内容并填入验证码
            String action = intent.getAction();
            System.out.println("action=" + action);
            // Only the Config.SMS_NUMBER action is handled, and the message text is read from an
            // extra under that same key.
            if (action.equals(Config.SMS_NUMBER)) {
                String StrSms = intent.getStringExtra(Config.SMS_NUMBER);
                code.setText(StringUtil.getNumber(StrSms));
                MyToast.makeText(context, "已自动获取验证码！", Toast.LENGTH_LONG).show();
            }
        }
    };
    String phoneStr = "";
    String codeStr = "";
    boolean loginBoo = true;

    /**
     * 登录
     */
    class LoginSmsTask extends AsyncTask<Void, Void, InvokeResult<LoginBean>> {//登陆
        @Override
        protected InvokeResult<LoginBean> doInBackground(Void... params) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("mobile", phoneStr);
            // The verification code is sent under the "password" key, with type "ul" matching the
            // type used by the captcha requests.
            map.put("password", codeStr);
            map.put("type", "ul");
            return HttpPara.HttpLogin(map);
        }

        @Override
        protected void onPostExecute(InvokeResult<LoginBean> bean) {
            super.onPostExecute(bean);
            LoadDialog.getInstance().cancelDialog();//取消等待框
            // Reset before checking the result so the user can retry after any outcome, including
            // a null response.
            loginBoo = true;
            if (bean == null) {
                MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG).show();
            } else if ("SUCCESS".equals(bean.result)) {
                Config.LOGIN = true;
                // 登录成功后将用户手机号和用户信息存储到本地缓存中
                SharedPreferences sp = context.getSharedPreferences(Config.USER_PHONE, MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                // Saved so init can prefill this number next time, since the stored value passes
                // init's length check.
                edit.putString("phone", phone.getText().toString().trim());
                edit.putString("userId", bean.data._id+"");
                edit.putString("userTypeId", bean.data._typeId+"");
                edit.commit();
                TcpOnlineBean tcpOnlineBean = new TcpOnlineBean();
                tcpOnlineBean.userId = bean.data._id+"";
                tcpOnlineBean.userTypeId = bean.data._typeId+"";
                Config.userId = bean.data._id+"";
                Config.userTypeId = bean.data._typeId+"";
                // The socket is restarted only when both IDs are non-empty; quitSocket runs before
                // connect so any earlier connection is dropped before the new one opens.
                if ("".equals(Config.userId + "") || "".equals(Config.userTypeId)) {
                    MyToast.makeText(context, "返回为空", Toast.LENGTH_LONG).show();
                } else {
                    BasicExample example = BasicExample.getInstance(context.getApplicationContext());
                    example.quitSocket();
                    example.connect();
                }
                Config.fragmentId = 1;
                //设置小米推送的别名
                MiPushClient.setAlias(LoginX1SmsActivity.this, Config.userId, null);
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
                finish();
                // Also closes the other login screen through its static reference, so pressing
                // back from MainActivity does not return to a login page.
                if (LoginX1Activity.loginX1Activity != null) {
                    LoginX1Activity.loginX1Activity.finish();
                }
            } else if ("3".equals(bean.result)) {//手机号未注册
                MyToast.makeText(context, "手机号码未注册!", Toast.LENGTH_LONG).show();
            } else if ("9".equals(bean.result)) {//验证码过期
                MyToast.makeText(context, "验证码过期!", Toast.LENGTH_LONG).show();
            } else if ("15".equals(bean.result)) {//验证码错误
                MyToast.makeText(context, "验证码错误!", Toast.LENGTH_LONG).show();
            } else {
                MyToast.makeText(context, "服务器开小差，请稍后重试！", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 取验证码
     */
    class CaptchaTask extends AsyncTask<Void, Void, InvokeResult<String>> {//短信验证码

        @Override
        protected InvokeResult<String> doInBackground(Void... params) {
            InvokeResult<String> bean = null;
            // timeNum picks the channel: with 0 successful requests so far an SMS code is
            // requested, afterwards a voice code. The first tap sends an SMS with a 30 s
            // countdown, and the next tap asks for a voice call with 60 s.
            if (timeNum == 0) {
                bean = HttpPara.HttpLoginCaptcha("ul", phone.getText().toString().trim());
            } else {
                bean = HttpPara.HttpLoginCaptchaVoice("ul", phone.getText().toString().trim());
            }
            return bean;
        }

        @Override
        protected void onPostExecute(InvokeResult<String> bean) {
            super.onPostExecute(bean);
            LoadDialog.getInstance().cancelDialog();//取消等待框
            if (bean == null) {
                MyToast.makeText(LoginX1SmsActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
            } else if ("3".equals(bean.result)) {
                MyToast.makeText(context, "手机号码不存在", Toast.LENGTH_LONG).show();
            } else if ("4".equals(bean.result)) {
                MyToast.makeText(context, "验证码错误！", Toast.LENGTH_LONG).show();
            } else if ("9".equals(bean.result)) {
                MyToast.makeText(context, "验证码已过期！", Toast.LENGTH_LONG).show();
            } else if ("9".equals(bean.result)) {
                MyToast.makeText(context, "短信通道不可用，请稍后重试！", Toast.LENGTH_LONG).show();
            } else if ("SUCCESS".equals(bean.result)) {
                isFirst = true;
                if (timeNum == 0) {
                    MyToast.makeText(LoginX1SmsActivity.this, "验证码发送成功，请注意查收！", Toast.LENGTH_LONG).show();
                } else {
                    // A voice request shows the voice hint layout instead of the SMS toast.
                    voiceLayout.setVisibility(View.VISIBLE);
                }
                timeNum++;
                time = timeNum * 30;
                // The button stays disabled until the runnable reaches zero and enables it again.
                captcha.setFocusable(false);
                captcha.setClickable(false);
                // A zero delay runs the first tick right away on the handler's thread.
                getRequesthandler.postDelayed(getRequestrunnable, 0);
            } else {
                MyToast.makeText(LoginX1SmsActivity.this, "验证码发送失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Counts successful code requests; it both chooses SMS or voice and scales the countdown
     * length.
     */
    private int timeNum = 0;
    /**
     * Created with the activity, so the handler and its runnable run on the main thread and may
     * update views.
     */
    Handler getRequesthandler = new Handler();
    Runnable getRequestrunnable = new Runnable() {

        @Override
        public void run() {
            // Each tick decrements first and then shows the value: starting from 30 it shows "29s"
            // right away and "0s" about 29 s later, and the next tick restores the button with the
            // voice label.
            if (time > 0) {
                time--;
                getRequesthandler.postDelayed(this, 1000);
                captcha.setText(time + "s");
            } else {
                captcha.setText("语音验证");
                captcha.setFocusable(true);
                captcha.setClickable(true);
            }
        }
    };


}
