/*
 * Shows a shop's products as rows with an image, a name, a price (discounted when a rate is set)
 * and an add button. Images go through the Universal Image Loader. AnimateFirstDisplayListener
 * fades each URI in the first time and keeps its first bitmap, which getView reuses when a
 * position shows the same image again. Tapping a row opens ShopDetailActivity, and tapping add
 * records the row in addId and starts AddTask. AddTask fetches the product's option data, then
 * either opens ShopParameterDialog or writes one unit straight into the cart. Whether add shows,
 * and which key the detail screen gets, depend on the stored location and the Dev switch set
 * through SetDev.
 */
package com.solvetra.o2o.users.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.ShopAddBean;
import com.solvetra.o2o.users.bean.ShopDetailBean;
import com.solvetra.o2o.users.bean.ShopProductBean;
import com.solvetra.o2o.users.bean.SqlCartBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.database.CartManager;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.interfaces.ParameterDialogInterface;
import com.solvetra.o2o.users.ui.ShopDetailActivity;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.solvetra.o2o.users.uictrl.ShopParameterDialog;
import com.solvetra.o2o.users.util.HtmlUtil;
import com.solvetra.o2o.users.util.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ShopProductAdapter extends BaseAdapter{
	List<ShopProductBean> list=new ArrayList<ShopProductBean>();
	Context context;
	ViewHolder holder;
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	// position -> image url last requested for that row
	 Map<Integer, Object> map = new HashMap<Integer, Object>(); 
	/**
	 * Position of the row whose add button was tapped last; AddTask reads the product through it
	 * both in the background and when it finishes, rather than holding its own copy of the bean.
	 */
	private int addId=-1;
	/**
	 * Stays 0 until setShopId is called; it is passed to the detail screen and into every cart
	 * entry built here.
	 */
	private int shopId=0;
	/**
	 * Only the value "on" counts; with the default empty string the add button is hidden and
	 * detail screens get key 2.
	 */
	private String Dev="";
	public ShopProductAdapter(Context context){
		this.context=context;
	}
	public ShopProductAdapter(Context context,List<ShopProductBean> list){
		this.context=context;
		this.list=list;
	}
	public int getBottomId(){
		// Id of the last product, or 0 for an empty list; getCount() also covers a null list.
		return (getCount()>0)?(list.get(getCount()-1)._id):(0);
	}
	public void SetList(List<ShopProductBean> products){
		// The held list object is emptied first; a null products leaves that emptied list in
		// place, so getCount() returns 0.
		list.clear();
		if(products!=null)
		list=products;
		notifyDataSetChanged();
	}
	public void addList(List<ShopProductBean> products){
		if(products!=null)
		list.addAll(products);
		notifyDataSetChanged();
	}
	public void addBean(ShopProductBean bean){
		list.add(bean);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return (list!=null)?(list.size()):(0);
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
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.shop_product_adapter, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		ShopProductBean bean=new ShopProductBean();
		bean=list.get(position);
		// The bitmap cache is keyed by the full address (server prefix, path, suffix) while the
		// position map holds only the path, so both lookups must match before the cached bitmap is
		// used.
		if(bean!=null&&bean.imgUrls.size()>0){
			// reuse the cached bitmap if this row already loaded the same image
			if(bean.imgUrls.get(0).equals(map.get(position))&&animateFirstListener.map.get(Config.ImgServer+bean.imgUrls.get(0)+Config.ImgLast)!=null){
				// A load still pending for this recycled view is cancelled, so it can't land later.
				ImageLoader.getInstance().cancelDisplayTask(holder.img);
				holder.img.setImageBitmap(animateFirstListener.map.get(Config.ImgServer+bean.imgUrls.get(0)+Config.ImgLast));
			}else{				
				ImageLoader.getInstance()
						.displayImage(Config.ImgServer+bean.imgUrls.get(0)+Config.ImgLast, holder.img,OptionsUtil.getOptions(), animateFirstListener);
				map.put(position, bean.imgUrls.get(0));
			}
		}else{
			// A row with no image URLs still gets a load request, with an empty URI, so the loader
			// and not the previous row decides what the recycled view shows.
			ImageLoader.getInstance()
			.displayImage("", holder.img, OptionsUtil.getOptions(), animateFirstListener);
		}
		holder.name.setText(bean.name);
		String str = "";
		// The pattern keeps at most two decimals and drops trailing zeros: 40.00 prints as 40 and
		// 42.50 as 42.5.
		DecimalFormat df2 = new DecimalFormat("#####0.##");
		// Values become BigDecimal through their strings, so the product avoids double arithmetic;
		// dividing by 10 always terminates, so divide() needs no scale. Example: price 50 and rate
		// 8.5 give 50 × 0.85 = 42.5, shown in red as ¥ 42.5 beside a grey struck-through ¥ 50.
		if (bean.rate > 0d) {
			// rate is a discount in tenths: show discounted price and struck-through original
			str += "<font color=\"#FF0000\">" + "¥ "
					+ df2.format((new BigDecimal("" + bean.price)).multiply(new BigDecimal("" + bean.rate).divide(new BigDecimal(10)))) + "  "
					+ "</font><font color=\"#999999\">"
					+ "<s>"
					+ "¥ "+df2.format(new BigDecimal("" + bean.price))
					+"</s></font>";
		} else {
			str += "<font color=\"#FF0000\">" + "¥ "
					+ df2.format(new BigDecimal("" + bean.price)) + "</font>";
		}
		holder.price.setText(Html.fromHtml(str, null, new HtmlUtil()));
		holder.layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, ShopDetailActivity.class);
				intent.putExtra("detail",list.get(position)._id);
				// With no stored location (both coordinates 0) or Dev not "on", the detail screen
				// gets key 2, otherwise key 1; the same test hides the add button below.
				if ((Config.LAT==0&&Config.LNG==0)||(!"on".equals(Dev))) {
					intent.putExtra("key",2);
					
				}else {
					intent.putExtra("key",1);
				}
				intent.putExtra("shopId", shopId);
				context.startActivity(intent);
			}
		});
		holder.add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addId=position;
				LoadDialog.getInstance().showDialog(context);
				new AddTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		if ((Config.LAT==0&&Config.LNG==0)||(!"on".equals(Dev))) {
			holder.add.setVisibility(View.GONE);
			
		}else {
			holder.add.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView name,price;
		AsyncImageView img;
		Button add;
		LinearLayout layout;
		 ViewHolder(View convertView){
			 img=(AsyncImageView) convertView.findViewById(R.id.product_img);
			 name=(TextView) convertView.findViewById(R.id.product_name);
			 price=(TextView) convertView.findViewById(R.id.product_price);
			 add=(Button) convertView.findViewById(R.id.product_add);
			 layout=(LinearLayout) convertView.findViewById(R.id.product_layout);
		}
	}
	
	public void setShopId(int shopId){
		this.shopId=shopId;
	}
	/**
	 * Fetches the tapped product's option data by its id and, on the main thread, sends it either
	 * to the option dialog or straight to the cart.
	 */
	class AddTask extends AsyncTask<Void, Void, InvokeResult<ShopAddBean>>{

		@Override
		protected InvokeResult<ShopAddBean> doInBackground(Void... params) {
			return HttpPara.HttpShopProductId(list.get(addId)._id);
		}

		@Override
		protected void onPostExecute(InvokeResult<ShopAddBean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// The loading dialog is closed before branching, so a null result only leaves the msg0
			// toast.
			if (result==null) {
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG).show();
			}else if ("SUCCESS".equals(result.result)) {
				// products with options need the parameter dialog; others go straight to the cart
				if(result.data!=null&&result.data.mulitiProps!=null&&result.data.mulitiProps.size()>0){
					// The dialog gets a detail bean built from the list row plus the server's
					// option data, with a cart entry carrying the shop id and the location from
					// Config.
					ShopDetailBean bean=new ShopDetailBean();
					bean._id=list.get(addId)._id;
					bean.name=list.get(addId).name;
					bean.imgUrls=list.get(addId).imgUrls;
					bean.price=list.get(addId).price;
					bean.rate=list.get(addId).rate;
					bean.mulitiProps=result.data.mulitiProps;
					bean.combProps=result.data.combProps;
					bean.status=result.data.status;
					bean._shopId=shopId;
					bean.cart=new SqlCartBean();
					bean.cart.shopId=shopId;
					bean.cart.lat=Config.LAT;
					bean.cart.lng=Config.LNG;
					bean.cart.addr=Config.ADDR;
					Dialog dialog=new ShopParameterDialog(context, R.style.dialog1,bean);
					Window window=dialog.getWindow();
			        window.setGravity(Gravity.BOTTOM);
			        window.setWindowAnimations(R.style.animation);
			        dialog.show();
			        // The width is set after show() from the default display, so the context must
			        // be an Activity; a plain Context throws ClassCastException here.
			        WindowManager windowManager=((Activity) context).getWindowManager();
			        Display display=windowManager.getDefaultDisplay();
			        LayoutParams lp=dialog.getWindow().getAttributes();
			        lp.width=display.getWidth();
			        System.out.println(lp.width);
			        dialog.getWindow().setAttributes(lp);
				}else{
					CartManager manager=new CartManager(context);
					// Config.NUMBER is raised by one before Refresh() runs, and the cart row (one
					// unit, empty parameter) is written only afterwards by manager.add; a context
					// that isn't a ParameterDialogInterface gets no refresh.
					Config.NUMBER=Config.NUMBER.add(new BigDecimal(1));
					SqlCartBean bean = new SqlCartBean();
					if (context instanceof ParameterDialogInterface) {
						ParameterDialogInterface activity=(ParameterDialogInterface) context;
						activity.Refresh();
					}
					bean._id = list.get(addId)._id;
					bean.distance=""+Config.DISTANCE;
					bean.loc=Config.ADDRID;
					bean.shopId=shopId;
					bean.number=1;
					bean.lat=Config.LAT;
					bean.lng=Config.LNG;
					bean.addr=Config.ADDR;
					bean.parameter="";
					manager.add(bean);
				}
			}else {
				MyToast.makeText(context, "服务器开小差！", Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
	class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		public Map<String, Bitmap> map = new HashMap<String, Bitmap>(); 
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Fade-in runs once per URI across the whole list, so a row scrolled back into
				// view appears without the 500 ms animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
				// The first bitmap per URI is kept; later loads of the same address do not replace
				// it, and no entry is removed here.
				if (!map.containsKey(imageUri)) {
					map.put(imageUri, loadedImage);
				}
			}
		}
	}
	
	public void SetDev(String dev){
		// A null or empty value is ignored, leaving the previous setting.
		if (dev!=null&&dev.length()>0) {
			Dev=dev;
		}
	}
}
