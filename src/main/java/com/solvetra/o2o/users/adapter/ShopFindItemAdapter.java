/*
 * Feeds shop rows to a list view and precomputes per-row parts so that binding stays cheap.
 * SetList replaces the backing list and addList appends to it. Both sort each shop's activities by
 * rebate and each full-reduction rule list by threshold, and build one tag container per position
 * for shops with type 1 activities. getView binds a recycled row from the shop at that position.
 * It reuses bitmaps already loaded and activity text already built, and attaches the prebuilt tag
 * container. The position-keyed caches only line up with the list because SetList clears viewMap
 * and addList keys new entries by absolute position.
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
import com.solvetra.o2o.users.ui.ShopFindActivity;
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

public class ShopFindItemAdapter extends BaseAdapter {
    
     
     Context context;
     DisplayImageOptions options; 
     private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
     List<ShopBean>list=new ArrayList<ShopBean>();
     /**
      * Position to the imgUrl last requested there, compared in getView to decide whether a fresh
      * load is needed.
      */
     private Map<Integer, Object>map=new HashMap<Integer, Object>();
     /**
      * Keyed by shop _id plus "man" or "rule", holding the joined full-reduction text and discount
      * text built on that shop's first bind.
      */
     private Map<String, String>activitiesMap=new HashMap<String,String>();
     /**
      * Position to its prebuilt tag container, present only for shops that have at least one type
      * 1 activity.
      */
     private Map<Integer, View>viewMap=new HashMap<Integer,View>();
     public ShopFindItemAdapter(Context context) {
          this.context=context;
    }
     public ShopFindItemAdapter(Context context,List<ShopBean> shops) { 
  		this.context=context;
  		this.list=shops;
     }
     /**
      * Returns the _id of the last shop, or 0 when the list is empty.
      */
     public int getBottomId(){
    	int id=0;
    	if(getCount()>0){
    		id=list.get(getCount()-1)._id;
    	}
    	return id;
    }
     
	public void SetList(List<ShopBean> shops) {
		// Cleared first because its keys are positions in the list being replaced.
		viewMap.clear();
		if(shops!=null)
	    this.list=shops;
	    else
	    	this.list=new ArrayList<ShopBean>();
	    
	    for(int i=0;i<list.size();i++){
	    	ShopBean bean=list.get(i);
	    	if(bean==null||bean.activities==null|| bean.activities.size()<=0)continue;
	    	FlowLayout view = null;
	    	FlowLayout flow=null;
	    	boolean boo=true;
	    	// Sorts the shop's own activity list in place by ascending rebate, so tags are added
	    	// in that order.
	    	Collections.sort(bean.activities, new ActivitiesValues());
	    	for(ShopActivitiesBean shopBean:bean.activities){
		    	if(shopBean._activityTypeId==1){
		    		// boo makes the container inflate once per shop and only when a type 1
		    		// activity exists, so shops without one get no entry.
		    		if(boo){
		    			view=(FlowLayout)LayoutInflater.from(context).inflate(R.layout.flowlayout,null);
			    		flow=(FlowLayout)view.findViewById(R.id.flowlayout);
			    		boo=false;
		    		}
		    		View rateview = LayoutInflater.from(context).inflate(R.layout.shop_item_rate_layout,null);
	 				TextView rateNum=(TextView)rateview.findViewById(R.id.rate_num);
		    		TextView rateName=(TextView)rateview.findViewById(R.id.rate_name);
	 				rateNum.setText(shopBean.rebate+"折");
	 				rateName.setText(shopBean.name);
	 				flow.addView(rateview);
		    	}else if(shopBean._activityTypeId==2&&null!=shopBean.rule&&shopBean.rule.size()>0){
		    		Collections.sort(shopBean.rule, new ShopRuleValues());
		    	}
		    }
	    	if(view!=null&&flow!=null){
	    		viewMap.put(i, view);
	    	}
	    }
		
		notifyDataSetChanged();
	}
	
	/**
	 * Null or empty input appends nothing but still notifies.
	 */
	public void addList(List<ShopBean>shops) {
   	 if(shops!=null&&shops.size()>0){
   		 // n is the old count, so only appended shops are processed and their viewMap keys are
   		 // absolute positions, e.g. 10 existing plus 5 new gives 10 to 14.
   		 int n=this.getCount();
   		 this.list.addAll(shops);
   		 for(int i=n;i<this.list.size();i++){
   			 ShopBean bean=this.list.get(i);
   			 if(bean==null||bean.activities==null|| bean.activities.size()<=0)continue;
		    	FlowLayout view = null;
		    	FlowLayout flow=null;
		    	boolean boo=true;
		    	Collections.sort(bean.activities, new ActivitiesValues());
		    	for(ShopActivitiesBean shopBean:bean.activities){
		    	if(shopBean._activityTypeId==1){
		    		if(boo){
		    			view=(FlowLayout)LayoutInflater.from(context).inflate(R.layout.flowlayout,null);
			    		flow=(FlowLayout)view.findViewById(R.id.flowlayout);
			    		boo=false;
		    		}
		    		View rateview = LayoutInflater.from(context).inflate(R.layout.shop_item_rate_layout,null);
	 				TextView rateNum=(TextView)rateview.findViewById(R.id.rate_num);
		    		TextView rateName=(TextView)rateview.findViewById(R.id.rate_name);
	 				rateNum.setText(shopBean.rebate+"折");
	 				rateName.setText(shopBean.name);
	 				flow.addView(rateview);
		    	}else if(shopBean._activityTypeId==2&&null!=shopBean.rule&&shopBean.rule.size()>0){
		    		Collections.sort(shopBean.rule, new ShopRuleValues());
		    	}
		    }
		    	if(view!=null&&flow!=null){
		    		viewMap.put(i, view);
		    	}
   		 }
   	 }
		notifyDataSetChanged();
	}
	/**
	 * Appends without sorting or building a tag container, so this shop's row shows no discount
	 * tags.
	 */
	public void addBean(ShopBean bean){
		this.list.add(bean);
		notifyDataSetChanged();
	}
	
	public List<ShopBean> getList() {
		return list;
	}
	
	@Override
	public int getCount() {
		return null!=list?list.size():0;
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Uses the position as the id; ids are not stable across SetList.
		return position;
	}
	/**
	 * Shared field reassigned on every getView call.
	 */
	ViewHolder holder;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(null==convertView){
			convertView=LayoutInflater.from(context).inflate(R.layout.shop_adapter,null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(ShopFindItemAdapter.ViewHolder) convertView.getTag();
		}
		ShopBean bean=new ShopBean();
		// map remembers which imgUrl was last requested at each position. When it matches and the
		// listener holds its bitmap, that bitmap is reused instead of starting a new load.
		bean=list.get(position);
		if(bean.imgUrl!=null&&bean.imgUrl.length()>0){
			// Starts a new load when this position last asked for another URL or the listener has
			// no bitmap for it; otherwise the kept bitmap is set directly.
			if(!bean.imgUrl.equals(map.get(position))||!animateFirstListener.map.containsKey(Config.ImgServer+bean.imgUrl+Config.ImgLast)){
				ImageLoader.getInstance().displayImage(Config.ImgServer+bean.imgUrl+Config.ImgLast,holder.img, OptionsUtil.getOptionsShopOval(),animateFirstListener);
				map.put(position, bean.imgUrl);
			}else{
				// A load still pending on this recycled view would later show another shop's image.
				ImageLoader.getInstance().cancelDisplayTask(holder.img);
				holder.img.setImageBitmap(animateFirstListener.map.get(Config.ImgServer+bean.imgUrl+Config.ImgLast));
			}
		}else{
			// With no URL, the empty URI still goes through the loader, so the row's image is not
			// left to what the recycled view last showed.
			ImageLoader.getInstance().displayImage("",holder.img, OptionsUtil.getOptionsShopOval(),animateFirstListener);
		}
		// Only "on" hides the dark overlay; any other value, including null, shows it.
		if("on".equals(bean.traStatus)){
			holder.black.setVisibility(View.GONE);
		}else{
			holder.black.setVisibility(View.VISIBLE);
		}
		holder.distance.setText(MathUtil.getShopDistance(bean.dis));
		// The pattern drops zero fractions and keeps at most two decimals, so 15.0 shows "15元" and
		// 12.5 shows "12.5元".
		holder.starting.setText(df.format(bean.basePrice)+"元");
		holder.name.setText(bean.name);
		String rateStr="",manStr="";
		if(bean.activities!=null&&bean.activities.size()>0){
			// Text is built once per shop id and read back on later binds, even if that shop's
			// activities change afterwards.
			if(!activitiesMap.containsKey(bean._id+"man")){
			for(ShopActivitiesBean shopBean:bean.activities){
				if(shopBean._activityTypeId==1){
					// Each discount adds "[rebate折]name" plus a trailing space; only the emptiness
					// of rateStr is used below, since the tags come from viewMap.
					rateStr+="["+shopBean.rebate+"折]"+shopBean.name+" ";
				}else if(shopBean._activityTypeId==2&&shopBean.rule!=null){
					for(ShopRuleBean ruleBean:shopBean.rule){
						// Rules are joined with ", ", so two rules give two 满…减… parts separated
						// by a comma.
						manStr+=(manStr.length()>0?", ":"")+"满"+ruleBean.man+"减"+ruleBean.song;
					}
				}
			}
			activitiesMap.put(bean._id+"man", manStr);
			activitiesMap.put(bean._id+"rule", rateStr);
			}else{
				rateStr=activitiesMap.get(bean._id+"rule");
				manStr=activitiesMap.get(bean._id+"man");
			}
		}
		if(manStr.length()<1){
			holder.manLayout.setVisibility(View.GONE);
		}else{
			holder.manLayout.setVisibility(View.VISIBLE);
		}
		if(rateStr.length()<1){
			holder.rateLayout.setVisibility(View.GONE);
		}else{
			holder.rateLayout.setVisibility(View.VISIBLE);
		}
		holder.man.setText(manStr);
		// Clears the recycled row's tags before attaching the one built for this position, taking
		// that one off the row that showed this position before.
		holder.flow.removeAllViews();
		// Positions without a prebuilt container keep the emptied flow.
		if(viewMap.containsKey(position)){
			View flow=viewMap.get(position);
			if(flow!=null&&flow.getParent()!=null)
				((ViewGroup)flow.getParent()).removeView(flow);
			if(flow!=null)
				holder.flow.addView(flow);
		}
		// A new listener is set on each bind, so it captures this bind's position.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast needs the context to be a ShopFindActivity; a click from another
				// context throws ClassCastException.
				ShopFindActivity act=(ShopFindActivity)context;
				Intent it =new Intent(context, ShopProductX1Activity.class);
				// Reads the list at click time, so it uses whatever shop holds this position then.
				it.putExtra("product", list.get(position)._id);
				it.putExtra("productname", list.get(position).name);
				it.putExtra("productdis", list.get(position).dis);
				it.putExtra("addr", act.addr);
				it.putExtra("lat", act.lat);
				it.putExtra("lng", act.lng);
				context.startActivity(it);
			}
		});
		return convertView;
	}
	
	 /**
	  * Fades an image in only the first time its URI loads, and keeps the first bitmap per URI, for
	  * the 20 URIs used last, for reuse by getView; older ones are loaded again.
	  */
	 class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	    	 /**
	    	  * Synchronized because load callbacks may be delivered away from the thread that
	    	  * binds rows.
	    	  */
	    	 final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	    	public Map<String, Bitmap >map =new RecentBitmaps();
	    	public AnimateFirstDisplayListener(){
	    	}
	        @Override
	        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	            // A null bitmap neither animates nor gets cached.
	            if (loadedImage != null) {
	                ImageView imageView = (ImageView) view;
	                boolean firstDisplay = !displayedImages.contains(imageUri);
	                if (firstDisplay) {
	                    FadeInBitmapDisplayer.animate(imageView, 500);
	                    displayedImages.add(imageUri);
	                }
	                // Only the first bitmap per URI is kept; later loads of the same URI do not
	                // replace it.
	                if(!map.containsKey(imageUri)){
	                	map.put(imageUri, loadedImage);
	                }
	            }
	        }
	}
	DecimalFormat df =new DecimalFormat("#####0.##");
	/**
	 * Looks up every child view once per inflated row, so rebinding a recycled row skips
	 * findViewById.
	 */
	class ViewHolder{
		AsyncImageView img ;
		TextView name,distance,starting,man;
		FrameLayout layout;
		LinearLayout black,rateLayout,manLayout;
		FlowLayout flow;
		 ViewHolder(View view){
			img=(AsyncImageView)view.findViewById(R.id.shop_img);
			name=(TextView)view.findViewById(R.id.shop_name);
			distance=(TextView)view.findViewById(R.id.shop_distance);
			starting=(TextView)view.findViewById(R.id.shop_starting);
			layout=(FrameLayout)view.findViewById(R.id.shop_layout);
			black=(LinearLayout)view.findViewById(R.id.shop_black);
			flow=(FlowLayout)view.findViewById(R.id.shop_flow);
			man=(TextView)view.findViewById(R.id.shop_man);
			rateLayout=(LinearLayout)view.findViewById(R.id.shop_rate_layout);
			manLayout=(LinearLayout)view.findViewById(R.id.shop_man_layout);
		 }
	}
	/**
	 *	满减规则，按满减金额升序排列 
	 */
	public final class ShopRuleValues implements Comparator<ShopRuleBean> {    
	    /**
	     * Orders by ascending man; equal thresholds return 0, e.g. 30 against 50 gives -1.
	     */
	    @Override
	    public int compare(ShopRuleBean object1, ShopRuleBean object2) {
	        int result = 0;
	        double man1 = object1.man;
	        double man2 = object2.man;
	        if (man2 < man1) {
	            result = 1;
	        }
	        if (man2 > man1) {
	            result = -1;
	        }
	        return result;
	    }   
	}
	/**
	 *	折扣活动对象，按折扣大小升序排列 
	 */
	public final class ActivitiesValues implements Comparator<ShopActivitiesBean> {    
	    /**
	     * Orders by ascending rebate with the same three-way comparison as ShopRuleValues.
	     */
	    @Override
	    public int compare(ShopActivitiesBean object1, ShopActivitiesBean object2) {
	        int result = 0;
	        double rebate1 = object1.rebate;
	        double rebate2 = object2.rebate;
	        if (rebate2 < rebate1) {
	            result = 1;
	        }
	        if (rebate2 > rebate1) {
	            result = -1;
	        }
	        return result;
	    }   
	}
	
}
