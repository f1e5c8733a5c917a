/*
 * Lists a shop's products by category, with a cart badge and links to the cart, shop info and a
 * product search. init reads the shop id from the intent, stores it in the shared Config.SHOPID
 * and, when it is present, starts TypeTask. TypeTask fills the category list, records follow and
 * delivery state, and starts ProductTask for the first category. ProductTask either replaces the
 * product list or appends a page when the list is scrolled to its end, with listboo and SetFoot
 * deciding whether another page may load. NumberTask and Refresh keep the cart badge in step with
 * Config.NUMBER.
 */
package com.solvetra.o2o.users.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.adapter.ShopClassifyAdapter;
import com.solvetra.o2o.users.adapter.ShopProductAdapter;
import com.solvetra.o2o.users.bean.ShopProTypesBean;
import com.solvetra.o2o.users.bean.ShopProductBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.database.CartManager;
import com.solvetra.o2o.users.fragment.MainActivity;
import com.solvetra.o2o.users.fragment.ShopCartTabActivity;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.interfaces.ParameterDialogInterface;
import com.solvetra.o2o.users.library.pull.library.PullToRefreshBase;
import com.solvetra.o2o.users.library.pull.library.PullToRefreshListView;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;

import java.math.BigDecimal;
import java.util.List;

public class ShopProductActivity extends MyActivity implements
		View.OnClickListener, ParameterDialogInterface ,AbsListView.OnScrollListener
{

	private Context context;
	private ImageView exit;
	private PullToRefreshListView pull;
	private ShopProductAdapter adapter;
	private ShopClassifyAdapter classifyAdapter;
	private TextView foottext;
	private ListView list;
	private ListView classifyList;
	private ProgressBar progressbar;
	/**
	 * Category whose products are shown; pull-to-refresh and scroll paging both reload this
	 * category.
	 */
	private int typeId = 0;
	/**
	 * "PULL_FROM_START" makes the next ProductTask result replace the list; "PULL_FROM_START_END"
	 * makes it append.
	 */
	private String topBottom = "";
	private int shopId = 0;
	/**
	 * While true, the next ProductTask result replaces the list whatever topBottom holds;
	 * ProductTask clears it after each result and TypeTask sets it again before the first load.
	 */
	private boolean pullStr = true;
	private LinearLayout layout;
	/**
	 * Lets only one scroll-triggered page load run: it is cleared when that load starts and set
	 * again only by SetFoot(true).
	 */
	private boolean listboo = true;
	private TextView name;
	private ImageView advice;
	/**
	 * Follow label chosen by TypeTask and sent to ShopInfoActivity as the "info" extra; being
	 * static, it keeps the last shop's value until TypeTask replaces it.
	 */
	public static String adviceStr = "关注";
	private String Dev = "on";
	private LinearLayout show;
	private LinearLayout find ;
	
	private RelativeLayout cartLayout ;
	private TextView cartText ;
	private ViewGroup anim_mask_layout;// 动画层
	/**
	 * Delivery value from the category reply, passed to the search screen and to the product
	 * adapter.
	 */
	private String delivery ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_product);
		context = this;
		init();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// This runs on every onStart, so returning from the cart screen recounts the cart and
		// refreshes the badge.
		Config.CART = true ;
		new NumberTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void init() {
		exit = (ImageView) findViewById(R.id.product_exit);
		exit.setOnClickListener(this);
		cartLayout = (RelativeLayout) findViewById(R.id.cart_top) ;
		cartLayout.setOnClickListener(this);
		cartText = (TextView) findViewById(R.id.cart_text) ;
		
		name = (TextView) findViewById(R.id.product_name);
		name.setOnClickListener(this);
		advice = (ImageView) findViewById(R.id.product_advice);
		advice.setOnClickListener(this);
		find = (LinearLayout) findViewById(R.id.product_find) ;
		find.setOnClickListener(this);
		layout = (LinearLayout) findViewById(R.id.product_layout);
		show = (LinearLayout) findViewById(R.id.product_show);
		show.setOnClickListener(this);
		pull = (PullToRefreshListView) ShopProductActivity.this
				.findViewById(R.id.product_list);
		list = pull.getRefreshableView();
		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-to-refresh reloads the first page of the current category and replaces the
				// list.
				topBottom = "PULL_FROM_START";

				new ProductTask()
						.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, ""
										+ Config.SHOPID, ""
										+ typeId, "0", "0");

			}
		});
		View listBottom = LayoutInflater.from(ShopProductActivity.this).inflate(
				R.layout.listview_bottom, null);
		// The list's getCount includes this footer, so the check in onScrollStateChanged fires
		// when the footer row comes into view.
		list.addFooterView(listBottom);
		list.setOnScrollListener(this);
		foottext = (TextView) listBottom.findViewById(R.id.bottom_text);
		progressbar = (ProgressBar) listBottom
				.findViewById(R.id.bottom_progress);
		progressbar.setVisibility(View.GONE);
		foottext.setText("结果");

		// A missing "product" extra gives -1, which skips the category load below and leaves both
		// lists empty.
		shopId = getIntent().getIntExtra("product", -1);
		// Every ProductTask and TypeTask call reads the shop from this shared Config field, not
		// from shopId.
		Config.SHOPID = shopId;
		classifyList = (ListView) findViewById(R.id.product_classify);
		adapter = new ShopProductAdapter(this);
		adapter.setShopId(shopId);
		list.setAdapter(adapter);
		classifyAdapter = new ShopClassifyAdapter(
				ShopProductActivity.this, adapter, shopId,classifyList,show);

		classifyList.setAdapter(classifyAdapter);
		name.setText(getIntent().getStringExtra("productname"));
		Config.DISTANCE = getIntent().getDoubleExtra("productdis",-1);

		if (shopId != -1) {
			LoadDialog.getInstance().showDialog(ShopProductActivity.this);
			new TypeTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, Config.SHOPID + "");
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.cart_top :
			intent = new Intent(ShopProductActivity.this , ShopCartTabActivity.class) ;
			startActivity(intent);
			break;
		case R.id.product_exit:
			// Leaves by opening MainActivity and then finishing this screen.
			intent = new Intent(ShopProductActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.product_name:
			intent = new Intent(ShopProductActivity.this,
					ShopInfoActivity.class);
			intent.putExtra("info", adviceStr);
			intent.putExtra("shopId", shopId);

			startActivity(intent);
			break;
		case R.id.product_advice:
			// The advice icon opens the product_show layout, and tapping that layout hides it
			// again.
			show.setVisibility(View.VISIBLE);
			break;
		case R.id.product_find :
			
			intent = new Intent(ShopProductActivity.this , ShopProductFindActivity.class) ;
			intent.putExtra("product_find_status", delivery) ;
			startActivity(intent);
			break ;
		case R.id.product_show:
			show.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy()
	{
		// LoadDialog is a shared instance, so it is cancelled here in case a task opened it and
		// has not closed it yet.
		LoadDialog.getInstance().cancelDialog();
		super.onDestroy();
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	@Override
	public void Refresh()
	{
		// Refresh can show the cart when Config.MI is set but never hides it.
		if (cartLayout.getVisibility()!=View.VISIBLE&&Config.MI) {
		    cartLayout.setVisibility(View.VISIBLE);
		}
		// compareTo returns 1 only when NUMBER is larger, so a count of 100 shows "99+" and 99
		// shows "99".
		if (Config.NUMBER.compareTo(new BigDecimal("99"))==1) {
			cartText.setText("99+");
		}else {
		    cartText.setText(Config.NUMBER+"");
		}
	    
	}

	@Override
	public void Refresh(int page)
	{

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		System.out.println("aaaaaaa scrollState=" + scrollState);
		// 判断是否滚动到底部

		if (view.getLastVisiblePosition() == view.getCount() - 1 && listboo) {
			listboo = false;
			topBottom = "PULL_FROM_START_END";
			// Passes "1" and the adapter's bottom id where fresh loads pass "0", "0", and
			// topBottom makes the result append to the list.
			new ProductTask()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							Config.SHOPID + "", typeId+"", "1",
							adapter.getBottomId()+"");

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * true re-enables scroll paging and shows the loading footer; false stops paging and shows the
	 * count, for example "共12项" when the adapter holds 12 items.
	 */
	public void SetFoot(boolean boo) {
		listboo = boo;
		if (boo) {
			progressbar.setVisibility(View.VISIBLE);
			foottext.setText("正在加载");

		} else {
			progressbar.setVisibility(View.GONE);
			foottext.setText("共" + adapter.getCount() + "项");
		}
	}

	/**
	 * Switches to category id: it shows the load dialog, re-enables paging and loads that
	 * category's first page to replace the list.
	 */
	public void setItem(int id) {
		LoadDialog.getInstance().showDialog(ShopProductActivity.this);
		SetFoot(true);
		typeId = id;
		topBottom = "PULL_FROM_START";
		new ProductTask()
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						"" + Config.SHOPID, "" + id, "0", "0");
	}

	// 获取数据的异步类---------------------------------product
	class ProductTask extends
			AsyncTask<String, Void, InvokeResult<List<ShopProductBean>>> {

		@Override
		protected void onPostExecute(InvokeResult<List<ShopProductBean>> result) {
			super.onPostExecute(result);
			// 停止刷新
			pull.onRefreshComplete();
			// 取消对话框
			LoadDialog.getInstance().cancelDialog();
			// A null result, which doInBackground also returns when any argument is null, shows
			// msg0 and stops paging.
			if (result == null) {
				SetFoot(false);
				MyToast.makeText(ShopProductActivity.this,
						R.string.msg0, Toast.LENGTH_LONG).show();
			} else {
				// With result.b set, a replacing load empties the list, an appending load keeps
				// what is shown, and paging stops either way.
				if (result.b) {
					MyToast.makeText(context,
							"暂无产品！", Toast.LENGTH_LONG).show();
					if ("PULL_FROM_START".equals(topBottom)||pullStr) {
						adapter.SetList(null);
					}
					SetFoot(false);
				} else {
					if ("SUCCESS".equals(result.result)) {
						if ("PULL_FROM_START".equals(topBottom) || pullStr) {
							adapter.SetList(result.data);
                            // A page shorter than Config.number counts as the last one: if
                            // Config.number were 10, a reply of 7 items stops paging while 10
                            // items keep it on.
                            if (result.data == null
									|| result.data.size() < Config.number) {
								SetFoot(false);
							} else {
								SetFoot(true);
							}
						} else {
							adapter.addList(result.data);
							if (result.data == null
									|| result.data.size() < Config.number) {
								SetFoot(false);
							} else {
								SetFoot(true);
							}
						}
					} else {
						MyToast.makeText(context,
								R.string.msg2, Toast.LENGTH_LONG)	
								.show();
						SetFoot(false);
					}
				}
			}
			// Cleared after each result, so every later load follows topBottom.
			pullStr = false;

		}

		@Override
		protected InvokeResult<List<ShopProductBean>> doInBackground(
				String... params) {
			InvokeResult<List<ShopProductBean>> re = null;
			// All four arguments must be non-null, or no request is made.
			if (params[0]!=null&&params[1]!=null&&params[2]!=null&&params[3]!=null) {
				re = HttpPara
						.HttpShopProductFind(params[0], params[1], params[2], params[3]);
			}
			return re;
		}

	}

	// 获取分类的异步类---------------------------------type
	class TypeTask extends
			AsyncTask<String, Void, InvokeResult<ShopProTypesBean>> {

		@Override
		protected void onPostExecute(InvokeResult<ShopProTypesBean> result) {
			super.onPostExecute(result);
			if (result == null) {
				MyToast.makeText(ShopProductActivity.this,
						R.string.msg0, Toast.LENGTH_LONG).show();
				LoadDialog.getInstance().cancelDialog();
			} else {
				if (result.b) {
					MyToast.makeText(ShopProductActivity.this, "暂无分类目录", Toast.LENGTH_LONG)
							.show();
					LoadDialog.getInstance().cancelDialog();
				} else {
					// A reply without data is handled as a server error below.
					if ("SUCCESS".equals(result.result) && result.data != null) {
						// With one category or none, the advice icon is hidden.
						if (result.data != null&&(result.data.cates == null || result.data.cates.size()<=1)) {
							advice.setVisibility(View.GONE);
						}else {
							advice.setVisibility(View.VISIBLE);
						}
						classifyAdapter.SetList(result.data.cates);
						// Any value other than "on" counts as not followed.
						if ("on".equals(result.data.isFollow)) {
							adviceStr = "已关注";
						} else {
							adviceStr = "关注";
						}
						if (result.data.cates == null
								|| result.data.cates.size() == 0) {
							LoadDialog.getInstance()
									.cancelDialog();
							MyToast.makeText(context,
									"该店铺暂时还没有产品！",
									Toast.LENGTH_LONG).show();
						} else {
							// The first category is selected and loaded, and the load dialog stays
							// open until ProductTask cancels it.
							typeId = result.data.cates.get(0)._id;
							// Forces the first category's products to replace the list, whatever
							// topBottom still holds.
							pullStr = true;
							new ProductTask()
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											Config.SHOPID + "",
											result.data.cates.get(0)._id + "",
											"0", "0");
						}
						
						// Stored for the search screen's "product_find_status" extra and handed to
						// the adapter.
						delivery = result.data.delivery ;
						adapter.SetDev(result.data.delivery);
						
					} else {
						LoadDialog.getInstance().cancelDialog();
						MyToast.makeText(ShopProductActivity.this,
								R.string.msg2, Toast.LENGTH_LONG).show();
					}
				}

			}

		}
		@Override
		protected InvokeResult<ShopProTypesBean> doInBackground(
				String... params) {
			
			// params[0] is the text form of Config.SHOPID passed from init.
			return HttpPara.HttpShopProType(params[0]);
		}
	}

	class NumberTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			CartManager cartManager = new CartManager(ShopProductActivity.this) ;
			// The cart count is read from the database off the main thread and stored in the
			// shared Config.NUMBER.
			Config.NUMBER = new BigDecimal(cartManager.queryNumber());
			return null ;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if (Config.NUMBER.compareTo(new BigDecimal(99))==1) {
				cartText.setText("99+");
			}else {
				cartText.setText(Config.NUMBER+"");
			}
			// The badge shows only when the cart holds more than 0 items, Config.MI is set and at
			// least one of Config.LAT or Config.LNG is non-zero; otherwise it is hidden.
			if (Config.NUMBER.compareTo(new BigDecimal(0)) == 1 && Config.MI
					&& (Config.LAT != 0.0 || Config.LNG != 0.0)) {
				cartLayout.setVisibility(View.VISIBLE);
			} else {
				cartLayout.setVisibility(View.GONE);
			}
		}
	}
	

}
