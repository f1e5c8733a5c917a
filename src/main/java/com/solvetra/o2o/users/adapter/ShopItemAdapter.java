/*
 * Feeds a list view of shops, one row per shop with its image, name, distance, base price, open or
 * closed overlay, discount tags and full-reduction text. SetList and addList sort each shop's
 * activities and prebuild its discount tag views into viewMap, keyed by list position. getView
 * later attaches those views and reuses cached text and bitmaps. The two are tied only by
 * position, so viewMap must be rebuilt whenever positions change. Tapping a row opens the shop's
 * product screen with the fragment's address and coordinates.
 */
package com.solvetra.o2o.users.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.solvetra.o2o.users.bean.ShopActivitiesBean;
import com.solvetra.o2o.users.bean.ShopBean;
import com.solvetra.o2o.users.bean.ShopRuleBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.fragment.ShopItemFragment;
import com.solvetra.o2o.users.ui.ShopProductX1Activity;
import com.solvetra.o2o.users.uictrl.FlowLayout;
import com.solvetra.o2o.users.util.MathUtil;
import com.solvetra.o2o.users.util.OptionsUtil;
import com.solvetra.o2o.users.util.RecentBitmaps;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ShopItemAdapter extends BaseAdapter{

	Context context;
	/**
	 * Starts empty so getCount works before any list is set; the list constructor may replace it
	 * with null, which getCount reports as 0.
	 */
	List<ShopBean> list = new ArrayList<ShopBean>();
	/**
	 * Shared by all rows and reassigned on every getView; only the row being bound reads it.
	 */
	ViewHolder holder;
	DisplayImageOptions options;
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Last image URL requested for each position; when it matches again and animateFirstListener
	 * still holds its bitmap, that bitmap is set directly instead of loading again.
	 */
	private Map<Integer,Object> map = new HashMap<Integer, Object>();
	/**
	 * Caches each shop's built activity strings under its id plus "man" or "rule". Entries are
	 * keyed by id, not position, and SetList does not clear them, so the strings are built once
	 * per id.
	 */
	private Map<String,String> activitiesMap = new HashMap<String, String>();
	// prebuilt discount tag views, keyed by list position
	private Map<Integer,View> viewMap = new HashMap<Integer, View>();
	private ShopItemFragment fragment;

	/**
	 * The fragment supplies the address and coordinates put into the click intent.
	 */
	public ShopItemAdapter(Context context,ShopItemFragment fragment) {
		this.context = context;
		this.fragment = fragment;
	}
	/**
	 * Leaves fragment unset; the row click reads it.
	 */
	public ShopItemAdapter(Context context,List<ShopBean> list) {
		this.context = context;
		this.list = list;
	}
	
	/**
	 * Returns the id of the last shop, or 0 when the list is empty.
	 */
	public int getBottomId(){
		return getCount()>0?list.get(getCount()-1)._id:0;
	}

	/**
	 * viewMap is cleared first because its keys are positions in the old list. A null list becomes
	 * empty. Sorting changes each bean's activity and rule lists in place.
	 */
	public void SetList(List<ShopBean> list){
		viewMap.clear();
		if(list == null){
			list = new ArrayList<ShopBean>();
		}
		for(int i=0; i<list.size(); i++){
			ShopBean bean = list.get(i);
			if(bean==null) continue;
			if(bean.activities!=null && bean.activities.size() > 0){
				View FlowView = null;
				FlowLayout flow = null;
				// boo makes the first type-1 activity create one container per shop; later ones
				// only add tags to it.
				boolean boo = true;
				Collections.sort(bean.activities,new ActivitiesValues());
				for(ShopActivitiesBean shopBean : bean.activities){
					if(shopBean._activityTypeId == 1){
						if(boo){
							FlowView = (FlowLayout) LayoutInflater.from(context).inflate(R.layout.flowlayout, null);
							flow = (FlowLayout) FlowView.findViewById(R.id.flowlayout);
							boo = false;
						}
						View view = LayoutInflater.from(context).inflate(R.layout.shop_item_rate_layout, null);
						TextView shop_item_rate_num = (TextView) view.findViewById(R.id.rate_num);
						TextView rate_name = (TextView) view.findViewById(R.id.rate_name);
						
						// A rebate of 8.5 gives the label "8.5折".
						shop_item_rate_num.setText(shopBean.rebate+"折");
						rate_name.setText(shopBean.name);
						flow.addView(view);
					}else if(shopBean._activityTypeId == 2){
						if(shopBean.rule != null && shopBean.rule.size() > 0){
							// Sorted by ascending threshold, so getView lists the rules from
							// smallest to largest.
							Collections.sort(shopBean.rule,new ShopRuleValues());
						}
					}
				}
				// A shop with no type-1 activity gets no entry, and its row's tag area stays
				// empty.
				if(FlowView != null && flow != null){
					viewMap.put(i, FlowView);
				}
			}
		}
		// Assigned after the loop so the viewMap keys match this list's positions.
		this.list = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Only appended positions get tag views, starting at the old count. With 20 shops and 10
	 * added, positions 20 to 29 are built and earlier entries stay valid. The list is refreshed
	 * even when nothing is added.
	 */
	public void addList(List<ShopBean> list){
		if(list != null && list.size() > 0){
			int count = getCount();
			this.list.addAll(list);
			for(int i = count; i<this.list.size(); i++){
				ShopBean bean = this.list.get(i);
				if(bean==null) continue;
				if(bean.activities!=null && bean.activities.size() > 0){
					View FlowView = null;
					FlowLayout flow = null;
					boolean boo = true;
					Collections.sort(bean.activities,new ActivitiesValues());
					for(ShopActivitiesBean shopBean : bean.activities){
						if(shopBean._activityTypeId == 1){
							if(boo){
								FlowView = (FlowLayout) LayoutInflater.from(context).inflate(R.layout.flowlayout, null);
								flow = (FlowLayout) FlowView.findViewById(R.id.flowlayout);
								boo = false;
							}
							View view = LayoutInflater.from(context).inflate(R.layout.shop_item_rate_layout, null);
							TextView shop_item_rate_num = (TextView) view.findViewById(R.id.rate_num);
							TextView rate_name = (TextView) view.findViewById(R.id.rate_name);
							
							shop_item_rate_num.setText(shopBean.rebate+"折");
							rate_name.setText(shopBean.name);
							flow.addView(view);
						}else if(shopBean._activityTypeId == 2){
							if(shopBean.rule != null && shopBean.rule.size() > 0){
								Collections.sort(shopBean.rule,new ShopRuleValues());
							}
						}
					}
					if(FlowView != null && flow != null){
						viewMap.put(i, FlowView);
					}
				}
			}
		}
		this.notifyDataSetChanged();
	}
	/**
	 * No tag view is built here, so this shop's row shows no discount tags. The rate and rule text
	 * still comes from its activities.
	 */
	public void addBean(ShopBean bean){
		list.add(bean);
		this.notifyDataSetChanged();
	}
	
	public List<ShopBean> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position doubles as the id.
		return pos;
	}

	/**
	 * Shows up to two decimals and drops trailing zeros: 15.0 gives "15", 12.5 gives "12.5", 3.456
	 * gives "3.46".
	 */
	DecimalFormat df= new DecimalFormat("#####0.##");
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.shop_adapter, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		ShopBean bean = new ShopBean();
		bean = list.get(position);
		if(bean.imgUrl!=null && bean.imgUrl.length()>0){
			// Loads when this position's URL changed or the listener holds no bitmap for the full
			// URL (not loaded yet, failed or dropped). Otherwise it reuses the kept bitmap.
			if(!bean.imgUrl.equals(map.get(position)) || !animateFirstListener.map.containsKey(Config.ImgServer+bean.imgUrl+Config.ImgLast)){
				ImageLoader.getInstance().displayImage(Config.ImgServer+bean.imgUrl+Config.ImgLast, holder.img, OptionsUtil.getOptionsShopOval(), animateFirstListener);
				map.put(position, bean.imgUrl);
			}else{
				// A load still pending on this recycled view would later show another shop's image.
				ImageLoader.getInstance().cancelDisplayTask(holder.img);
				holder.img.setImageBitmap(animateFirstListener.map.get(Config.ImgServer+bean.imgUrl+Config.ImgLast));
			}
		}else{
			// An empty URI still goes through the loader, so a recycled row does not keep another
			// shop's image.
			ImageLoader.getInstance().displayImage("", holder.img, OptionsUtil.getOptionsShopOval(), animateFirstListener);
		}
		
		// Only "on" hides the overlay; any other value, null included, shows it.
		if("on".equals(bean.traStatus)){
			holder.black.setVisibility(View.GONE);
		}else{
			holder.black.setVisibility(View.VISIBLE);
		}
		holder.distance.setText(MathUtil.getShopDistance(bean.dis));
		holder.starting.setText(df.format(bean.basePrice)+"元");
		holder.name.setText(bean.name);
		String rate = "";
		String man = "";
		// With rules (20, 5) and (50, 15), man becomes "满20减5, 满50减15". A type-1 activity with
		// rebate 8 named A adds "[8折]A " to rate. rate is never displayed; it only decides whether
		// rateLayout shows. The tags themselves come from viewMap.
		if(bean.activities != null && bean.activities.size() > 0){
			if(!activitiesMap.containsKey(bean._id+"man")){
				for(ShopActivitiesBean shopBean : bean.activities){
					if(shopBean._activityTypeId ==1){
						rate = rate+"["+shopBean.rebate+"折"+"]"+shopBean.name+" ";
					}else if(shopBean._activityTypeId ==2 && shopBean.rule != null){
						for(ShopRuleBean ruleBean : shopBean.rule){
							man = man+ (man.length() > 0 ?", ":"") +"满"+ruleBean.man+"减"+ruleBean.song;
						}
					}
				}
				activitiesMap.put(bean._id+"man", man);
				activitiesMap.put(bean._id+"rule", rate);
			}else{
				rate = activitiesMap.get(bean._id+"rule");
				man = activitiesMap.get(bean._id+"man");
			}
		}
		// A shop with no activities keeps both strings empty, so both sections are hidden.
		if(man.length() < 1){
			holder.manLayout.setVisibility(View.GONE);
		}else{
			holder.manLayout.setVisibility(View.VISIBLE);
		}
		if(rate.length() < 1){
			holder.rateLayout.setVisibility(View.GONE);
		}else{
			holder.rateLayout.setVisibility(View.VISIBLE);
		}
		holder.man.setText(man);

		// A recycled row may still hold another position's tag view, so it is cleared before this
		// position's view is attached. That view is first taken off a row that showed this
		// position before.
		holder.flow.removeAllViews();
		if(viewMap.containsKey(position)){
			View tagView = viewMap.get(position);
			if(tagView != null){
				// A view can have only one parent, so it is detached before being added here.
				if(tagView.getParent() != null){
					((ViewGroup) tagView.getParent()).removeView(tagView);
				}
				holder.flow.addView(tagView);
			}
		}
		
		// Replaced on every bind. It reads the list by position when the row is clicked, not when
		// it is bound.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ShopProductX1Activity.class);
				intent.putExtra("product", list.get(position)._id);
				intent.putExtra("productname", list.get(position).name);
				intent.putExtra("productdis",list.get(position).dis);
				intent.putExtra("addr", fragment.getAddr());
				intent.putExtra("lat", fragment.getLat());
				intent.putExtra("lng", fragment.getLng());
				context.startActivity(intent);
			}
		});
		
		return view;
	}
	
	/**
	 * Orders rules by ascending threshold; equal thresholds compare as 0.
	 */
	public final class ShopRuleValues implements Comparator<ShopRuleBean> {

        @Override
        public int compare(ShopRuleBean lhs, ShopRuleBean rhs) {
        	 int result = 0;
        	 if(rhs.man<lhs.man){
                 result = 1;
             }
        	 if(rhs.man>lhs.man){
                 result = -1;
             }
             return result;
        }
    }
	
	/**
	 * Orders activities by ascending rebate, so the smallest rebate is tagged first.
	 */
	public final class ActivitiesValues implements Comparator<ShopActivitiesBean> {

        @Override
        public int compare(ShopActivitiesBean lhs, ShopActivitiesBean rhs) {
            int result = 0;
            if(rhs.rebate<lhs.rebate){
                result = 1;
            }
            if(rhs.rebate>lhs.rebate){
                result = -1;
            }
            return result;
        }
    }
	
	/**
	 * Holds a row's child views so that recycled rows skip the findViewById lookups.
	 */
	class ViewHolder{
		
		AsyncImageView img;
		TextView name;
		TextView distance;
		TextView starting;
		FrameLayout layout;
		LinearLayout black;
		FlowLayout flow;
		TextView man;
		LinearLayout manLayout;
		LinearLayout rateLayout;
		
		ViewHolder(View view){
			super();
			img = (AsyncImageView) view.findViewById(R.id.shop_img);
			name = (TextView) view.findViewById(R.id.shop_name);
			distance = (TextView) view.findViewById(R.id.shop_distance);
			starting = (TextView) view.findViewById(R.id.shop_starting);
			layout = (FrameLayout) view.findViewById(R.id.shop_layout);
			black = (LinearLayout) view.findViewById(R.id.shop_black);
			flow = (FlowLayout) view.findViewById(R.id.shop_flow);
			man = (TextView) view.findViewById(R.id.shop_man);
			rateLayout = (LinearLayout) view.findViewById(R.id.shop_rate_layout);
			manLayout = (LinearLayout) view.findViewById(R.id.shop_man_layout);
		}
	
	}
	
	/**
	 * Fades an image in only the first time its URI is shown, and keeps its bitmap so getView can
	 * set it without another load.
	 */
	class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Records every URI already shown. A URI loaded again appears without the fade.
		 */
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		
		// Keeps the bitmaps of the 20 URIs used last; getView loads an older one again.
		public Map<String, Bitmap> map = new RecentBitmaps();

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
				// The first bitmap kept for a URI stays; later loads of that URI do not replace
				// it.
				if(!map.containsKey(imageUri)){
					map.put(imageUri, loadedImage);
				}
			}
		}
	}
}
