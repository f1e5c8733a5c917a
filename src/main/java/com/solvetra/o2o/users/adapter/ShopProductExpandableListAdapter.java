/*
 * Shows a shop's products grouped by category in an expandable list, with two products side by
 * side in each child row, and adds a tapped product to the cart after asking the server about it.
 * setList replaces the groups and addList appends a page, joining its first group onto the last
 * held group when the category names match. getGroupView and getChildView bind recycled views, and
 * child row n shows products 2n and 2n+1. An add button first checks the stored coordinates, then
 * starts AddTask, which fetches the product and either opens ShopParameterDialog or writes a
 * one-item cart record through CartManager.
 */
package com.solvetra.o2o.users.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.ShopAddBean;
import com.solvetra.o2o.users.bean.ShopDetailBean;
import com.solvetra.o2o.users.bean.ShopProductBean;
import com.solvetra.o2o.users.bean.ShopProductExpandableBean;
import com.solvetra.o2o.users.bean.SqlCartBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.database.CartManager;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.interfaces.ParameterDialogInterface;
import com.solvetra.o2o.users.ui.ShopProductInfoActivity;
import com.solvetra.o2o.users.ui.ShopProductX1Activity;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.solvetra.o2o.users.uictrl.ShopParameterDialog;
import com.solvetra.o2o.users.util.AnimateFirstDisplayListener;
import com.solvetra.o2o.users.util.MathUtil;
import com.solvetra.o2o.users.util.OptionsUtil;
import com.solvetra.o2o.users.util.SizeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShopProductExpandableListAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Category groups in display order; setList never stores null, so the other methods index it
	 * without a null check.
	 */
	List<ShopProductExpandableBean> list = new ArrayList<ShopProductExpandableBean>();
	Context context;
	/**
	 * Both holders are reassigned on every bind and are only meaningful inside the getGroupView or
	 * getChildView call that set them; the click listeners capture beans and positions, not the
	 * holder.
	 */
	ViewHolder holder;
	ViewGroupHolder groupHolder;
	/**
	 * Its map is checked by the full image URL, so a bitmap already loaded under that URL is set
	 * directly instead of being requested again.
	 */
	public AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

	private String count;
	/**
	 * Prints prices with at most two decimals and no trailing zeros, e.g. 12.50 as "12.5" and 3.0
	 * as "3".
	 */
	private DecimalFormat df = new DecimalFormat("#####0.##");
	/**
	 * shopId, lat, lng and addr are copied into every cart record this adapter creates; lat and
	 * lng both 0 means no location, and adding is refused.
	 */
	private int shopId = 0;
	private double lat = 0.0,lng = 0.0;
	private String addr = "";
	/**
	 * Field initializers run before this body, so MyImgLast already holds "?imageMogr2/thumbnail/"
	 * when the size is appended: a 720 px wide screen gives "?imageMogr2/thumbnail/360x360", a
	 * square half the screen width.
	 */
	public ShopProductExpandableListAdapter(Context context,int shopId,double lat,double lng,String addr) {
		this.context = context;
		this.shopId = shopId;
		this.lat = lat;
		this.lng = lng;
		this.addr = addr;
		WindowManager wm = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);  
		width=wm.getDefaultDisplay().getWidth();
        if(width > 100){
        	MyImgLast = MyImgLast + (width/2)+"x"+(width/2);
        }else{
        	MyImgLast = Config.ImgLast5;
        }
	}
	
	public void setList(List<ShopProductExpandableBean> list){
		// Keeps the caller's list object itself, so later addList calls append into that same
		// list.
		this.list = list == null ? new ArrayList<ShopProductExpandableBean>() : list;
		this.notifyDataSetChanged();
	}
	
	public void addList(List<ShopProductExpandableBean> list){
			// Nothing is added when the page is empty or its first group has null products, but
			// the change is still announced below.
			if(list != null && list.size() > 0 && list.get(0).products != null){
				// merge the first incoming group into the last one when they share a category
				if(getGroupCount() > 0 && this.list.get(getGroupCount()-1).cate.name.equals(list.get(0).cate.name)){
					this.list.get(getGroupCount()-1).products.addAll(list.get(0).products);
					list.remove(0);
				}
				this.list.addAll(list);
			}
		this.notifyDataSetChanged();
	}
	
	public List<ShopProductExpandableBean> getList(){
		return this.list;
	}

	@Override
	public int getGroupCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Rows are rounded up: 5 products give 5/2 + 5%2 = 3 rows, 4 give 2, and null or empty
		// products give 0.
		int n = 0;
		if(list.get(groupPosition).products != null){
			// two products per row
			n = list.get(groupPosition).products.size()/2 + list.get(groupPosition).products.size()%2;
		}
		return n;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).products.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return list.get(groupPosition).products.get(childPosition)._id;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.shop_product_adapter_group,null);
			groupHolder = new ViewGroupHolder(convertView);
			convertView.setTag(groupHolder);
		}else{
			groupHolder = (ViewGroupHolder) convertView.getTag();
		}
		ShopProductExpandableBean bean = list.get(groupPosition);
		// The rebate badge needs a category with a non-zero rebate; the text is the rebate number
		// followed by "折".
		if(bean.cate != null && bean.cate.rebate !=0){
			groupHolder.rate.setVisibility(View.VISIBLE);
			groupHolder.rate.setText(bean.cate.rebate+"折");
		}else{
			groupHolder.rate.setVisibility(View.GONE);
		}
		// Only the first header gets an 8dp top gap; the others are reset to 0 because a recycled
		// header keeps the padding of its last use.
		if(groupPosition == 0){
			groupHolder.layout.setPadding(0, SizeUtil.dip2px(context, 8), 0, 0);
		}else{
			groupHolder.layout.setPadding(0, 0, 0, 0);
		}
		groupHolder.classify.setText(bean.cate.name);
		// Setting a listener makes the header clickable, so taps on it are taken here and do
		// nothing instead of going to the list.
		groupHolder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.shop_product_adapter_child,null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Row n holds products 2n and 2n+1; for row 2 that is indexes 4 and 5.
		final ShopProductBean bean = list.get(groupPosition).products.get(childPosition*2);
		holder.name.setText(bean.name);
		// With a non-zero rate the main price comes from MathUtil and the original price is shown
		// struck through; without one the struck price is INVISIBLE, so it still keeps its space.
		if(bean.rate != 0.0){
			holder.price.setText(MathUtil.getProductRatePrice(bean.price,bean.rate));
			holder.ratePrice.setText(df.format(bean.price));
			holder.ratePrice.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.ratePrice.setVisibility(View.VISIBLE);
		}else{
			holder.price.setText(df.format(bean.price));
			holder.ratePrice.setVisibility(View.INVISIBLE);
		}
		// The image is used only when the first URL exists and is non-empty; the full address is
		// server, path, then the size suffix.
		if(bean.imgUrls != null && bean.imgUrls.size() > 0 && bean.imgUrls.get(0) != null && bean.imgUrls.get(0).length() > 0){
			String imgUrl = bean.imgUrls.get(0);
			// A bitmap already loaded under the full URL is set directly, after cancelling a load
			// still pending on this recycled view. Otherwise the loader fetches it into the
			// listener's map.
			if (!animateFirstListener.map.containsKey(Config.ImgServer+imgUrl+MyImgLast)) {  
				ImageLoader.getInstance().displayImage(Config.ImgServer+imgUrl+MyImgLast, holder.img,OptionsUtil.getOptions(), animateFirstListener);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.img);
				holder.img.setImageBitmap(animateFirstListener.map.get(Config.ImgServer+imgUrl+MyImgLast));
			}
		}else{
			// An empty address is still given to the loader so this recycled view is rebound
			// instead of keeping the previous product's picture.
			ImageLoader.getInstance().displayImage("",holder.img,OptionsUtil.getOptions(),animateFirstListener);
		}
		// The listener is set again on every bind so it opens the product bound now, not one from
		// an earlier use of this view.
		holder.img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopProductExpandableListAdapter.this.context, ShopProductInfoActivity.class);
				intent.putExtra("productId", bean._id);
				intent.putExtra("shopId", shopId);
				// Only the image-less branch calls screenShot(), which only ShopProductX1Activity has
				// (the search screen shares this adapter). Both branches cast it to Activity.
				if(bean.imgUrls != null && bean.imgUrls.size() > 0){
					intent.putExtra("imgurls", true);
					ShopProductExpandableListAdapter.this.context.startActivity(intent);
					((Activity)ShopProductExpandableListAdapter.this.context).overridePendingTransition(R.anim.alpha_left_in_info, R.anim.alpha_left_out_info);
				}else{
					intent.putExtra("imgurls", false);
					ShopProductExpandableListAdapter.this.context.startActivity(intent);
					((Activity)ShopProductExpandableListAdapter.this.context).overridePendingTransition(R.anim.alpha_left_in_info, R.anim.alpha_left_out_info);
					if(ShopProductExpandableListAdapter.this.context instanceof ShopProductX1Activity)
						((ShopProductX1Activity)ShopProductExpandableListAdapter.this.context).screenShot();
				}
			}
		});
		// The task gets the index into the group's product list, childPosition*2, not the row
		// number.
		holder.add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Exactly 0 for both coordinates counts as no location; the user is asked to
				// locate again and no request is made.
				if(lat == 0 && lng == 0){
					MyToast.makeText(context, "没有坐标,请重新定位", Toast.LENGTH_LONG).show();
				}else{
					AddTask task = new AddTask(groupPosition,childPosition*2);
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});
		// The second slot is filled only if product 2n+1 exists: with 5 products, row 2 needs 6
		// and the slot is hidden.
		if(list.get(groupPosition).products.size() >= childPosition*2+2){
			holder.layout2.setVisibility(View.VISIBLE);
			final ShopProductBean bean2 = list.get(groupPosition).products.get(childPosition*2+1);
			holder.name2.setText(bean2.name);
			if(bean2.rate != 0.0){
				holder.price2.setText(MathUtil.getProductRatePrice(bean2.price,bean2.rate));
				holder.ratePrice2.setText(df.format(bean2.price));
				holder.ratePrice2.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.ratePrice2.setVisibility(View.VISIBLE);
			}else{
				holder.price2.setText(df.format(bean2.price));
				holder.ratePrice2.setVisibility(View.INVISIBLE);
			}
			if(bean2.imgUrls != null && bean2.imgUrls.size() > 0 && bean2.imgUrls.get(0) != null && bean2.imgUrls.get(0).length() > 0){
				String imgUrl = bean2.imgUrls.get(0);
				if (!animateFirstListener.map.containsKey(Config.ImgServer+imgUrl+MyImgLast)) {  
					ImageLoader.getInstance().displayImage(Config.ImgServer+imgUrl+MyImgLast, holder.img2,OptionsUtil.getOptions(), animateFirstListener);
				} else {
					ImageLoader.getInstance().cancelDisplayTask(holder.img2);
					holder.img2.setImageBitmap(animateFirstListener.map.get(Config.ImgServer+imgUrl+MyImgLast));
				}
			}else{
				ImageLoader.getInstance().displayImage("",holder.img2,OptionsUtil.getOptions(),animateFirstListener);
			}
			holder.img2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ShopProductExpandableListAdapter.this.context, ShopProductInfoActivity.class);
					intent.putExtra("productId", bean2._id);
					intent.putExtra("shopId", shopId);
					if(bean2.imgUrls != null && bean2.imgUrls.size() > 0){
						intent.putExtra("imgurls", true);
						ShopProductExpandableListAdapter.this.context.startActivity(intent);
						((Activity)ShopProductExpandableListAdapter.this.context).overridePendingTransition(R.anim.alpha_left_in_info, R.anim.alpha_left_out_info);
					}else{
						intent.putExtra("imgurls", false);
						ShopProductExpandableListAdapter.this.context.startActivity(intent);
						((Activity)ShopProductExpandableListAdapter.this.context).overridePendingTransition(R.anim.alpha_left_in_info, R.anim.alpha_left_out_info);
						if(ShopProductExpandableListAdapter.this.context instanceof ShopProductX1Activity)
							((ShopProductX1Activity)ShopProductExpandableListAdapter.this.context).screenShot();
					}
				}
			});
			holder.add2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The same location check as for the first product.
					if(lat == 0 && lng == 0){
						MyToast.makeText(context, "没有坐标,请重新定位", Toast.LENGTH_LONG).show();
					}else{
						AddTask task = new AddTask(groupPosition,childPosition*2+1);
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			});
		}else{
			// INVISIBLE rather than GONE keeps the empty slot's space in the row.
			holder.layout2.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable; taps are handled by the image and add buttons inside
		// them.
		return false;
	}
	
	/**
	 * Shows the loading dialog when created, fetches the product by id on a pool thread, and on
	 * the UI thread either opens the property dialog or writes the cart record; the dialog is
	 * closed on every outcome.
	 */
	class AddTask extends AsyncTask<Void,Void,InvokeResult<ShopAddBean>>{
		int groupPosition = 0,childPosition = 0;
		public AddTask(int groupPosition,int childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
			LoadDialog.getInstance().showDialog(context);
		}
		@Override
		protected InvokeResult<ShopAddBean> doInBackground(Void... params) {

			// The product id is looked up from the list when the task runs, using the indexes
			// given at creation.
			return HttpPara.HttpShopProductId(list.get(groupPosition).products.get(childPosition)._id);
		}
		@Override
		protected void onPostExecute(InvokeResult<ShopAddBean> result) {
			super.onPostExecute(result);
			// A null result means the request gave nothing back, and the msg0 string is shown.
			if(result == null){
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG).show();
			}else{
				// Only the exact string "SUCCESS" counts as success; any other value, null
				// included, shows the server error toast.
				if("SUCCESS".equals(result.result)){
					ShopProductBean pbean = list.get(groupPosition).products.get(childPosition);
					// The hosting context must implement ParameterDialogInterface, or this cast
					// throws; it is used to refresh after a direct add.
					ParameterDialogInterface activity = (ParameterDialogInterface)context;
					// products with selectable properties go through the parameter dialog
					if(result.data != null && result.data.mulitiProps != null && result.data.mulitiProps.size() > 0){
						ShopDetailBean bean = new ShopDetailBean();
						bean._id = pbean._id;
						bean.name = pbean.name;
						bean.imgUrls = pbean.imgUrls;
						bean.price = pbean.price;
						bean.rate = pbean.rate;
						bean.mulitiProps  = result.data.mulitiProps;
						bean.combProps = result.data.combProps;
						bean.status = result.data.status;
						
						// A cart record holding only shop and location is handed to the dialog;
						// quantity and parameter are left for the dialog to set.
						SqlCartBean cbean = new SqlCartBean();
						bean._id = pbean._id;
						bean._shopId = shopId;
						cbean.shopId = shopId;
						cbean.lat = lat;
						cbean.lng = lng;
						cbean.addr = addr;
						
						bean.cart = cbean;
						// The dialog is anchored at the bottom, and after show() its width is set
						// to the full display width.
						Dialog dialog = new ShopParameterDialog(context, R.style.dialog1,bean);
				        Window window = dialog.getWindow();  
				        window.setGravity(Gravity.BOTTOM);  
				        window.setWindowAnimations(R.style.animation);
				        dialog.show();
				        WindowManager windowManager = ((Activity)context).getWindowManager();  
				        Display display = windowManager.getDefaultDisplay();  
				        WindowManager.LayoutParams lp1 = dialog.getWindow().getAttributes();   
				        lp1.width = display.getWidth();  
				        dialog.getWindow().setAttributes(lp1);
					}else{
						// Without properties one unit is added with an empty parameter string, the
						// global Config.NUMBER counter goes up by one, and the host refreshes.
						CartManager manager = new CartManager(context);
						Config.NUMBER = Config.NUMBER.add(new BigDecimal(1));
						SqlCartBean bean = new SqlCartBean();
						bean._id = pbean._id;
						bean.shopId = shopId;
						bean.number = 1;
						bean.lat = lat;
						bean.lng = lng;
						bean.addr = addr;
						bean.parameter = "";
						manager.add(bean);
						activity.Refresh();
						MyToast.makeText(context, "已加入购物车!", Toast.LENGTH_LONG).show();
					}
				}else{
					MyToast.makeText(context, "服务器开小差！", Toast.LENGTH_LONG).show();
				}
			}
			// Runs after every branch, so the loading dialog opened in the constructor is always
			// closed.
			LoadDialog.getInstance().cancelDialog();
		}
	}
	class ViewGroupHolder{
		TextView rate;
		TextView classify;
		LinearLayout layout;
		public ViewGroupHolder(View view) {
			rate = (TextView) view.findViewById(R.id.group_rate);
			classify = (TextView) view.findViewById(R.id.group_classify);
			layout = (LinearLayout) view.findViewById(R.id.group_layout);
		}
	}
	/**
	 * Fields ending in 2 belong to the second product slot of the row.
	 */
	class ViewHolder{
		TextView name;
		TextView price;
		ImageView img;
		ImageView add;
		RelativeLayout layout;
		
		TextView name2;
		TextView price2;
		ImageView img2;
		ImageView add2;
		LinearLayout layout2;
		
		TextView ratePrice;
		TextView ratePrice2;
		ViewHolder(View view){
			name = (TextView) view.findViewById(R.id.child_name);
			price = (TextView) view.findViewById(R.id.child_price);
			img = (ImageView) view.findViewById(R.id.child_img);
			add = (ImageView) view.findViewById(R.id.child_add);
			layout = (RelativeLayout) view.findViewById(R.id.child_layout);
			
			name2 = (TextView) view.findViewById(R.id.child_name_two);
			price2 = (TextView) view.findViewById(R.id.child_price_two);
			img2 = (ImageView) view.findViewById(R.id.child_img_two);
			add2 = (ImageView) view.findViewById(R.id.child_add_two);
			layout2 = (LinearLayout) view.findViewById(R.id.child_layout_two);
			
			ratePrice =  (TextView) view.findViewById(R.id.child_rate);
			ratePrice2 =  (TextView) view.findViewById(R.id.child_rate_two);
		}
	}
	
	/**
	 * Counts products, not rows: groups of 3 and 4 products give 7.
	 */
	public int getCountSize(){
		int i = 0;
		for(ShopProductExpandableBean bean:list){
			i+=bean.products.size();
		}
		return i;
	}
	
	/**
	 * Screen width in pixels, set in the constructor.
	 */
	int width = 0;
    /**
     * Size suffix added to every image URL; the constructor appends a square size or replaces it
     * with Config.ImgLast5.
     */
    private String MyImgLast = "?imageMogr2/thumbnail/";
	/**
	 * Returns the id of the last product in the last group, or 0 when there are no groups or that
	 * group has null or empty products.
	 */
	public int getPid(){
		int pid = 0;
		if(list != null && list.size() > 0){
			List<ShopProductBean> plist = list.get(getGroupCount() - 1).products;
			if(plist != null && plist.size() > 0){
				pid = plist.get(plist.size() - 1)._id;
			}
		}
		return pid;
	}
}
