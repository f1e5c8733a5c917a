/*
 * Shows the shops near the device's location in a pull-to-refresh list, with a further page loaded
 * when the user scrolls to the footer. On the first onStart after the view is built, InitsTask
 * waits briefly, inflates the view stub and wires the views in init. A Baidu LocationClient then
 * reports fixes to MyLocationListenner, whose first usable fix starts FirstTask. FirstTask and
 * ShopTask hand their results to ShopAdapter and set the footer through SetFoot. Config.firstShop
 * picks between starting location, loading with stored coordinates, or only restoring the footer.
 * The static shopList and listboo carry the list and the more-pages flag across fragment
 * instances, and NumberTask updates the cart badge.
 */
package com.solvetra.o2o.users.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.adapter.ShopAdapter;
import com.solvetra.o2o.users.bean.ShopBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.database.CartManager;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.library.pull.library.PullToRefreshBase;
import com.solvetra.o2o.users.library.pull.library.PullToRefreshListView;
import com.solvetra.o2o.users.ui.ShopAddrActivity;
import com.solvetra.o2o.users.ui.ShopFindActivity;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the title-bar views and as the scroll listener of the shop
 * list, where reaching the end starts the next page.
 */
public class ShopFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {

    private View view;
    private PullToRefreshListView pull;
    private ListView list;
    private ShopAdapter adapter;
    private ImageView left;
    private LinearLayout addr;
    private LinearLayout find;
    private LinearLayout findLayout;
    private TextView foottext;
    private ProgressBar progressbar;
    private View listBottom;
    private RelativeLayout cartLayout;
    private TextView cartText;
    /**
     * Host activity saved in onAttach; it is the context for dialogs, toasts, intents and the
     * location client, and onClick casts it to OnLeftSelectedListener.
     */
    private Activity activity;
    private ImageView cartImg;
    private TextView name;
    /**
     * Title text shown until a fix with a street arrives, after which the location listener
     * overwrites it.
     */
    private String address = "未知";
    /**
     * Both lat and lng at 0 marks that no fix has been taken: onStart and InitsTask start location
     * on it, the find button refuses, and both tasks return code "10" without a request.
     */
    private double lat = 0;
    private double lng = 0;
    private LocationClient locationClient = null;
    private boolean boo = false;
    /**
     * "PULL_FROM_START" marks a pull refresh, so the result replaces the list; the scroll handler
     * sets a different value, so its results are appended.
     */
    private String topBottom = "";
    /**
     * Starts true, but onActivityCreated clears it, so the first onStart after each new view goes
     * through InitsTask, which sets it back; later onStart calls take the direct path.
     */
    private boolean initboo = true;
    /**
     * When true, the next task result replaces the list even without a pull; the location listener
     * and the firstShop 2 path set it, and every task clears it when done.
     */
    private boolean pullStr = false;
    /**
     * Static, so loaded shops outlive this fragment instance: onStop copies the adapter's list
     * here and init gives it to the new adapter.
     */
    private static List<ShopBean> shopList = new ArrayList<ShopBean>();
    /**
     * Static as well; true means another page may exist and reaching the list's end may load it.
     * The scroll handler clears it before loading and SetFoot sets it from each result.
     */
    private static boolean listboo = true;

    private DisplayImageOptions options;
    private ListView flist;
    private int listItem = 0;
    private ViewStub stub;
    private ViewStub stublist;
    private final Handler mHandler = new Handler();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.shop_main, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paging restarts from page 1 whenever a new view is created.
        Config.CART = true;
        Config.page = 1;
        name = (TextView) view.findViewById(R.id.shop_name);
        initboo = false;
        name.setText(address);
        // Only looked up here; InitsTask inflates it before init wires the list views.
        stub = (ViewStub) view.findViewById(R.id.shop_viewstub);
    }

    @Override
    public void onStart() {
        super.onStart();
        Config.CART = true;
        if (initboo) {
            // State 1, or no coordinates yet, starts location and moves to 3; state 2 loads shops
            // with the stored coordinates and moves to 4; states 3 and 4 keep the restored list
            // and only refresh the footer.
            if (Config.firstShop == 1 || (lat == 0 && lng == 0)) {
                LoadDialog.getInstance().showDialog(activity);
                initGps();
                Config.firstShop = 3;
            } else {
                if (Config.firstShop == 2) {
                    name.setText(address);
                    LoadDialog.getInstance().showDialog(activity);
                    pullStr = true;
                    // Arguments are longitude, latitude, "0" and "0"; pullStr makes the result
                    // replace the list.
                    new ShopTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + lng, "" + lat, "0", "0");
                    Config.firstShop = 4;
                } else if (Config.firstShop == 3) {
                    SetFoot(listboo);
                } else if (Config.firstShop == 4) {
                    SetFoot(listboo);
                }
            }
            // The cart badge is refreshed on every start, so changes made in other screens show on
            // return.
            new NumberTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // First start for this view: the list views do not exist until InitsTask has run init.
            new InitsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    private void init() {

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_prod_go) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.icon_prod) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.icon_prod_shibai) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build();// 构建完成

        left = (ImageView) view.findViewById(R.id.shop_left);
        left.setOnClickListener(this);

        cartLayout = (RelativeLayout) view.findViewById(R.id.cart_top);
        cartText = (TextView) view.findViewById(R.id.cart_text);
        cartLayout.setOnClickListener(this);

        addr = (LinearLayout) view.findViewById(R.id.shop_addr);
        addr.setOnClickListener(this);

        find = (LinearLayout) view.findViewById(R.id.shop_find);
        find.setOnClickListener(this);

        pull = (PullToRefreshListView) view.findViewById(R.id.shop_list);
        pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        activity.getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // 显示最后更新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Marks this load as a pull so its result replaces the list rather than being
                // appended.
                topBottom = "PULL_FROM_START";
                // States 1 and 3 request through FirstTask and the other states through ShopTask;
                // both get longitude, latitude, "0" and the adapter's bottom id.
                if (Config.firstShop == 1 || Config.firstShop == 3) {
                    new FirstTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + lng,
                            "" + lat, "0", adapter.getBottomId() + "");
                } else {
                    new ShopTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + lng,
                            "" + lat, "0", adapter.getBottomId() + "");
                }

            }
        });

        list = pull.getRefreshableView();
        listBottom = LayoutInflater.from(activity).inflate(
                R.layout.listview_bottom, null);
        // The footer is added before setAdapter, which ListView requires on Android versions
        // before 4.4.
        list.addFooterView(listBottom);
        list.setOnScrollListener(this);
        foottext = (TextView) listBottom.findViewById(R.id.bottom_text);
        progressbar = (ProgressBar) listBottom
                .findViewById(R.id.bottom_progress);
        adapter = new ShopAdapter(activity);
        list.setAdapter(adapter);

        findLayout = (LinearLayout) view.findViewById(R.id.shop_find_layout);
        // The restored static list becomes the adapter's data, so earlier shops show at once
        // without a request.
        if (shopList == null)
            shopList = new ArrayList<ShopBean>();
        adapter.SetList(shopList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cart_top:
                Intent cartIntent = new Intent(activity, ShopCartTabActivity.class);
                startActivity(cartIntent);
                break;
            case R.id.shop_addr:
                Intent intent = new Intent(activity, ShopAddrActivity.class);
                startActivity(intent);
                break;
            case R.id.shop_left:
                ((OnLeftSelectedListener) activity).onLeftSelected();
                break;
            case R.id.shop_find:
                // Searching needs a fix; both coordinates at 0 means none has arrived yet.
                if (lat == 0 && lng == 0) {
                    MyToast.makeText(activity, "定位失败，请重新定位", Toast.LENGTH_LONG).show();
                } else {
                    Intent findIntent = new Intent(activity, ShopFindActivity.class);
                    activity.startActivity(findIntent);
                }
                break;

            default:
                break;
        }
    }

    private void initGps() {
        // A client from an earlier call would otherwise go on scanning.
        if (locationClient != null)
            locationClient.stop();
        MyLocationListenner myListener = new MyLocationListenner();
        locationClient = new LocationClient(activity.getApplicationContext()); // 声明LocationClient类
        locationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setIsNeedAddress(true);
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Repeats a location request every 5000 ms until the listener calls stop() after a
        // non-zero fix, the next initGps call replaces the client, or the fragment is destroyed.
        option.setScanSpan(5000);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the periodic scan so callbacks do not reach a destroyed fragment.
        if (locationClient != null)
            locationClient.stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Adapter is null until init has run, for example when the fragment stops within
        // InitsTask's delay, and then the saved list is left as it was.
        if (shopList != null && adapter != null) {
            shopList = adapter.getList();
        }
    }

    public void inits() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page timing; each onPageStart here pairs with the onPageEnd in onPause.
        MobclickAgent.onPageStart("ShopFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShopFragment");
    }

    class InitsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The delay runs off the UI thread; onPostExecute then runs on the UI thread.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Making the stub visible inflates its layout, and init runs after it so its lookups
            // can find views placed in the stub.
            stub.setVisibility(View.VISIBLE);
            initboo = true;
            init();
            // Same firstShop dispatch as onStart, except that the location path shows no loading
            // dialog here.
            if (Config.firstShop == 1 || (lat == 0 && lng == 0)) {
                initGps();
                Config.firstShop = 3;
            } else {
                if (Config.firstShop == 2) {
                    System.out.println("ADDR=" + address);
                    LoadDialog.getInstance().showDialog(activity);
                    pullStr = true;
                    new ShopTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + lng, "" + lat, "0", "0");
                    Config.firstShop = 4;
                } else if (Config.firstShop == 3) {
                    SetFoot(listboo);
                } else if (Config.firstShop == 4) {
                    SetFoot(listboo);
                }
            }
            name.setText(address);
            Config.CART = true;
            new NumberTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    class NumberTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Database read runs on the background thread; the count is kept in Config.NUMBER for
            // onPostExecute and other screens.
            CartManager catrDAO = new CartManager(activity);
            Config.NUMBER = new BigDecimal(catrDAO.queryNumber());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // compareTo returns 1 when greater: a count of 120 shows "99+", while 99 shows "99".
            if (Config.NUMBER.compareTo(new BigDecimal(99)) == 1) {
                cartText.setText("99+");
            } else {
                cartText.setText(Config.NUMBER.toString());
            }
            // The badge is shown only for a positive count with Config.MI set; INVISIBLE keeps its
            // space in the layout.
            if (Config.NUMBER.compareTo(new BigDecimal(0)) == 1 && Config.MI) {
                cartLayout.setVisibility(View.VISIBLE);
            } else {
                cartLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /*****
     * 定位结果回调
     *****/
    private class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null callback is ignored, and the scan keeps running until a usable fix arrives.
            if (location != null) {
                StringBuffer sb = new StringBuffer(256);
                // Only GPS and network fixes produce an address. Any other fix type leaves sb
                // empty, and that fix is ignored, as is a fix whose address has not arrived yet
                // (no city).
                if (location.getLocType() == BDLocation.TypeGpsLocation) {
                    sb.append(location.getStreet() + location.getStreetNumber());
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    sb.append(location.getStreet() + location.getStreetNumber());
                }
                if (sb.toString() != null && sb.toString().length() > 0 && location.getCity() != null) {
                    address = sb.toString();
                    lat = location.getLatitude();
                    lng = location.getLongitude();
                    lng = lng;
                    lat = lat;
                    address = address;
                    System.out.println("address=" + address);
                    name.setText(address);
                    // A usable non-zero fix ends the scan and loads the first page with "0", "0";
                    // pullStr makes that page replace whatever list was restored.
                    if (!(lng == 0 && lat == 0)) {
                        locationClient.stop();
                        pullStr = true;
                        new FirstTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lng + "",
                                lat + "", "0", "0");
                    }
                }
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    class ShopTask extends AsyncTask<String, Void, InvokeResult<List<ShopBean>>> {

        @Override
        protected InvokeResult<List<ShopBean>> doInBackground(String... params) {
            InvokeResult<List<ShopBean>> result = new InvokeResult<List<ShopBean>>();
            // Both coordinates at 0 returns code "10" locally, which onPostExecute answers by
            // restarting location.
            if (Double.parseDouble(params[0]) == 0 && Double.parseDouble(params[1]) == 0) {
                result.result = "10";
            } else if (params.length == 3) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(InvokeResult<List<ShopBean>> result) {
            super.onPostExecute(result);
            LoadDialog.getInstance().cancelDialog();
            // A null result shows the generic msg0 toast and closes the footer.
            if (result == null) {
                MyToast.makeText(activity, R.string.msg0,
                        Toast.LENGTH_LONG).show();
                SetFoot(false);
            } else {
                // With the b flag set, the toast appears only for a pull; either way the footer is
                // closed, stopping further scroll loads.
                if (result.b) {
                    if ("PULL_FROM_START".equals(topBottom)) {
                        MyToast.makeText(activity, "未发现周边店铺",
                                Toast.LENGTH_LONG).show();
                        SetFoot(false);
                    } else {
                        SetFoot(false);
                    }
                } else if ("10".equals(result.result)) {
                    MyToast.makeText(activity, "正在定位！",
                            Toast.LENGTH_LONG).show();
                    SetFoot(false);
                    initGps();
                } else if ("SUCCESS".equals(result.result)) {
                    // A pull or pullStr replaces the list, otherwise the page is appended. A page
                    // shorter than Config.number ends paging: if it were 10, a page of 10 keeps
                    // loading on, a page of 7 stops.
                    if ("PULL_FROM_START".equals(topBottom) || pullStr) {
                        adapter.SetList(result.data);
                        if (result.data == null || result.data.size() < Config.number) {
                            SetFoot(false);
                        } else {
                            SetFoot(true);
                        }
                    } else {
                        adapter.addList(result.data);
                        if (result.data == null || result.data.size() < Config.number) {
                            SetFoot(false);
                        } else {
                            SetFoot(true);
                        }
                    }
                } else if ("7".equals(result.result)) {
                    MyToast.makeText(activity, "地址有误",
                            Toast.LENGTH_LONG).show();
                    SetFoot(false);
                } else {
                    MyToast.makeText(activity, "服务器有误",
                            Toast.LENGTH_LONG).show();
                    SetFoot(false);
                }
            }
            // Runs after every outcome so the next plain result is appended, and hides the
            // pull-to-refresh spinner.
            pullStr = false;
            pull.onRefreshComplete();

        }

    }

    class FirstTask extends AsyncTask<String, Void, InvokeResult<List<ShopBean>>> {

        @Override
        protected InvokeResult<List<ShopBean>> doInBackground(String... params) {
            InvokeResult<List<ShopBean>> result = new InvokeResult<List<ShopBean>>();
            // Same local "10" guard as ShopTask; otherwise HttpShopFirst gets longitude, latitude,
            // the direction flag and the bottom id in that order.
            if (Double.parseDouble(params[0]) == 0 && Double.parseDouble(params[1]) == 0) {
                result.result = "10";
            } else {
                result = HttpPara.HttpShopFirst(params[0], params[1],
                        params[2], params[3]);
            }
            return result;
        }

        @Override
        protected void onPostExecute(InvokeResult<List<ShopBean>> result) {
            super.onPostExecute(result);
            LoadDialog.getInstance().cancelDialog();
            if (result == null) {
                MyToast.makeText(activity, R.string.msg0,
                        Toast.LENGTH_LONG).show();
                SetFoot(false);
            } else {
                if (result.b) {
                    // On a pull or pullStr load the list is emptied and SetFoot(true) shows the
                    // loading footer, which also re-enables scroll loading.
                    if ("PULL_FROM_START".equals(topBottom) || pullStr) {
                        adapter.SetList(null);
                        SetFoot(true);
                        MyToast.makeText(activity, "未发现周边店铺",
                                Toast.LENGTH_LONG).show();
                    } else {
                        SetFoot(false);
                    }

                } else if ("10".equals(result.result)) {
                    MyToast.makeText(activity, "正在定位...！",
                            Toast.LENGTH_LONG).show();
                    SetFoot(false);
                    initGps();
                } else if ("SUCCESS".equals(result.result)) {
                    if ("PULL_FROM_START".equals(topBottom) || pullStr) {
                        adapter.SetList(result.data);
                        if (result.data == null || result.data.size() < Config.number) {
                            SetFoot(false);
                        } else {
                            SetFoot(true);
                        }
                    } else {
                        adapter.addList(result.data);
                        if (result.data == null || result.data.size() < Config.number) {
                            SetFoot(false);
                        } else {
                            SetFoot(true);
                        }
                    }
                } else if ("7".equals(result.result)) {
                    MyToast.makeText(activity, "地址有误",
                            Toast.LENGTH_LONG).show();
                    SetFoot(false);
                } else {
                    MyToast.makeText(activity, "服务器有误",
                            Toast.LENGTH_LONG).show();
                    SetFoot(false);
                }
            }
            pullStr = false;
            pull.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    /********************************************************
     * 加载更多
     *********************************************************************************************************/
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires on every scroll state change while the last position, counting the footer, is
        // visible; clearing listboo first stops repeated events from starting duplicate loads
        // until SetFoot sets it again.
        if (view.getLastVisiblePosition() == view.getCount() - 1 && listboo) {
            listboo = false;
            topBottom = "PULL_FROM_START_END";
            // Same task choice as the pull handler, but with "1" as the third argument and the
            // current bottom id, and a topBottom value that makes the result append.
            if (Config.firstShop == 1 || Config.firstShop == 3) {
                new FirstTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + lng, "" + lat,
                        "1", adapter.getBottomId() + "");
            } else {
                new ShopTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + lng, "" + lat,
                        "1", adapter.getBottomId() + "");
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    /********************************************************
     * 列表底部加载状态
     *********************************************************************************************************/

    public void SetFoot(boolean boo) {
        // Stores the more-pages flag that the scroll handler checks before loading.
        listboo = boo;
        if (boo) {
            progressbar.setVisibility(View.VISIBLE);
            foottext.setText("正在加载");
        } else {
            progressbar.setVisibility(View.GONE);
            // The closed footer shows the adapter's item count, so an empty result shows 0.
            foottext.setText("共" + adapter.getCount() + "项");
        }
    }

}
