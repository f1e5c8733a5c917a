/*
 * Binds each product of a tracked order to a row with its title, a property summary, price and
 * quantity, and opens the product's detail screen when the row is tapped. Until SetList is called
 * the list is null and getCount reports 0; SetList turns a null list into an empty one. setShopId
 * supplies the shop id that each click forwards. Product images come from ImageLoader, unless the
 * shared AnimateFirstDisplayListener already holds an entry for the full URI, in which case that
 * bitmap is set directly.
 */
package com.solvetra.o2o.users.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.OrderTrackProductX1Bean;
import com.solvetra.o2o.users.bean.ShopPropsBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.ui.OrderTrackNewActivity;
import com.solvetra.o2o.users.ui.ShopProductInfoActivity;
import com.solvetra.o2o.users.util.AnimateFirstDisplayListener;
import com.solvetra.o2o.users.util.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderTrackProductAdapter extends BaseAdapter implements Serializable{
	private Context context;
	private List<OrderTrackProductX1Bean> list;
	/**
	 * Holds only the holder of the row bound last; getView reassigns it on every call, so it is
	 * not per-row state.
	 */
	private ViewHolder holder;
	private int shopId;

	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();//预览图片监听类
	private Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * Prints at most two decimals and drops trailing zeros: 12.50 shows as 12.5 and 3.0 as 3.
	 */
	DecimalFormat df = new DecimalFormat("#####0.##");

	public OrderTrackProductAdapter (Context context){
		this.context = context;
	}

	public void SetList(List<OrderTrackProductX1Bean> list){
		this.list=list==null?new ArrayList<OrderTrackProductX1Bean>():list;
	}

	@Override
	public int getCount() {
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
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.order_track_product_adapter, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		final OrderTrackProductX1Bean bean=list.get(position);
		holder.name.setText(bean.name);//商品标题
		String parameterStr="";
		// Properties are joined as prop:value pairs separated by semicolons, with no trailing one:
		// props color:red and size:L give color:red;size:L. A product with no properties gets an
		// empty string, which also clears text left behind by a recycled row.
		if(bean.combProp!=null && bean.combProp.props!=null && bean.combProp.props.size()>0){
			if(!map.containsKey(bean._id)){
				for (ShopPropsBean prop : bean.combProp.props) {
					if(parameterStr.length()>0){
						parameterStr=parameterStr + ";" + prop.prop+":"+prop.value;
					}else{
						parameterStr=parameterStr+prop.prop+":"+prop.value;
					}
				}
            }else{
            	parameterStr=(String) map.get(position);
            }
		}
		holder.parameter.setText(parameterStr);//商品属性字符串
		holder.price.setText("￥"+df.format(bean.price));//商品价格
		holder.number.setText("X"+bean.num);//购买数量
		String img=bean.imgUrl;
		if (img!=null && img.length()>0) {
				// The lookup key is the same full URI, Config.ImgServer plus the path plus
				// Config.ImgLast, that the loader is asked for.
				if (!animateFirstListener.map.containsKey(Config.ImgServer+img+Config.ImgLast)) {
					ImageLoader.getInstance().displayImage(Config.ImgServer+img+Config.ImgLast,
							holder.img, OptionsUtil.getOptions(), animateFirstListener);
				}else{
					// A load still pending for this recycled view is cancelled, so it can't land
					// later.
					ImageLoader.getInstance().cancelDisplayTask(holder.img);
					holder.img.setImageBitmap(animateFirstListener.map.get(Config.ImgServer+img+Config.ImgLast));
				}
		}else{
			// An empty URI still goes through ImageLoader, so a recycled row does not keep the
			// previous product's picture; what shows instead is set by the shared options.
			ImageLoader.getInstance().displayImage("",
					holder.img, OptionsUtil.getOptions(), animateFirstListener);
		}

		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The intent carries the product id, the shop id set through setShopId (0 if it
				// was never set), and imgurls, which tells whether the product has an image path.
				Intent intent = new Intent (context,ShopProductInfoActivity.class);
				intent.putExtra("productId", bean._id);
				intent.putExtra("shopId", shopId);
				if(bean.imgUrl!=null && bean.imgUrl.length()>0){
					intent.putExtra("imgurls", true);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.alpha_left_in_info, R.anim.alpha_left_out_info);
				}else{
					// Only on this branch must the context also be an OrderTrackNewActivity,
					// because screenShot is called on it after the transition; with an image path,
					// any Activity works.
					intent.putExtra("imgurls", false);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.alpha_left_in_info, R.anim.alpha_left_out_info);
					((OrderTrackNewActivity)context).screenShot();
				}
			}
		});
		return convertView;
	}


	public void setShopId(int _id) {
		shopId=_id;
	}


	 /**
	  * Looks up the row's child views once per inflated view and is stored as the view's tag, so
	  * recycled rows skip findViewById.
	  */
	 class ViewHolder{
		LinearLayout layout;
		ImageView img;
		TextView name,parameter,price,number;

		ViewHolder(View view){
			img = (ImageView) view.findViewById(R.id.track_img);
			name = (TextView) view.findViewById(R.id.track_name);
			parameter = (TextView) view.findViewById(R.id.track_parameter);
			price = (TextView) view.findViewById(R.id.track_price);
			number = (TextView) view.findViewById(R.id.track_number);
			layout = (LinearLayout) view.findViewById(R.id.track_layout);
		}
	}

}
