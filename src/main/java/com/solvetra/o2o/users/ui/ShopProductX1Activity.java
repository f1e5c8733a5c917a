/*
 * Shows one shop's products as an expandable list of groups and loads them from the server page by
 * page, with pull-to-refresh and loading more when the list is scrolled to its end. init reads the
 * shop from the launching intent, builds the adapter, starts ClassifyTask and posts an automatic
 * refresh. Every refresh goes through updateData to a first-page ProductTask. The scroll listener
 * starts a follow-up ProductTask carrying the adapter's pid and the shared extaFlg cursor.
 * ProductTask.onPostExecute replaces or appends the list and writes back listboo and extaFlg,
 * which gate the next page load. Picking a category in ShopProductClassifyDialog changes cateId
 * and triggers a fresh refresh.
 */
package com.solvetra.o2o.users.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.adapter.ShopProductExpandableListAdapter;
import com.solvetra.o2o.users.bean.ProductClassifyBean;
import com.solvetra.o2o.users.bean.ShopProductExpandableBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.fragment.NullFragment;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.interfaces.NullInterface;
import com.solvetra.o2o.users.interfaces.ParameterDialogInterface;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MoveViewUtil;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.solvetra.o2o.users.uictrl.ShopProductClassifyDialog;
import com.solvetra.o2o.users.util.SizeUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ShopProductX1Activity extends MyActivity implements
		View.OnClickListener, ParameterDialogInterface, NullInterface {

	private ExpandableListView list;// 产品集合
	private ShopProductExpandableListAdapter adapter;// 组合列表适配器
	public int shopId = 0;
	private String shopName = "";
	public double lat = 0.0;
	public double lng = 0.0;
	public String addr = "";
	private FrameLayout frameLayout;
	private NullFragment fragment;
	private TextView foottext;
	private ProgressBar progressbar;
	/**
	 * Besides the listed states, a value of 4 blocks the scroll listener from starting a second
	 * page request while one is in flight. SetFoot leaves the footer unchanged for 4.
	 */
	private int listboo = 0;// 0还有数据可加载 1数据已加载完 2网络错误 4正在加载
	/**
	 * Zero means all categories; ClassifyListener overwrites it, and every ProductTask built
	 * afterwards reads the new value.
	 */
	private int cateId = 0;// 分类ID，默认为0,
	private PtrFrameLayout frame;// 下拉刷新

	/**
	 * Paging cursor copied from the last ProductTask result and sent with the next page request.
	 * When a request carries an empty or null cursor, ProductTask treats it as a first page and
	 * replaces the list instead of appending.
	 */
	private String extaFlg = "";
	
	private LinearLayout classify;//产品分类LAyout
	private TextView classifyName;
	private ImageView name;

	private EditText find;// 搜索框

	private ImageView exit;

	private int searchNum = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_product_x1);

		init();

	}

	@Override
	protected void onStart() {
		super.onStart();
		Config.CART  = true;
		moveViewUtil.onTask();
	}

	private MoveViewUtil moveViewUtil;

	private void init() {
		fragment = (NullFragment) getSupportFragmentManager()
				.findFragmentById(R.id.product_fragment);
		fragment.setOnNullListener(this);

		frameLayout = (FrameLayout) findViewById(R.id.product_fragment_layout);
		moveViewUtil =new MoveViewUtil(this);
		findViewById(R.id.product_exit).setOnClickListener(this);
		name= (ImageView) findViewById(R.id.product_name);
		name.setOnClickListener(this);
		classifyName = (TextView) findViewById(R.id.product_classify_name);
		classify = (LinearLayout) findViewById(R.id.product_classify);
		classify.setOnClickListener(this);
		find = (EditText) findViewById(R.id.product_find);
		find.setOnClickListener(this);

		list = (ExpandableListView) findViewById(R.id.product_list);

		frame = (PtrFrameLayout) findViewById(R.id.product_frame);

		final MaterialHeader header = new MaterialHeader(this);
		int[] colors = getResources().getIntArray(R.array.google_colors);
		header.setColorSchemeColors(colors);
		header.setPtrFrameLayout(frame);
		frame.setLoadingMinTime(1000);
		frame.setDurationToCloseHeader(1000);
		frame.setHeaderView(header);
		frame.addPtrUIHandler(header);
		// Posted with a delay, so the refresh runs after init has returned and shopId, cateId and
		// adapter are already set.
		frame.postDelayed(new Runnable() {
			@Override
			public void run() {
				frame.autoRefresh(false);
			}
		}, 100);

		frame.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Pull-down and autoRefresh both end here, so each of them reloads the first page
				// of the current category.
				updateData();
			}
		});
		// listview的底部加载条
		View listlayout = LayoutInflater.from(this).inflate(R.layout.listview_bottom,
				null);

		list.addFooterView(listlayout);

		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer view, so this matches when the loading footer is
				// the last visible row.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {

					if (listboo == 0) {
						// Set before the task starts, so further scroll events are ignored until
						// onPostExecute stores the next state through SetFoot.
						listboo = 4;
						new ProductTask(shopId, cateId, adapter.getPid(),
								extaFlg)
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR);
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});
		foottext = (TextView) listlayout.findViewById(R.id.bottom_text);
		progressbar = (ProgressBar) listlayout.findViewById(R.id.bottom_progress);
		progressbar.setVisibility(View.GONE);
		foottext.setText("");

		// shopId must be read before the adapter and ClassifyTask are built, because both take it
		// as a constructor argument.
		shopId = getIntent().getIntExtra("product", 0);
		shopName = getIntent().getStringExtra("productname");
		lat = getIntent().getDoubleExtra("lat", 0.0);
		lng = getIntent().getDoubleExtra("lng", 0.0);
		addr = getIntent().getStringExtra("addr");
		
		adapter = new ShopProductExpandableListAdapter(this, shopId, lat, lng,
				addr);
		list.setAdapter(adapter);

		// 查询产品分类
		new ClassifyTask(shopId).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_exit:
			finish();
			break;
		case R.id.product_find:
			// Search opens only once the adapter holds at least one product.
			if (adapter != null && adapter.getCountSize() > 0) {
				Intent intent = new Intent(this, ShopProductX1FindActivity.class);
				intent.putExtra("shopId", shopId);
				intent.putExtra("lat", lat);
				intent.putExtra("lng", lng);
				intent.putExtra("addr", addr);
				startActivity(intent);
				overridePendingTransition(R.anim.alpha_left_in, R.anim.alpha_left_out);
			}

			break;
		case R.id.product_name:
			Intent intent = new Intent(this,
					ShopInfoActivity.class);
			intent.putExtra("shopId", shopId);
			intent.putExtra("shopName", shopName);
			intent.putExtra("lat", lat);
			intent.putExtra("lng", lng);
			startActivity(intent);
			overridePendingTransition(R.anim.alpha_left_in, R.anim.alpha_left_out);
			break;
		case R.id.product_classify:
			// classifyDialog exists only after ClassifyTask has succeeded, so taps before that do
			// nothing. The dialog is shown and then its window width is set to the full display
			// width.
			if (classifyDialog != null) {
				Window window = classifyDialog.getWindow();
				window.setGravity(Gravity.BOTTOM);
				window.setWindowAnimations(R.style.animation);

				classifyDialog.show();

				WindowManager windowManager = getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				WindowManager.LayoutParams lp = classifyDialog.getWindow().getAttributes();

				lp.width = display.getWidth();

				System.out.println(lp.width);

				classifyDialog.getWindow().setAttributes(lp);

			}
			break;
		default:
			break;
		}
	}

	// 下拉刷新的实现
	private void updateData() {
		// The two-argument constructor sends pid 0 and an empty cursor, so the result replaces the
		// whole list.
		new ProductTask(shopId, cateId)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onDestroy() {
		LoadDialog.getInstance().cancelDialog();
		super.onDestroy();
		if (adapter != null && adapter.animateFirstListener != null
				&& adapter.animateFirstListener.map != null) {
			for (Bitmap bitmap : adapter.animateFirstListener.map.values()) {
				if (bitmap != null && bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}

			System.gc();
		}
	}

	@Override
	public void Refresh() {
		moveViewUtil.onTask();

	}

	@Override
	public void Refresh(int page) {

	}

	/**
	 * Stores the new state in listboo and updates the footer to match. For 1 the total comes from
	 * the adapter, so call this after the adapter has received the new data.
	 */
	public void SetFoot(int boo) {
		listboo = boo;
		switch (listboo) {
		case 0:
			progressbar.setVisibility(View.VISIBLE);
			foottext.setText("正在加载");
			break;
		case 1:
			progressbar.setVisibility(View.GONE);
			foottext.setText("共" + adapter.getCountSize() + "项");
			break;
		case 2:
			progressbar.setVisibility(View.GONE);
			foottext.setText("网络不够通畅,请稍后重试!");
			break;
		default:
			break;
		}
	}

	/**
	 * Function: 返回界面截图 <br>
	 * 
	 */
	public Bitmap screenShot() {
		// The decor view is laid out to the display size and cropped below the status bar and
		// above the navigation bar. For example, a 1920-pixel display with a 60-pixel status bar
		// and a 120-pixel navigation bar gives a 1740-pixel-high bitmap. That bitmap is compressed
		// to JPEG at quality 20, decoded again and stored in Config.infoBitmap.
		Bitmap bmp = null;

		try {
			View view = getWindow().getDecorView();

			Display display = this.getWindowManager().getDefaultDisplay();

			Rect frame = new Rect();

			this.getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(frame);

			int statusBarHeight = frame.top;

			int bottom = frame.bottom;

			view.layout(0, 0, display.getWidth(), display.getHeight());

			view.setDrawingCacheEnabled(true);

			bmp = Bitmap.createBitmap(view.getDrawingCache(), 0,
					statusBarHeight, display.getWidth(),
					display.getHeight() - statusBarHeight
							- SizeUtil.getNavigationBarHeight(this));

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 20, baos);

			System.out.println("图片压缩后大小：" + baos.toByteArray().length + "byte");

			bmp = BitmapFactory.decodeByteArray(baos.toByteArray(), 0,
					baos.toByteArray().length);

			Config.infoBitmap = bmp;

		} catch (Exception e) {

		}

		return bmp;
	}
	
	/**
	 * Function: 缺省页回调方法 <br>
	 */
	@Override
	public void onClickHandle(int buttonId) {
		// Handles the button codes this activity passes to fragment.newInstance: 5 from the
		// network-error page retries the first page, and 6 from the empty-shop page closes the
		// activity. Every code hides the placeholder afterwards.
		switch (buttonId) {
		case 5:
			new ProductTask(shopId, cateId)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case 6:
			finish();
			break;
		default:
			break;
		}
		frameLayout.setVisibility(View.GONE);
	}

	/**
	 * Function: 查询店铺的产品 <br>
	 */
	class ProductTask extends
			AsyncTask<String, Void, InvokeResult<List<ShopProductExpandableBean>>> {

		/**
		 * The request parameters are copied when the task is built, so later changes to the
		 * activity's fields do not affect a request already running.
		 */
		private int shopId = 0;
		private int cateId = 0;
		private int pid = 0;
		private String extaFlgStr = "";

		ProductTask(int shopId, int cateId) {
			this.shopId = shopId;
			this.cateId = cateId;
			this.pid = 0;
			this.extaFlgStr = "";
		}

		ProductTask(int shopId, int cateId, int pid, String extaFlg) {
			this.shopId = shopId;
			this.cateId = cateId;
			this.pid = pid;
			this.extaFlgStr = extaFlg;
		}

		@Override
		protected InvokeResult<List<ShopProductExpandableBean>> doInBackground(
				String... params) {

			return HttpPara.HttpShopProduct(shopId, cateId, pid, extaFlgStr);
		}

		@Override
		protected void onPostExecute(
				InvokeResult<List<ShopProductExpandableBean>> result) {
			super.onPostExecute(result);

			// A null result means the request failed. listboo becomes 2, which stops scroll paging
			// until a refresh. The full-screen error page appears only for a first-page load; a
			// failed page load shows the message only in the footer.
			if (result == null) {
				MyToast.makeText(ShopProductX1Activity.this,R.string.msg0,
						Toast.LENGTH_LONG).show();

				listboo = 2;

				if (extaFlgStr == null || extaFlgStr.length() < 1) {
					fragment.newInstance(R.drawable.null_http,
							"你的网络开小差了", "立即刷新", 5);
					frameLayout.setVisibility(View.VISIBLE);
				}

			} else if ("SUCCESS".equals(result.result)) {

				int number = 0;

				if (result.data != null) {

					for (ShopProductExpandableBean bean : result.data) {

						number = number + bean.products.size();

					}

				}

				// 总数小于20，判定为没有更多数据，否则还有数据。
				if (number >= 20) {
					listboo = 0;
				} else {
					listboo = 1;
				}

			}

			// On failure a blank result is made that carries the current cursor, so the extaFlg
			// assignment below leaves the paging position unchanged.
			if (result == null) {
				result = new InvokeResult<List<ShopProductExpandableBean>>();
				result.extaFlg = extaFlg;
			}

			if (result.data == null) {
				result.data = new ArrayList<ShopProductExpandableBean>();
			}

			// 分页加载时追加到列表，否则替换整个列表
			if (extaFlgStr != null && extaFlgStr.length() >= 1) {

				adapter.addList(result.data);

			} else {

				// The empty-shop page is shown only for the all-categories view after a successful
				// empty reply. An empty filtered category just shows an empty list.
				if (cateId == 0 && (result.data == null || result.data.size() < 1)
						&& "SUCCESS".equals(result.result)) {
					fragment.newInstance(R.drawable.null_product,
							"本店还没有添加产品", "回到首页", 6);
					frameLayout.setVisibility(View.VISIBLE);
				}

				adapter.setList(result.data);

			}

			extaFlg = result.extaFlg;

			// 底层提示文字
			SetFoot(listboo);

			// Every group is expanded after each load, including groups already present before an
			// append.
			for (int i = 0; i < adapter.getList().size(); i++) {
				list.expandGroup(i);
			}
			
			// Closes the pull-to-refresh header for both refreshes and page loads.
			frame.refreshComplete();

		}

	}

	/**
	 * Function: 查询店铺的产品分类 <br>
	 * 
	 */
	class ClassifyTask extends
			AsyncTask<Void, Void, InvokeResult<List<ProductClassifyBean>>> {

		private int shopId = 0;

		ClassifyTask(int shopId) {

			this.shopId = shopId;

		}

		@Override
		protected InvokeResult<List<ProductClassifyBean>> doInBackground(Void... params) {

			return HttpPara.HttpShopClassify(shopId);
		}

		@Override
		protected void onPostExecute(InvokeResult<List<ProductClassifyBean>> result) {

			super.onPostExecute(result);

			if (result == null) {

				MyToast.makeText(ShopProductX1Activity.this,R.string.msg0,
						Toast.LENGTH_LONG).show();
				
			} else if ("SUCCESS".equals(result.result)) {
				classifyDialog = new ShopProductClassifyDialog(
						ShopProductX1Activity.this, R.style.dialog1, result.data,
						new ClassifyListener());
			}

            // The category bar is shown only when the request succeeded with more than one
            // category. For example, a single category hides it, because choosing it would not
            // filter anything.
            if (classifyDialog != null && result != null
                    && "SUCCESS".equals(result.result) && result.data != null && result.data.size() > 1) {
                classify.setVisibility(View.VISIBLE);
            } else {
                classify.setVisibility(View.GONE);
            }

		}

	}

	private ShopProductClassifyDialog classifyDialog;

	class ClassifyListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (classifyDialog != null) {

				ProductClassifyBean bean = classifyDialog.adapter
						.getClassify(position);

				if (bean != null) {
					// Scrolls to the top before reloading. autoRefresh then calls updateData with
					// the new cateId, which replaces the list with the first page of that
					// category.
					list.setSelection(0);
					cateId = bean._id;
					classifyName.setText(bean.name);
					classifyDialog.dismiss();
					frame.autoRefresh();
				}
			}

		}

	}

}
