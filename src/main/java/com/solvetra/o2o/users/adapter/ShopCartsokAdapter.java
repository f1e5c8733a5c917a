/*
 * Lists the products of one shop cart with an image, the name, price text and a property line, and
 * opens a product's detail screen when it is tapped. The two-argument constructor and SetList take
 * the cart's products list itself as the adapter's list. The cart kept by the constructor supplies
 * the shopId sent on each click. Prices are built as HTML and rendered with Html.fromHtml, with
 * HtmlUtil as the tag handler.
 */
package com.solvetra.o2o.users.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.ShopCartBean;
import com.solvetra.o2o.users.bean.ShopCartProBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.ui.ShopDetailActivity;
import com.solvetra.o2o.users.util.AnimateFirstDisplayListener;
import com.solvetra.o2o.users.util.HtmlUtil;
import com.solvetra.o2o.users.util.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShopCartsokAdapter extends BaseAdapter{
	Context context;
	List<ShopCartProBean> list=new ArrayList<ShopCartProBean>();
	ViewHolder holder;
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	ShopCartBean beanCart;
	public ShopCartsokAdapter(Context context){
		this.context=context;
	}

	public ShopCartsokAdapter (Context context,ShopCartBean cart){
		this.context=context;
		// cart.products is adopted without a copy; a null products list makes getCount report 0.
		this.list=cart.products;
		beanCart=cart;
	}

	public void SetList(ShopCartBean cart){
		// The held list is cleared before cart.products is adopted, so a products list passed in
		// earlier is emptied as well.
		this.list.clear(); 
		this.list = cart.products;
		notifyDataSetChanged();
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
			convertView=LayoutInflater.from(context).inflate(R.layout.shop_cartsok_adapter, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Prints at most two decimals and drops trailing zeros: 16.0 shows as 16.
		DecimalFormat df = new DecimalFormat("#####0.##"); 
		ShopCartProBean bean=new ShopCartProBean();
		bean=list.get(position);
		// Every bind asks ImageLoader again, and no bitmap map is checked here. An empty path
		// still goes through ImageLoader, so the recycled view's old image is replaced according
		// to the shared options.
		if (bean.imgUrl!=null&&bean.imgUrl.length()>0) {
			ImageLoader.getInstance().displayImage(Config.ImgServer+bean.imgUrl+Config.ImgLast,
					holder.img, OptionsUtil.getOptions(), animateFirstListener);
		}else{
			ImageLoader.getInstance().displayImage("",
					holder.img, OptionsUtil.getOptions(), animateFirstListener);

		}
		holder.name.setText(bean.name);

		String price="";
		// The base price is the first comProps entry's price when there is one, otherwise
		// bean.price. With a rate above 0, the shown price is the base times rate/10, followed by
		// the base struck through: base 20 and rate 8 give ¥ 16 above a struck ¥ 20, then ×number.
		// Without a rate, only the base and the quantity are shown.
		if(bean.rate>0){//折扣
			price+="<font color=\"#F36334\">¥ "+(df.format((new BigDecimal(((bean.comProps!=null&&bean.comProps.size()>0)?bean.comProps.get(0).price:bean.price)+"")).multiply(new BigDecimal(bean.rate+"").divide(new BigDecimal(10)))))+"</font><font color=\"#999999\"><br><s>¥ "+ (df.format((bean.comProps!=null&&bean.comProps.size()>0)?new BigDecimal(bean.comProps.get(0).price):new BigDecimal(bean.price)))+"</s><br>×"+bean.number+"</font>";
		}else{//无折扣
			price+="<font color=\"#F36334\">¥ "+((bean.comProps!=null&&bean.comProps.size()>0)?(df.format(new BigDecimal(bean.comProps.get(0).price))):(df.format(new BigDecimal(bean.price))))+"</font><font color=\"#999999\"><br>×"+bean.number+"</font><br>";
		}
		String color="";
        // Only the first comProps entry's properties are listed, each as prop:value followed by a
        // semicolon, such as color:red;size:L; and with no properties the line is hidden.
        if (bean.comProps!=null&&bean.comProps.size()>0&&bean.comProps.get(0).props!=null&&bean.comProps.get(0).props.size()>0) {
			for (int i = 0; i < bean.comProps.get(0).props.size(); i++) {
				color+=bean.comProps.get(0).props.get(i).prop+":"+bean.comProps.get(0).props.get(i).value+";";
			}
			holder.color.setText(color);
			holder.color.setVisibility(View.VISIBLE);
		}else{
			holder.color.setVisibility(View.GONE);
		}
		holder.price.setText(Html.fromHtml(price,null,   new HtmlUtil()));

		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent (context,ShopDetailActivity.class);
				// The product is read from the list at click time; shopId needs the cart given to
				// the two-argument constructor.
				intent.putExtra("detail", list.get(position)._id);
				intent.putExtra("key", 2);
				intent.putExtra("shopId", beanCart.shopId);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's views and is kept as the view's tag, so recycled rows reuse it.
	 */
	class ViewHolder{
		LinearLayout layout;
		AsyncImageView img;
		TextView name,price,color;

		ViewHolder(View view){
			img = (AsyncImageView) view.findViewById(R.id.cartsok_img);
			name = (TextView) view.findViewById(R.id.cartsok_name);
			price = (TextView) view.findViewById(R.id.cartsok_price);
			color = (TextView) view.findViewById(R.id.cartsok_type);
			layout = (LinearLayout) view.findViewById(R.id.cartok_layout);
		}
	}
}
