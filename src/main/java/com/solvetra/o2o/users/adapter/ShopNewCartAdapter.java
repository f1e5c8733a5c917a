/*
 * Binds one shop group's cart products to the rows of a nested list. Each row shows the image,
 * name, chosen properties, price with any discount, and a warning when the item can't be bought.
 * The group sits at index pos in the supplied group list, and this adapter shares that group's
 * products list. The owning ShopNewCartsAdapter is told of group-level tick changes and of emptied
 * groups. Ticking, unticking, deleting and forced disabling each adjust the running price and
 * quantity totals on the fragment for page in the host ShopCartTabActivity, then call
 * sumPrice(page); deletions also reach the local cart database through CartManager.
 */
package com.solvetra.o2o.users.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.ShopAddBean;
import com.solvetra.o2o.users.bean.ShopCartBean;
import com.solvetra.o2o.users.bean.ShopCartProBean;
import com.solvetra.o2o.users.bean.ShopDetailBean;
import com.solvetra.o2o.users.bean.SqlCartBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.database.CartManager;
import com.solvetra.o2o.users.fragment.ShopCartTabActivity;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.ui.ShopDetailActivity;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyMarqueeTextView;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.solvetra.o2o.users.uictrl.ShopParameterCartDialog;
import com.solvetra.o2o.users.util.HtmlUtil;
import com.solvetra.o2o.users.util.ImageCartDisplayListener;
import com.solvetra.o2o.users.util.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopNewCartAdapter extends BaseAdapter implements Serializable {
	/**
	 * Lookup table holding 0 to 999 at matching indexes, filled once by the static block below.
	 */
	static Integer[] SPINNER_TIME = new Integer[1000];
	/**
	 * Shared listener whose map caches loaded bitmaps by full image URL; getView reads that map to
	 * avoid reloading an image it already holds.
	 */
	private ImageCartDisplayListener animateFirstListener = ImageCartDisplayListener.getInstance();
	private Map<String, Object>		map = new HashMap<String, Object>();
	Context context;
	/**
	 * supList is the full group list and list the products of the group at pos; with the second
	 * constructor list is that group's own products object, so removals here change the group as
	 * well.
	 */
	List<ShopCartBean> supList=new ArrayList<ShopCartBean>();
	List<ShopCartProBean> list=new ArrayList<ShopCartProBean>();
	ViewHolder holder;
	ShopNewCartsAdapter sAdapter;
	/**
	 * Guard that lets only one AddTask run at a time; it is cleared on a tap and set back when the
	 * task finishes.
	 */
	boolean addBoo=true;
	int shopId=0;
	int pos=0;
	/**
	 * Row index of the product the running AddTask works on, read again in onPostExecute after the
	 * fetch returns.
	 */
	private int parameterId=0;
	/**
	 * Page index used to reach the fragment whose totals this adapter updates, copied from the
	 * outer adapter at construction.
	 */
	private int page;
	ShopCartTabActivity activity;
	static {
		for (int i = 0; i < 1000; i++) {
			SPINNER_TIME[i] = i;
		}
	}
	/**
	 * Leaves both lists empty and shopId at 0, so getCount is 0 until SetList or addBean supplies
	 * items; context must be a ShopCartTabActivity or the cast throws ClassCastException.
	 */
	public ShopNewCartAdapter(Context context,ShopNewCartsAdapter sAdapter){
		this.context=context;
		this.sAdapter=sAdapter;
		this.page=sAdapter.page;
		activity=(ShopCartTabActivity) context;
	}
	public ShopNewCartAdapter(Context context,List<ShopCartBean> list,ShopNewCartsAdapter sAdapter,int pos){
		this.context=context;
		this.supList=list;
		// Takes the group's products and shop id from index pos; an index outside the list throws.
		this.list=list.get(pos).products;
		this.shopId=list.get(pos).shopId;
		this.pos=pos;
		this.sAdapter=sAdapter;
		this.page=sAdapter.page;
		activity=(ShopCartTabActivity) context;
	}
	/**
	 * pos must follow the group's current index in supList, since getView and the delete handler
	 * use it for the drawer state, shop statuses and deletePos.
	 */
	public void setPos(int pos){
		this.pos=pos;
	}
	/**
	 * The old list is cleared before being replaced, unless it is the list passed in. When it is a
	 * group's products list, that group is emptied too.
	 */
	public void SetList(List<ShopCartProBean> list){
		if (this.list != list)
			this.list.clear();
		this.list=list;
		notifyDataSetChanged();
	}
	public void addBean(ShopCartProBean bean){
		list.add(bean);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list counts as empty.
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shop_cart_new_adapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Formats with at most two decimals and no trailing zeros, so 16.50 shows as 16.5 and
		// 20.00 as 20.
		DecimalFormat df=new DecimalFormat("#####0.##");
		
		ShopCartProBean bean=new ShopCartProBean();
		bean=list.get(position);
		
		if (bean.imgUrl!=null&&bean.imgUrl.length()>0) {
			// A URL already in the listener's cache is shown straight from memory; any other URL
			// is loaded by ImageLoader with the shared listener attached.
			if (!animateFirstListener.map.containsKey(Config.ImgServer+bean.imgUrl+Config.ImgLast)) {
				ImageLoader.getInstance().displayImage(Config.ImgServer+bean.imgUrl+Config.ImgLast, holder.img,OptionsUtil.getOptions(),animateFirstListener);
			} else {
				// A load still pending for this recycled view is cancelled, so it can't land later.
				ImageLoader.getInstance().cancelDisplayTask(holder.img);
				holder.img.setImageBitmap(animateFirstListener.map.get(Config.ImgServer+bean.imgUrl+Config.ImgLast));
			}
		} else {
			ImageLoader.getInstance().displayImage("", holder.img,OptionsUtil.getOptions(),animateFirstListener);
		}
		
		holder.check.setChecked(bean.check);
		
		holder.check.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The bean is toggled first, so the branch below works from the new state.
				list.get(position).check=!list.get(position).check;
				
				if (list.get(position).check) {
					// A checked item adds unit price × quantity × discount to the page total. The
					// unit price is the first combination's price when combinations exist, else
					// the product price. A rate above 0 is in tenths, so price 20, quantity 3,
					// rate 8 gives 20 × 3 × 0.8 = 48. The lines that subtract (unchecking,
					// deleting, forcing off an unbuyable item) must use the same formula or the
					// totals drift.
					activity.getFragment(page).priceInt=activity.getFragment(page).priceInt.add((new BigDecimal(list.get(position).comProps!=null&&list.get(position).comProps.size()>0?list.get(position).comProps.get(0).price+"":list.get(position).price+"")).multiply(new BigDecimal(list.get(position).number)).multiply(list.get(position).rate>0?new BigDecimal(list.get(position).rate+"").divide(new BigDecimal(10)):new BigDecimal(1)));
					activity.getFragment(page).numInt=activity.getFragment(page).numInt.add(new BigDecimal(list.get(position).number));
					// The group box is ticked only when every product in this group is now ticked;
					// unticking any one product always unticks the group.
					boolean ean=true;
					for (ShopCartProBean sbean : list) {
						if (!sbean.check) {
							ean=false;
						}
					}
					if (ean) {
						sAdapter.setCheck(shopId,true);
					}
				} else {
					activity.getFragment(page).priceInt=activity.getFragment(page).priceInt.subtract((new BigDecimal(list.get(position).comProps!=null&&list.get(position).comProps.size()>0?list.get(position).comProps.get(0).price+"":list.get(position).price+"")).multiply(new BigDecimal(list.get(position).number)).multiply(list.get(position).rate>0?new BigDecimal(list.get(position).rate+"").divide(new BigDecimal(10)):new BigDecimal(1)));
					activity.getFragment(page).numInt=activity.getFragment(page).numInt.subtract(new BigDecimal(list.get(position).number));
					sAdapter.setCheck(shopId,false);
				}
				
				// sumPrice refreshes the page display from the changed priceInt and numInt, and
				// the outer adapter then redraws the group header and its rows.
				activity.sumPrice(page);
				
				sAdapter.notifyDataSetChanged();
			}
		});
		
		ShopCartBean group=supList.get(pos);
		// editor codes drive the edit drawer: 1 (closed) and 2 (open) snap into place, while 3 and
		// 4 animate and then become 1 and 2. The animation therefore plays only on the first bind
		// after the change.
		if (group.editor == 1) {
			holder.slid.close();
		} else if (group.editor == 2) {
			holder.slid.open();
		} else if (group.editor == 3) {
			holder.slid.animateClose();
			group.editor = 1;
		} else if (group.editor == 4) {
			holder.slid.animateOpen();
			group.editor = 2;
		}
		
		String colorpara="";
		String parameter="数量:"+bean.number;
		// All properties of the first combination form the colour line, but only the first one
		// joins the quantity line. With props size:L and color:red and quantity 2, the colour line
		// is "size:L;color:red;" and the quantity line is "数量:2" followed by "size:L" on a new
		// line.
		if (bean.comProps!=null && bean.comProps.size()>0 && bean.comProps.get(0).props!=null && bean.comProps.get(0).props.size()>0) {
			for (int i = 0; i < bean.comProps.get(0).props.size(); i++) {
				colorpara=colorpara+bean.comProps.get(0).props.get(i).prop+":"+bean.comProps.get(0).props.get(i).value+";";
				if (i==0) {
					parameter=parameter+"\n"+bean.comProps.get(0).props.get(i).prop+":"+bean.comProps.get(0).props.get(i).value;
				}
			}
		}
		if (colorpara.length()>0) {
			holder.color.setText(Html.fromHtml(colorpara));
			holder.color.setVisibility(View.VISIBLE);
		} else {
			holder.color.setVisibility(View.GONE);
		}
		holder.parameter.setText(parameter);
		
		String warn="";
		// The tick state from before the checks below is kept so that a forced untick can be
		// detected afterwards.
		boolean checked=bean.check;
		// Deleted products, deleted or shelved combinations, and groups that failed or whose
		// delivery or trade status is off can't be bought. Only the first three show a warning,
		// and all four untick the bean and disable its box.
		if (bean.delFlg==1) {
			warn=warn+"<br><font color=\"#F36334\">注意：已删除，不能购买</font >";
			holder.check.setEnabled(false);
			bean.check = false;
		} else if (bean.comProps!=null && bean.comProps.size()>0 && "del".equals(bean.comProps.get(0).status)) {
			warn=warn+"<br><font color=\"#F36334\">注意：已删除，不能购买</font >";
			holder.check.setEnabled(false);
			bean.check = false;
		} else if (bean.comProps!=null && bean.comProps.size()>0 && "off".equals(bean.comProps.get(0).status)) {
			warn=warn+"<br><font color=\"#F36334\">注意：已下架，赞不能购买</font >";
			holder.check.setEnabled(false);
			bean.check = false;
		} else if ("off".equals(supList.get(pos).deliStatus) || "off".equals(supList.get(pos).traStatus) || 1==supList.get(pos).fail) {
			holder.check.setEnabled(false);
			bean.check = false;
		} else {
			holder.check.setEnabled(true);
		}
		// An item forced off here is taken out of the page total, as unchecking it would be, and
		// its box is unticked.
		if (checked && !bean.check) {
			activity.getFragment(page).priceInt=activity.getFragment(page).priceInt.subtract((new BigDecimal(bean.comProps!=null&&bean.comProps.size()>0?bean.comProps.get(0).price+"":bean.price+"")).multiply(new BigDecimal(bean.number)).multiply(bean.rate>0?new BigDecimal(bean.rate+"").divide(new BigDecimal(10)):new BigDecimal(1)));
			activity.getFragment(page).numInt=activity.getFragment(page).numInt.subtract(new BigDecimal(bean.number));
			activity.sumPrice(page);
			holder.check.setChecked(false);
		}
		if (warn.length()>0) {
			holder.warn.setText(Html.fromHtml(warn));
			holder.warn.setVisibility(View.VISIBLE);
		} else {
			holder.warn.setVisibility(View.GONE);
		}
		
		holder.name.setText(bean.name);
		
		String price="";
		
		// With a discount, the red price is the unit price times rate/10, with the full price
		// struck below; price 20 and rate 8 show ¥ 16 over a struck ¥ 20, then ×quantity.
		if (bean.rate>0) {
			price=price+"<font color=\"#F36334\">¥ "+df.format(new BigDecimal(""+(bean.comProps!=null&&bean.comProps.size()>0?bean.comProps.get(0).price:bean.price)).multiply(new BigDecimal(bean.rate+"").divide(new BigDecimal(10))))+"</font><font color=\"#999999\"><br><s>¥ "+df.format(bean.comProps!=null&&bean.comProps.size()>0?new BigDecimal(bean.comProps.get(0).price):new BigDecimal(bean.price))+"</s><br>×"+bean.number+"</font>";
		} else {
			price=price+"<font color=\"#F36334\">¥ "+df.format(bean.comProps!=null&&bean.comProps.size()>0?new BigDecimal(bean.comProps.get(0).price):new BigDecimal(bean.price))+"</font><font color=\"#999999\"><br>×"+bean.number+"</font><br>";
		}
		
		holder.price.setText(Html.fromHtml(price, null, new HtmlUtil()));
		
		holder.parameter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap while a fetch is still running is ignored.
				if (addBoo) {
					addBoo=false;
					parameterId=position;
					// Runs on the thread pool, so it doesn't wait behind other AsyncTasks on the
					// default serial executor.
					new AddTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});
		holder.delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BigDecimal price=new BigDecimal(1);
				BigDecimal priceall=new BigDecimal(0);
				if (list.get(position).rate>0) {
					price=new BigDecimal(list.get(position).rate+"").divide(new BigDecimal(10));
				}
				// Only a ticked item is counted in the page totals, so only a ticked item is
				// subtracted, using the same formula as ticking.
				if (list.get(position).check) {
					BigDecimal pri=(new BigDecimal(list.get(position).comProps!=null&&list.get(position).comProps.size()>0?list.get(position).comProps.get(0).price+"":list.get(position).price+"")).multiply(new BigDecimal(list.get(position).number)).multiply(list.get(position).rate>0?new BigDecimal(list.get(position).rate+"").divide(new BigDecimal(10)):new BigDecimal(1));
					activity.getFragment(page).priceInt=activity.getFragment(page).priceInt.subtract(pri);
					activity.getFragment(page).numInt=activity.getFragment(page).numInt.subtract(new BigDecimal(list.get(position).number));
					activity.sumPrice(page);
				}
				
				// The local row is removed by product id, together with the first combination's id
				// when the product has combinations.
				CartManager manager = new CartManager(context);
				if(list.get(position).comProps!=null&&list.get(position).comProps.size()>0){
					manager.delete(list.get(position)._id,list.get(position).comProps.get(0)._id);
				}else{
					manager.delete(list.get(position)._id);
				}
				
				// The removal reaches the group's products too, since the lists are shared; a
				// group left empty is then removed by the outer adapter.
				list.remove(position);
				
				if (list.size()<1) {
					sAdapter.deletePos(ShopNewCartAdapter.this.pos);
				}
				
				sAdapter.notifyDataSetChanged();
				
			}
		});
		holder.layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(context,ShopDetailActivity.class);
				
				// Opens the product page with the product id, key 2 and the group's shop id.
				intent.putExtra("detail",list.get(position)._id);
				intent.putExtra("key", 2);
				intent.putExtra("shopId", supList.get(pos).shopId);
				context.startActivity(intent);
				
			
			}
		});
		return convertView;
	}

	/**
	 * Holds a row's child views, found once when the row is inflated and reused afterwards through
	 * the view tag.
	 */
	class ViewHolder {
		SlidingDrawer slid;
		AsyncImageView img;
		TextView name;
		TextView price;
		LinearLayout layout;
		CheckBox check;
		ImageView delete;
		TextView parameter;
		MyMarqueeTextView color;
		MyMarqueeTextView warn;
		
		
		ViewHolder(View view) {
			img = (AsyncImageView)view.findViewById(R.id.cart_img);
			name = (TextView)view.findViewById(R.id.cart_name);
			check = (CheckBox)view.findViewById(R.id.cart_check);
			price = (TextView)view.findViewById(R.id.cart_price);
			slid = (SlidingDrawer)view.findViewById(R.id.cart_slidingdrawer);
			color = (MyMarqueeTextView)view.findViewById(R.id.cart_color);
			delete = (ImageView)view.findViewById(R.id.cart_delete);
			parameter= (TextView)view.findViewById(R.id.cart_parameter);
			layout = (LinearLayout)view.findViewById(R.id.cart_layout);
			warn = (MyMarqueeTextView)view.findViewById(R.id.cart_warn);
		}
	}
	/**
	 * Passes its first argument to CartManager.add on a background thread.
	 */
	public class JiaTask extends AsyncTask<String, Void, Void>{

		@Override
		protected Void doInBackground(String... params) {
			CartManager manager = new CartManager(context);
			manager.add(params[0]);
			return null;
		}
		
	}
	/**
	 * Passes its first argument to CartManager.remove on a background thread.
	 */
	public class JianTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			CartManager manager = new CartManager(context);
			manager.remove(params[0]);
			return null;
		}

	}
	/**
	 * Passes its first bean to CartManager.setNumber on a background thread.
	 */
	public class SetNumberTask extends AsyncTask<SqlCartBean, Void, Void>{

		@Override
		protected Void doInBackground(SqlCartBean... params) {
			CartManager manager = new CartManager(context);
			manager.setNumber(params[0]);
			return null;
		}
		
	}
	/**
	 * Fetches the product at parameterId from the server and, on success, opens the property
	 * dialog preset to this cart row.
	 */
	class AddTask extends AsyncTask<Void, Void, InvokeResult<ShopAddBean>> {
		@Override
		protected InvokeResult<ShopAddBean> doInBackground(Void... params) {
			
			return HttpPara.HttpShopProductId(list.get(parameterId)._id);
		}
		@Override
		protected void onPostExecute(InvokeResult<ShopAddBean> result) {
			super.onPostExecute(result);
			// Cancels the shared loading dialog and reopens the guard whatever the result, so the
			// next tap can start a new fetch.
			LoadDialog.getInstance().cancelDialog();
			
			addBoo=true;
			// A null result gets the generic message; a non-SUCCESS result or missing data gets
			// the server error toast ("the server is slacking").
			if(result==null){
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG).show();
			}else if("SUCCESS".equals(result.result)&&result.data!=null){
				ShopDetailBean bean = new ShopDetailBean();
				// The dialog is preset with the row's first combination id and its property values
				// in order; a product without combinations gets an empty id instead.
				if (result.data!=null && list.get(parameterId).comProps!=null && list.get(parameterId).comProps.size()>0) {
					bean.parameterId=list.get(parameterId).comProps.get(0)._id;
					// Without properties the values stay null, and the dialog starts with none chosen.
					if (list.get(parameterId).comProps.get(0).props!=null) {
						bean.value=new String[list.get(parameterId).comProps.get(0).props.size()];
						for (int i = 0; i < list.get(parameterId).comProps.get(0).props.size(); i++) {
							bean.value[i]=list.get(parameterId).comProps.get(0).props.get(i).value;
						}
					}
				} else {
					bean.parameterId="";
				}
				bean._id=list.get(parameterId)._id;
				bean.name=list.get(parameterId).name;
				bean.imgUrls=new ArrayList<String>();
				bean.imgUrls.add(list.get(parameterId).imgUrl);
				bean.price=list.get(parameterId).price;
				bean.rate=list.get(parameterId).rate;
				bean.mulitiProps=result.data.mulitiProps;
				bean.combProps = result.data.combProps;
				System.out.println("adapterId"+result.data.combProps);
				bean.status = result.data.status;
				// The row's current quantity and the group's cart field go to the dialog along
				// with the server's property lists and status.
				bean.numberCart=list.get(parameterId).number;
				bean.cart=supList.get(pos).cart;
				
				// The dialog gets mode 1 and this page, and sits at the bottom of the screen with
				// the animation style.
				Dialog dialog = new ShopParameterCartDialog(context,R.style.dialog1,bean,1,page);
				Window window = dialog.getWindow();
				window.setGravity(Gravity.BOTTOM);
				window.setWindowAnimations(R.style.animation);
				dialog.show();
				
				//获取屏幕的宽度和高度
				WindowManager windowManager = ((Activity)context).getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				
				//获取Dialog的属性
				WindowManager.LayoutParams lp = dialog.getWindow()
						.getAttributes();
				// The width is set after show(), replacing the width from the dialog style, so the
				// dialog spans the full display width.
				lp.width = display.getWidth(); // 宽度
				System.out.println(lp.width);
				dialog.getWindow().setAttributes(lp); // 设置生效
					
			}else{
				MyToast.makeText(context, "服务器开小差！", Toast.LENGTH_LONG).show();
			}
			
		}
	}
}
