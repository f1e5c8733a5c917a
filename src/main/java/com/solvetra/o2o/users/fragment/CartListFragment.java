/*
 * Loads the cart rows stored locally for one address, sends them to the shop-cart service, and
 * turns the reply into grouped list rows plus a total and an item count. newInstance packs the
 * page and address into arguments that onCreate reads. onActivityCreated builds the list and
 * starts CartTask, and Refresh starts another. CartTask's background half fills priceInt and
 * numInt and decorates the reply beans. Its main-thread half hands the shops to the adapter and
 * writes the totals into the CartItemFragment the host activity returns for this page.
 */
package com.solvetra.o2o.users.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.adapter.ShopNewCartExpandableListAdapter;
import com.solvetra.o2o.users.bean.ShopCartBean;
import com.solvetra.o2o.users.bean.ShopCartProBean;
import com.solvetra.o2o.users.bean.ShopCartRequestBean;
import com.solvetra.o2o.users.bean.ShopCartResultBean;
import com.solvetra.o2o.users.bean.SqlCartBean;
import com.solvetra.o2o.users.database.CartManager;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.solvetra.o2o.users.util.JsonUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartListFragment extends Fragment implements View.OnClickListener {
	private View view;
	private ShopCartTabActivity activity;
	private ExpandableListView listView;
	public ShopNewCartExpandableListAdapter adapter;
	private static String ListPage = "page";
	private static String ListAddr = "addr";
	private int page;
	private String addr;
	/**
	 * Formats money with at most two decimals and no trailing zeros: 24.0 shows as 24, 20.97 as
	 * 20.97.
	 */
	private DecimalFormat df = new DecimalFormat("#####0.##");
	/**
	 * Running sums written by CartTask on its background thread and read in onPostExecute; the Max
	 * pair gets the same values once a load succeeds.
	 */
	public BigDecimal priceInt = new BigDecimal(0);
	public BigDecimal numInt = new BigDecimal(0);
	public BigDecimal priceIntMax = new BigDecimal(0);
	public BigDecimal numIntMax = new BigDecimal(0);

	public static CartListFragment newInstance(int page, String addr) {
		CartListFragment fragment = new CartListFragment();
		Bundle bdl = new Bundle(2);
		bdl.putInt(ListPage, page);
		bdl.putString(ListAddr, addr);
		fragment.setArguments(bdl);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must come from newInstance; without them getArguments returns null here.
		page = getArguments().getInt(ListPage);
		addr = getArguments().getString(ListAddr);
	}

	// Fragment需要一个View对象作为该Fragment的内容
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 初始化界面
		view = inflater.inflate(R.layout.shop_cart_list, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a ShopCartTabActivity, since onPostExecute asks it for the item
		// fragment of this page.
		activity = (ShopCartTabActivity) getActivity();
		init();
	}

	// 初始化
	private void init() {
		listView = (ExpandableListView) view.findViewById(R.id.cart_listview);
		View listBottom = LayoutInflater.from(getActivity()).inflate(
				R.layout.listview_bottom_null, null);
		listView.addFooterView(listBottom);
		adapter = new ShopNewCartExpandableListAdapter(getActivity(), page);
		listView.setAdapter(adapter);
		// The dialog shown here is closed at the start of onPostExecute, whatever the outcome.
		LoadDialog.getInstance().showDialog(getActivity());
		new CartTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, addr);// 启动线程加载
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Starts another CartTask for the address given at creation, which resets and recomputes the
	 * totals.
	 */
	public void Refresh(int page) {
		new CartTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, addr);// 启动线程加载
	}

	// 加载购物车
	class CartTask extends
			AsyncTask<String, Void, InvokeResult<List<ShopCartResultBean>>> {

		@Override
		protected void onPostExecute(
				InvokeResult<List<ShopCartResultBean>> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// The cart was left while loading, so there is nowhere to show the result.
			if (getActivity() == null)
				return;
			// A null result comes back when the database has no rows for this address and shows
			// msg0. A SUCCESS reply with no shops leaves the list and totals untouched, and any
			// other status shows msg2.
			if (null == result) {
				MyToast.makeText(getActivity(), R.string.msg0, Toast.LENGTH_LONG)
						.show();
			} else if ("SUCCESS".equals(result.result)) {// 请求成功
				// 填充购物车
				if (result.data == null || result.data.size() <= 0
						|| result.data.get(0).shops == null
						|| result.data.get(0).shops.size() <= 0) {// 没数据
				} else {
					// 填充适配器
					adapter.setList(result.data.get(0).shops);
					adapter.notifyDataSetChanged();
					// 小计&&统计
					CartItemFragment fragment = activity
							.getItemFragment(page);
					// priceInt already includes the delivery fees added in doInBackground for
					// shops below their minimum order.
					fragment.price.setText("合计¥" + df.format(priceInt));
					fragment.num.setText("已选" + numInt + "件商品");
					// compareTo returns 1 only when numInt is above zero, so the box is ticked
					// when at least one item was counted.
					if (numInt.compareTo(new BigDecimal(0)) == 1) {// 商品数量不为0
						fragment.check.setChecked(true);
						fragment.isChecked = true;
					}else {
						fragment.check.setChecked(false);
						fragment.isChecked = false;
					}
					// 展开
					for (int i = 0; i < result.data.get(0).shops.size(); i++) {
						listView.expandGroup(i);
					}
				}
			} else {
				MyToast.makeText(getActivity(), R.string.msg2, Toast.LENGTH_LONG)
						.show();
			}

		}

		@Override
		protected InvokeResult<List<ShopCartResultBean>> doInBackground(
				String... params) {
			// priceInt is reset on every run, but numInt is reset only once cart rows are found.
			priceInt = new BigDecimal(0);
			InvokeResult<List<ShopCartResultBean>> result = null;
			CartManager manager = new CartManager(getActivity());
			// 从数据库中查所有的加入购物车的信息
			List<SqlCartBean> query = manager.queryAddr(params[0]);
			// Groups rows by product _id into lists of their non-empty parameters: rows (5,"a"),
			// (5,"b"), (7,"") give {5:[a,b], 7:[]}.
			if (query != null && query.size() >= 1) {
				Map<Integer, List<String>> map = new HashMap<Integer, List<String>>();
				for (int i = 0; i < query.size(); i++) {
					SqlCartBean bean = query.get(i);
					if (map.containsKey(bean._id)) {
						List<String> list = map.get(bean._id);
						if (bean.parameter != null && bean.parameter.length() > 0)
							list.add(bean.parameter);
						map.put(bean._id, list);
					} else {
						List<String> list = new ArrayList<String>();
						if (bean.parameter != null && bean.parameter.length() > 0)
							list.add(bean.parameter);
						map.put(bean._id, list);
					}
				}

				Map<String, Object> httpMap = new HashMap<String, Object>();
				numInt = new BigDecimal(0);
				ShopCartRequestBean requestbean = new ShopCartRequestBean();
				List<Double> loc = new ArrayList<Double>();
				requestbean.ids = map;
				// The location goes out as [lng, lat] from the first row only, with its loc as
				// locId, inside a one-element list under the key areas.
				loc.add(query.get(0).lng);
				loc.add(query.get(0).lat);
				requestbean.loc = loc;
				requestbean.locId = query.get(0).loc;
				List<ShopCartRequestBean> requestlist = new ArrayList<ShopCartRequestBean>();
				requestlist.add(requestbean);
				httpMap.put("areas", JsonUtil.toJSON(requestlist));
				// 调用网络接口
				result = HttpPara.HttpShopCart(httpMap);
				// 统计数量
				if (result != null && "SUCCESS".equals(result.result)
						&& query != null && query.size() > 0 && result.data != null
						&& result.data.size() > 0 && result.data.get(0).shops != null
						&& result.data.get(0).shops.size() > 0) {
					// First pass: sets each product's quantity from its cart row and sums quantity
					// × price × discount for items on sale in an open shop. A rate above zero is
					// read in tenths, so number 2, price 15, rate 8 adds 2 × 15 × 0.8 = 24.0.
					for (int i = 0; i < result.data.get(0).shops.size(); i++) {
						ShopCartBean rbean = result.data.get(0).shops.get(i);
						boolean shopboo = false;
						// A shop counts as open unless it failed, deliStatus is "off" or traStatus
						// is "off" or "tsb".
						if (1 != rbean.fail && !"off".equals(rbean.deliStatus)
								&& !"off".equals(rbean.traStatus)
								&& !"tsb".equals(rbean.traStatus)) {// 店铺营业中
							shopboo = true;
						}
						for (int j = 0; j < rbean.products.size(); j++) {
							ShopCartProBean pbean = rbean.products.get(j);
							boolean productboo = false;
							if (pbean.comProps != null
									&& pbean.comProps.size() > 0) {
								for (int k = 0; k < query.size(); k++) {
									// With specs, the cart row must match both the product _id and
									// the _id of the first spec; the last matching row wins for
									// number and rbean.cart.
									if (pbean._id == query.get(k)._id) {
										if (pbean.comProps.get(0)._id
												.equals(query.get(k).parameter)) {
											pbean.number = query.get(k).number;
											rbean.cart = query.get(k);
										}
									}
								}
								if (1 != pbean.delFlg && "on".equals(pbean.status)
										&& "on".equals(pbean.comProps.get(0).status)) {// 商品状态都是上架
									productboo = true;
								}
								if (productboo && shopboo) {
									priceInt = priceInt.add(new BigDecimal(
											pbean.number + "").multiply(
											new BigDecimal(pbean.comProps.get(0).price + "")).multiply(pbean.rate > 0 ? new BigDecimal(pbean.rate
											+ "").divide(new BigDecimal(10)) : new BigDecimal(1)));
									numInt = numInt.add(new BigDecimal(
											pbean.number));
								}
								// Each extra spec becomes its own row holding only that spec,
								// inserted at j before the original, and j++ keeps j on the
								// original so the outer loop never revisits it. With specs s0, s1,
								// s2 the list ends s1-row, s2-row, original, and the original
								// keeps all its specs but is priced by s0.
								for (int k = 1; k < pbean.comProps.size(); k++) {
									ShopCartProBean bean = new ShopCartProBean();
									bean._id = pbean._id;
									bean.delFlg = pbean.delFlg;
									bean.imgUrl = pbean.imgUrl;
									bean.name = pbean.name;
									bean.number = pbean.number;
									bean.rate = pbean.rate;
									bean.status = pbean.status;
									bean.comProps = new ArrayList<>();
									bean.comProps.add(pbean.comProps.get(k));
									rbean.products.add(j, bean);
									for (int m = 0; m < query.size(); m++) {
										// The copy's quantity comes from the row whose parameter
										// equals this spec's _id; without a match it keeps the
										// original's quantity.
										if (pbean._id == query.get(m)._id) {
											if (bean.comProps.get(0)._id
													.equals(query.get(m).parameter)) {
												bean.number = query.get(m).number;
											}
										}
									}
									if (1 != pbean.delFlg && "on".equals(bean.status)
											&& "on".equals(bean.comProps.get(0).status)) {// 商品状态都是上架
										productboo = true;
									} else {
										productboo = false;
									}
									if (productboo && shopboo) {
										priceInt = priceInt.add(new BigDecimal(
												bean.number + "")
												.multiply(new BigDecimal(
														bean.comProps.get(0).price
																+ ""))
												.multiply(bean.rate > 0 ? new BigDecimal(
														bean.rate + "").divide(
														new BigDecimal(10))
														: new BigDecimal(1)));
										numInt = numInt.add(new BigDecimal(
												bean.number));
									}
									j++;
								}
							} else {// 没有多规格的
								// Without specs, any cart row with the same _id supplies the
								// quantity, the last one winning.
								if (1 != pbean.delFlg && "on".equals(pbean.status)) {
									productboo = true;
								}
								for (int k = 0; k < query.size(); k++) {
									if (pbean._id == query.get(k)._id) {
										pbean.number = query.get(k).number;
										rbean.cart = query.get(k);
									}

								}
								if (productboo && shopboo) {// 商品状态都是上架
									priceInt = priceInt.add(new BigDecimal(
											pbean.number)
											.multiply(new BigDecimal(pbean.price + ""))
											.multiply(
													pbean.rate > 0 ? new BigDecimal(pbean.rate
															+ "").divide(new BigDecimal(10))
															: new BigDecimal(1)));
									numInt = numInt.add(new BigDecimal(
											pbean.number));
								}
							}
						}
					}
					// 计算各店铺小计及起送---------------
					for (int i = 0; i < result.data.get(0).shops.size(); i++) {
						ShopCartBean rbean = result.data.get(0).shops.get(i);
						// 是否满足起送价
						BigDecimal prices = new BigDecimal(0);
						rbean.priceBig = new BigDecimal(0);
						boolean boo = false;
						// Same open-shop test as the first pass, stored in rbean.check.
						if (1 != rbean.fail
								&& !"off".equals(rbean.traStatus)
								&& !"off".equals(rbean.deliStatus)
								&& !"tsb".equals(rbean.traStatus)) {
							rbean.check = true;
						} else {
							rbean.check = false;
						}
						/* 商品 */
						for (int j = 0; j < rbean.products.size(); j++) {
							ShopCartProBean pbean = rbean.products.get(j);
							// 多规格参数字符串
							if (pbean.comProps != null
									&& pbean.comProps.size() > 0
									&& pbean.comProps.get(0).props != null
									&& pbean.comProps.get(0).props.size() > 0) {
								// Appends to whatever the strings already hold: props (color,
								// red), (size, L) add color:red;size:L; to paramaterStr, while
								// paramaterSlidStr gets a newline and the first pair only.
								for (int k = 0; k < pbean.comProps.get(0).props
										.size(); k++) {
									pbean.paramaterStr = pbean.paramaterStr
											+ pbean.comProps.get(0).props.get(k).prop
											+ ":"
											+ pbean.comProps.get(0).props.get(k).value
											+ ";";
									if (k == 0) {
										pbean.paramaterSlidStr += "\n"
												+ pbean.comProps.get(0).props
														.get(k).prop
												+ ":"
												+ pbean.comProps.get(0).props.get(k).value;
									}
								}
							}
							// 商品价格
							pbean.priceBig = new BigDecimal(
									(pbean.comProps != null
											&& pbean.comProps.size() > 0 ? pbean.comProps
											.get(0).price
											: pbean.price)
											+ "");
							// The unit price is scaled by rate/10 (10 with no rate) and rounded to
							// cents half-even before multiplying by quantity: 9.99 at rate 7 gives
							// 6.993, rounded to 6.99, and three of them 20.97.
							BigDecimal ratePrice = pbean.priceBig.multiply(
									new BigDecimal(pbean.rate > 0 ? pbean.rate
											+ "" : "10").divide(new BigDecimal(10)))
											.setScale(2, BigDecimal.ROUND_HALF_EVEN);
							pbean.priceTotalBig = ratePrice.multiply(new BigDecimal(pbean.number));
							// Selectable only in an open shop, when not deleted, with status on
							// and, if it has specs, with the first spec on too.
							if (rbean.check// 店铺开张
									&& ((pbean.comProps != null
											&& pbean.comProps.size() > 0 && "on"
												.equals(pbean.comProps.get(0).status) && "on"
												.equals(pbean.status)) || ((pbean.comProps == null
											|| pbean.comProps.size() == 0) && "on"
												.equals(pbean.status))) && pbean.delFlg != 1) {
								pbean.check = true;
							} else {
								pbean.check = false;
							}
							if (rbean.check && pbean.check) {
								boo = true;
								prices = prices.add(pbean.priceTotalBig);
								rbean.priceBig = rbean.priceBig
										.add(pbean.priceTotalBig);
							}

							// With a rate the HTML shows the discounted price, the struck-through
							// original and the quantity; otherwise the price and quantity.
							if( pbean.rate > 0){
								pbean.priceStr = pbean.priceStr
										+ "<font color=\"#F36334\">¥"
										+ df.format(ratePrice)
										+ "</font><font color=\"#999999\"><br><s>¥"
										+ df.format(pbean.priceBig)
										+ "</s><br>×" + pbean.number + "</font>";
							}else{
								pbean.priceStr = pbean.priceStr
										+ "<font color=\"#F36334\">¥"
										+ df.format(pbean.priceBig)
										+ "</font><font color=\"#999999\"><br>×"
										+ pbean.number
										+ "</font><br>";
							}
						}

						// 起送
						if (prices.compareTo(new BigDecimal(rbean.basePrice)) == -1
								&& boo) {
							// Reached when the selected subtotal is below basePrice and at least
							// one item counted: the shop is marked short and its deliPrice joins
							// the overall total, so basePrice 20 with subtotal 15 adds the fee. A
							// shop with nothing selectable counts as meeting the minimum.
							rbean.manzu = false;
							priceInt = priceInt.add(new BigDecimal(
									rbean.deliPrice));
						} else {
							rbean.manzu = true;
						}
					}
					// 备份合计与数量
					priceIntMax = priceInt = priceInt.add(new BigDecimal(0));
					numIntMax = numInt = numInt.add(new BigDecimal(0));
				}
			}
			// The totals are only recomputed when the reply is SUCCESS with at least one shop.
			return result;
		}
	}

}
