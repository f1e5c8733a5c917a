/*
 * Runs a keyword product search inside one shop and shows the results as an expandable list whose
 * groups hold products as children. A search starts from the Enter key, the search button or a
 * category pick. updateMoreData triggers the pull-to-refresh header, whose callback runs
 * updateData, which starts a first-page ProductTask and a ClassifyTask that rebuilds the category
 * dialog. Scrolling to the footer requests further pages using the adapter's pid and the extaFlg
 * token returned by the previous page. listboo gates that paging and drives the footer text
 * through SetFoot.
 */
package com.solvetra.o2o.users.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.adapter.ShopProductExpandableListAdapter;
import com.solvetra.o2o.users.bean.ProductClassifyBean;
import com.solvetra.o2o.users.bean.ShopProductExpandableBean;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.interfaces.ParameterDialogInterface;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MoveViewUtil;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.solvetra.o2o.users.uictrl.ShopProductClassifyDialog;

import java.util.List;

public class ShopProductX1FindActivity extends MyActivity implements android.view.View.OnClickListener, ParameterDialogInterface {

    private TextView foottext;
    private ProgressBar progressbar;
    private ExpandableListView list;
    private PtrFrameLayout frame;
    private ShopProductExpandableListAdapter adapter;
    private MoveViewUtil moveViewUtil;
    /**
     * Besides the three listed states, 4 marks a page request in flight. Any value other than 0
     * stops the scroll listener from starting another page.
     */
    private int listboo = 0;//0正在加载 1已经加载 2网络不通
    private TextView search;
    private ImageView exit, clean;
    private EditText find;
    private TextView classifyName;
    private LinearLayout classify;
    private ShopProductClassifyDialog classifyDialog;
    /**
     * Category filter sent with each product request; it stays 0 until the user picks a category
     * in the classify dialog.
     */
    private int cateId = 0;
    /**
     * Paging token copied from the last ProductTask result and sent back with the next page
     * request; a non-empty token passed into a task also makes its result append instead of
     * replace.
     */
    private String extaFlg = "";
    private int searchNum = 0;
    /**
     * Last non-empty trimmed search text; scroll paging runs only while it is non-empty.
     */
    private String keyword = "";
    public int shopId = 0;
    public double lat = 0;
    public double lng = 0;
    public String addr = "";

    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_product_find_x1);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start of the screen, and again from Refresh().
        moveViewUtil.onTask();
    }

    private void init() {
        moveViewUtil = new MoveViewUtil(this);
        this.findViewById(R.id.product_exit).setOnClickListener(this);
        clean = (ImageView) findViewById(R.id.product_clean);
        clean.setOnClickListener(this);
        search = (TextView) findViewById(R.id.product_search);
        search.setOnClickListener(this);
        classifyName = (TextView) findViewById(R.id.product_classify_name);
        classify = (LinearLayout) findViewById(R.id.product_classify);
        classify.setOnClickListener(this);
        find = (EditText) findViewById(R.id.product_find);
        find.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key code is tested, not the action, so both the press and the release
                // of Enter reach this branch.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ShopProductX1FindActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    updateMoreData();
                }
                // Returning false lets the EditText still process the key itself.
                return false;
            }
        });
        find.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the box has text.
                if (s.length() > 0) {
                    clean.setVisibility(View.VISIBLE);
                } else {
                    clean.setVisibility(View.GONE);
                    frame.setPullToRefresh(false);
                }
            }
        });
        list = (ExpandableListView) findViewById(R.id.product_list);
        frame = (PtrFrameLayout) findViewById(R.id.product_frame);
        // header
        final MaterialHeader header = new MaterialHeader(this);
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        header.setPtrFrameLayout(frame);
        frame.setLoadingMinTime(1000);
        frame.setDurationToCloseHeader(1000);
        frame.setHeaderView(header);
        frame.addPtrUIHandler(header);
        frame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                // A refresh is allowed only when the library's default check finds the list
                // content scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reached both from a manual pull and from autoRefresh in updateMoreData.
                updateData();
            }
        });
        frame.setPullToRefresh(false);
        View list_bottom = LayoutInflater.from(this).inflate(
                R.layout.listview_bottom, null);
        // The footer is added before setAdapter, which older ListView versions require; it holds
        // the progress bar and status text that SetFoot updates.
        list.addFooterView(list_bottom);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires once when the footer, the last position, is visible and listboo is 0;
                // setting 4 first blocks repeats until ProductTask sets it again. listboo is also
                // 0 before any search: keyword is empty then, no task starts, and listboo stays 4
                // until the first search's ProductTask sets it.
                if (view.getLastVisiblePosition() == view.getCount()
                        - 1 && listboo == 0) {
                    listboo = 4;
                    list.post(new Runnable() {
                        public void run() {
                            if (keyword != null && keyword.length() > 0) {
                                // adapter.getPid() and extaFlg carry the position where the
                                // previous page ended; the non-empty token check in onPostExecute
                                // decides whether this page is appended.
                                new ProductTask(shopId, keyword, cateId, adapter.getPid(), extaFlg).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    });
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        foottext = (TextView) list_bottom.findViewById(R.id.bottom_text);
        progressbar = (ProgressBar) list_bottom
                .findViewById(R.id.bottom_progress);
        progressbar.setVisibility(View.GONE);
        foottext.setText("");
        // The extras must be read before the adapter is built, because the adapter's constructor
        // takes them. Missing extras leave shopId, lat and lng at 0 and addr null.
        shopId = getIntent().getIntExtra("shopId", 0);
        lat = getIntent().getDoubleExtra("lat", 0);
        lng = getIntent().getDoubleExtra("lng", 0);
        addr = getIntent().getStringExtra("addr");
        adapter = new ShopProductExpandableListAdapter(ShopProductX1FindActivity.this, shopId, lat, lng, addr);
        list.setAdapter(adapter);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.product_exit:
                finish();
                overridePendingTransition(R.anim.alpha_left_in, R.anim.alpha_left_out);
                break;
            case R.id.product_classify:
                // The dialog exists only after a ClassifyTask has succeeded at least once, so
                // until then this tap does nothing.
                if (classifyDialog != null) {
                    Window window = classifyDialog.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    window.setWindowAnimations(R.style.animation);
                    classifyDialog.show();

                    // The width is set after show() so the bottom-anchored dialog spans the full
                    // screen width.
                    WindowManager m = getWindowManager();
                    Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
                    android.view.WindowManager.LayoutParams p = classifyDialog.getWindow().getAttributes();  //获取对话框当前的参数值
                    p.width = d.getWidth();    //宽度是屏幕的
                    System.out.println(p.width);
                    classifyDialog.getWindow().setAttributes(p);    //设置生效
                }
                break;
            case R.id.product_clean:
                find.setText("");
                clean.setVisibility(View.GONE);
                break;
            case R.id.product_search:
                updateMoreData();
                break;
        }
    }

    private void updateData() {
        // Used by the pull-to-refresh callback. An empty box just closes the header without
        // querying, and the previous keyword is kept.
        String str = find.getText().toString().trim();
        if (str.length() > 0) {
            keyword = str;
            // 重置
            new ProductTask(shopId, keyword, cateId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new ClassifyTask(shopId, keyword).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            frame.refreshComplete();
        }
    }

    private void updateMoreData() {
        // Instead of querying directly, this starts the refresh header so the spinner shows and
        // onRefreshBegin runs updateData. Because updateData also starts a ClassifyTask, each
        // search through here sends two category requests.
        String str = find.getText().toString().trim();
        if (str.length() > 0) {
            keyword = str;
            frame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    frame.autoRefresh(false);
                    new ClassifyTask(shopId, keyword).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }, 100);
        }
    }

    protected void onDestroy() {
        LoadDialog.getInstance().cancelDialog();
        super.onDestroy();
        // Clears the bitmap map held by the adapter's image listener, drops the reference to it,
        // then requests a garbage collection.
        if (adapter != null && adapter.animateFirstListener != null) {
            if (adapter.animateFirstListener.map != null) {
                for (Bitmap bitmap : adapter.animateFirstListener.map.values()) {
                    if (bitmap != null && bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                adapter.animateFirstListener.map.clear();
                adapter.animateFirstListener.map = null;
                System.gc();
            }
        }
    }

    public void Refresh() {
        moveViewUtil.onTask();
    }

    public void Refresh(int page) {
    }

    /**
     * Stores the state and updates the footer. Values other than 0, 1 and 2, such as 4, change
     * nothing on screen. For state 1 the footer shows the adapter's count, e.g. "共35项" for 35
     * items, or a not-found message when the count is 0.
     */
    public void SetFoot(int boo) {
        this.listboo = boo;
        switch (listboo) {
            case 0:
                progressbar.setVisibility(View.VISIBLE);
                foottext.setText("正在加载");
                break;
            case 1:
                progressbar.setVisibility(View.GONE);
                if (adapter.getCountSize() == 0) {
                    foottext.setText("抱歉,没有找到符合条件的商品!");
                } else {
                    foottext.setText("共" + adapter.getCountSize() + "项");
                }
                break;
            case 2:
                progressbar.setVisibility(View.GONE);
                foottext.setText("网络不够通畅,请稍后重试!");
                break;
        }
    }

    /**
     * Loads one page of search results. The fields copy the request inputs at construction, so
     * later changes to the activity's keyword or category don't alter a request that is already
     * running.
     */
    class ProductTask extends
            AsyncTask<String, Void, InvokeResult<List<ShopProductExpandableBean>>> {
        private int shopId = 0;
        private int cateId = 0;
        private int pid = 0;
        private String extaFlgStr = "";
        private String keyword = "";

        ProductTask(int shopId, String keyword, int cateId) {
            this.shopId = shopId;
            this.keyword = keyword;
            this.cateId = cateId;
            this.pid = 0;
            this.extaFlgStr = "";
        }

        ProductTask(int shopId, String keyword, int cateId, int pid, String extaFlg) {
            this.shopId = shopId;
            this.keyword = keyword;
            this.cateId = cateId;
            this.pid = pid;
            this.extaFlgStr = extaFlg;
        }

        @Override
        protected InvokeResult<List<ShopProductExpandableBean>> doInBackground(
                String... params) {
            // The execute params are ignored; every input comes from the constructor.
            return HttpPara.HttpShopProductFind(shopId, keyword, cateId, pid, extaFlgStr);
        }

        @Override
        protected void onPostExecute(
                InvokeResult<List<ShopProductExpandableBean>> result) {
            super.onPostExecute(result);
            if (result == null) {
                MyToast.makeText(ShopProductX1FindActivity.this, R.string.msg0,
                        Toast.LENGTH_LONG).show();
                listboo = 2;
            } else {
                // Page fullness counts products across all groups. Groups of 12 and 9 give 21, so
                // listboo becomes 0 and another page may load; groups of 12 and 5 give 17, so
                // listboo becomes 1 and paging ends. A non-success result leaves listboo as it
                // was.
                if ("SUCCESS".equals(result.result)) {
                    int size = 0;
                    if (result.data != null) {
                        for (ShopProductExpandableBean bean : result.data) {
                            size = size + bean.products.size();
                        }
                    }
                    if (size >= 20) {
                        listboo = 0;
                    } else {
                        listboo = 1;
                    }
                }
            }
            // A null result is replaced by an empty one carrying the current extaFlg, so the
            // paging token survives a network failure.
            if (result == null) {
                result = new InvokeResult<List<ShopProductExpandableBean>>();
                result.extaFlg = extaFlg;
            }
            // Appends only when this request carried a token, as paging requests from the scroll
            // listener can. First-page searches replace the list.
            if (extaFlgStr != null && extaFlgStr.length() >= 1) {
                adapter.addList(result.data);
            } else {
                adapter.setList(result.data);
            }
            extaFlg = result.extaFlg;
            SetFoot(listboo);
            // Every group is expanded after each update, since products appear only as group
            // children.
            for (int i = 0; i < adapter.getList().size(); i++) {
                list.expandGroup(i);
            }
            // Closes the header opened by autoRefresh or a pull; it also runs after scroll paging,
            // when no header was opened.
            frame.refreshComplete();
        }
    }

    /**
     * Fetches the categories matching the keyword and rebuilds the classify dialog from them.
     */
    class ClassifyTask extends
            AsyncTask<Void, Void, InvokeResult<List<ProductClassifyBean>>> {
        private int shopId = 0;
        private String keyword = "";

        ClassifyTask(int shopId, String keyword) {
            this.shopId = shopId;
            this.keyword = keyword;
        }

        @Override
        protected InvokeResult<List<ProductClassifyBean>> doInBackground(Void... params) {
            return HttpPara.HttpShopClassifyFind(shopId, keyword);
        }

        @Override
        protected void onPostExecute(InvokeResult<List<ProductClassifyBean>> result) {
            super.onPostExecute(result);
            if (result == null) {
                MyToast.makeText(ShopProductX1FindActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
            } else {
                if ("SUCCESS".equals(result.result)) {
                    classifyDialog = new ShopProductClassifyDialog(
                            ShopProductX1FindActivity.this, R.style.dialog1, result.data,
                            new ClassifyListener());
                }
            }
            // The category button shows only when there are at least two categories to choose
            // between. A failed or single-category result hides it, even though a dialog from an
            // earlier search may still be kept.
            if (classifyDialog != null && result != null && "SUCCESS".equals(result.result) && result.data != null && result.data.size() > 1) {
                classify.setVisibility(View.VISIBLE);
            } else {
                classify.setVisibility(View.GONE);
            }
        }
    }

    class ClassifyListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Picking a category scrolls to the top, stores its id as the filter and reruns the
            // search. If the search box is empty, updateMoreData does nothing and the filter
            // applies only to the next search.
            if (classifyDialog != null) {
                ProductClassifyBean bean = classifyDialog.adapter
                        .getClassify(position);
                if (bean != null) {
                    list.setSelection(0);
                    cateId = bean._id;
                    classifyName.setText(bean.name);
                    classifyDialog.dismiss();
                    updateMoreData();
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each finger-down, the keyboard is hidden when the focused view is an EditText and the
        // touch lands outside it; the event is still dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Compares the touch point with the view's rectangle in window coordinates, using strict
     * bounds, so a touch exactly on an edge counts as outside. Example: a box at (40, 100) sized
     * 600×80 spans x 40–640 and y 100–180. A touch at (700, 120) is outside and gives true; a
     * touch at (300, 150) is inside and gives false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with no key repeat closes the screen with the same slide animation as the exit
        // button; repeated events from a held key fall through to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.alpha_left_in, R.anim.alpha_left_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
