/*
 * Lists shops with a round logo, the name, a distance label, and a dimmed overlay plus a rest icon
 * for shops whose traStatus is not "on", and opens a shop's product screen when it is tapped. The
 * list can be replaced with SetList or extended with addList and addBean, and each of these
 * notifies the view; getBottomId gives the last shop's id. Logos go through ImageLoader with the
 * inner listener, whose bitmap map lets getView set an already loaded logo directly when a
 * position shows the same path again.
 */
package com.solvetra.o2o.users.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.ShopBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.ui.ShopProductActivity;
import com.solvetra.o2o.users.util.OptionsUtil;
import com.solvetra.o2o.users.util.RecentBitmaps;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ShopAdapter extends BaseAdapter{
	Context context;
	DisplayImageOptions options;
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	List<ShopBean> list=new ArrayList<ShopBean>();
	ViewHolder holder;
	/**
	 * Keyed by list position, so after the list changes an entry may name another shop's path; the
	 * equality check in getView then only causes a reload.
	 */
	private Map<Integer, Object> map=new HashMap<Integer, Object>();
	public ShopAdapter(Context context){
		this.context=context;
	}

	/**
	 * Returns the _id of the last shop, or 0 when the list is empty.
	 */
	public int getBottomId(){
		return getCount()>0?list.get(getCount()-1)._id:0;
	}

	/**
	 * Null or empty input leaves the cleared list in place rather than null, so addList and
	 * addBean can still append to it. Passing the held list again keeps its shops.
	 */
	public void SetList(List<ShopBean> shoplist){
		if(list!=shoplist)
			list.clear();
		if(shoplist!=null&&shoplist.size()>0){
			list=shoplist;
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends to the held list, which after SetList may be the caller's own list object, so the
	 * caller sees the added shops too.
	 */
	public void addList(List<ShopBean> list){
		if(list!=null&&list.size()>0){
			this.list.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void addBean(ShopBean bean){
		list.add(bean);
		notifyDataSetChanged();
	}

	public List<ShopBean> getList(){
		return list;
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
			convertView=LayoutInflater.from(context).inflate(R.layout.shop_adapter, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		ShopBean bean =new ShopBean();
		bean=list.get(position);
		if (bean.imgUrl!=null&&bean.imgUrl.length()>0) {
			// map remembers the image path last requested for each position; when the same path
			// comes back and the listener holds its bitmap, that bitmap is set directly.
			if (!bean.imgUrl.equals(map.get(position))
					|| !animateFirstListener.map.containsKey(Config.ImgServer+bean.imgUrl+Config.ImgLast)) {
				ImageLoader.getInstance().displayImage(Config.ImgServer+bean.imgUrl+Config.ImgLast,
						holder.img,OptionsUtil.getOptionsShopOval(), animateFirstListener);
				map.put(position, bean.imgUrl);
			}else{
				// A load still pending on this recycled view would later show another shop's logo.
				ImageLoader.getInstance().cancelDisplayTask(holder.img);
				holder.img.setImageBitmap(animateFirstListener.map.get(Config.ImgServer+bean.imgUrl+Config.ImgLast));
			}
		}else{
			ImageLoader.getInstance().displayImage("",
					holder.img,OptionsUtil.getOptionsShopOval(), animateFirstListener);
		}
		// The src is the drawable's resource id written as decimal text; imageGetter below turns
		// it back into an id with Integer.parseInt.
		String tra="<img src=\""+R.drawable.icon_shop_rest+"\"/>";
		if ("on".equals(bean.traStatus)) {
			holder.black.setVisibility(View.GONE);
		}else{
			holder.black.setVisibility(View.VISIBLE);
		}

		//计算距离
		DecimalFormat df = new DecimalFormat("#####0.#");
		String str="";
		// dis is shown in metres below 1 and with the unit 公里 from 1 up, and 0 leaves the label
		// empty. For example, 0.08 gives 80, which is under 100, so 100米以内; 0.4567 gives 456.7,
		// printed as 457米; 1.2 gives 1.2公里.
		if (bean.dis!=0) {
			if (bean.dis<1) {//小于1公里的情况下转换为M
				// US symbols keep '.' as the decimal separator, so new Double can parse the text
				// whatever the default locale is.
				String boo=new DecimalFormat("#####0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(new BigDecimal(bean.dis*1000)).toString();
				if (new Double(boo)<100) {
					str="100米以内";

				}else{
					str=new DecimalFormat("0").format(new BigDecimal(bean.dis*1000)).toString()+"米";

				}

			}else{
				str=new DecimalFormat("#0.##").format(new BigDecimal(bean.dis)).toString()+"公里";
			}
		}

		holder.distance.setText(str);
		// The trailing space separates the name from the rest icon appended below. The text is set
		// again on every bind, so a recycled row does not keep an old icon.
		holder.name.setText(Html.fromHtml(bean.name+" "));
		Html.ImageGetter imageGetter = new Html.ImageGetter() {

			@Override

			public Drawable getDrawable(String source) {
				int id=Integer.parseInt(source);
				Drawable d = context.getResources().getDrawable(id);//取Drawable
				// The bounds are 10 pixels wider and taller than the drawable's natural size.
				d.setBounds(0, 0, d.getIntrinsicWidth()+10, d.getIntrinsicHeight()+10);//设置图片宽 高
				return d;

			}
		};
		//拼接字符串信息
		
		holder.name.append(Html.fromHtml(("on".equals(bean.traStatus)?"":tra), imageGetter, null));

		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Intent intent = new Intent (context,ShopProductActivity.class);
			    // The shop is read from the list by position at click time, so the extras follow
			    // whatever the list holds at that position then.
			    intent.putExtra("product", list.get(position)._id);
				intent.putExtra("productname", list.get(position).name);
				intent.putExtra("productdis", list.get(position).dis);
			    context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's views and is kept as the view's tag, so recycled rows reuse it.
	 */
	class ViewHolder {
		LinearLayout black;
		FrameLayout layout;
		AsyncImageView img;
		TextView name,distance,starting;

		ViewHolder(View view){
			img = (AsyncImageView) view.findViewById(R.id.shop_img);
			name = (TextView) view.findViewById(R.id.shop_name);
			distance = (TextView) view.findViewById(R.id.shop_distance);
			starting = (TextView) view.findViewById(R.id.shop_starting);
			layout = (FrameLayout) view.findViewById(R.id.shop_layout);
			black = (LinearLayout) view.findViewById(R.id.shop_black);
		}
	}

	/**
	 * Fades each URI in only on its first display and keeps the first bitmap loaded for each URI,
	 * for the 20 URIs used last; getView loads an older one again.
	 */
	class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		public Map<String,Bitmap> map = new RecentBitmaps();  //缓存图片

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A failed or empty load passes null here and is neither animated nor cached.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);//判断图片是否被显示过
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);//淡入时间为500毫秒
					displayedImages.add(imageUri);//保存显示过的图片url到队列中 表示已经显示过
				}
				if (!map.containsKey(imageUri)) {
					map.put(imageUri, loadedImage);
				}
			}
		}
	}
}
