/*
 * Binds a shopping cart to an expandable list, with one group row per shop and one child row per
 * product, and keeps the selection and running totals in step. Each checkbox tap flips the beans'
 * check flags and adjusts priceInt and numInt on the CartListFragment that
 * activity.getFragment(page) returns. It adds or drops a shop's delivery fee by comparing that
 * shop's checked subtotal with basePrice, then calls activity.sumPrice(page) and setCheck for the
 * select-all box. setTrue instead rebuilds all flags and totals on a background task. Delete, edit
 * and quantity taps go to CartManager, the row drawer and a parameter dialog.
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
import android.widget.BaseExpandableListAdapter;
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
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.database.CartManager;
import com.solvetra.o2o.users.fragment.CartListFragment;
import com.solvetra.o2o.users.fragment.ShopCartTabActivity;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.ui.ShopProductX1Activity;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyMarqueeTextView;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.solvetra.o2o.users.uictrl.ShopParameterCartDialog;
import com.solvetra.o2o.users.util.HtmlUtil;
import com.solvetra.o2o.users.util.ImageCartDisplayListener;
import com.solvetra.o2o.users.util.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShopNewCartExpandableListAdapter extends BaseExpandableListAdapter{

	DecimalFormat df=new DecimalFormat("#####0.##");
	
    List<ShopCartBean> list;
    Context context;
    
    DecimalFormat df0 = new DecimalFormat(
			"####00.##");
    
    /**
     * These hold the holders of the row bound last, and each getGroupView or getChildView call
     * replaces them, so they are only meaningful during that call; the listeners use their own
     * captured beans instead.
     */
    ViewHolder holder;
    ViewGroupHolder groupHolder;
    
    /**
     * Guards the quantity tap so that only one AddTask runs at a time; the click clears it and
     * AddTask.onPostExecute sets it back.
     */
    boolean addBoo=true;
    
	private ImageCartDisplayListener animateFirstListener = ImageCartDisplayListener.getInstance();
    ShopCartTabActivity activity;
    
    int page = 1;
    
    /**
     * The context must be a ShopCartTabActivity, otherwise the cast throws ClassCastException;
     * page selects which CartListFragment all totals are written to.
     */
    public ShopNewCartExpandableListAdapter(Context context,int page){
    	this.context=context;
    	activity=(ShopCartTabActivity) context;
    	this.page=page;
    }

    /**
     * A null list is replaced by an empty one, so getGroupCount returns 0. A non-null list is held
     * as the same object, so later changes made through getList or by the caller are shared.
     */
    public void setList(List<ShopCartBean> list){
    	this.list=null;
    	this.list=list==null?new ArrayList<ShopCartBean>():list;
    }
    
    public List<ShopCartBean> getList(){
    	return list;
    }
    
    /**
     * Runs PriceTask on the thread pool. true selects every available shop and product and
     * recomputes the totals, false clears all selection and zeroes them, and the view refreshes
     * when the task finishes.
     */
    public void setTrue(boolean boo){
    	new PriceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, boo);
    }
    
	@Override
	// 得到父项的数量
	public int getGroupCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	// 得到子项的数量
	public int getChildrenCount(int groupPosition) {
		// A shop whose products is null shows no children.
		return list.get(groupPosition).products != null ? list.get(groupPosition).products.size() : 0;
	}

	@Override
	// 得到父项 根据索引位置获取bean对象
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	// 根据索引位置获取子项对象
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).products.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Packs both positions into one id: group 2, child 5 gives 2005, and ids stay distinct
		// while a shop holds fewer than 1000 products.
		return groupPosition * 1000 + childPosition;
	}

	@Override
	// 判断是否有稳定的ID
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition,boolean isExpand, View convertview,ViewGroup parent) {
		if (convertview == null) {
			convertview = LayoutInflater.from(context).inflate(
					R.layout.shop_carts_new_adapter, null);
			groupHolder = new ViewGroupHolder(convertview);
			convertview.setTag(groupHolder);
		} else {
			groupHolder = (ViewGroupHolder) convertview.getTag();
		}
		
		// The fragment is looked up on each bind and captured by the listeners, so taps update the
		// totals of the tab this adapter was built for.
		final CartListFragment fragment=activity.getFragment(page);
		DecimalFormat df=new DecimalFormat("#####0.##");
		final ShopCartBean bean=list.get(groupPosition);
		
		groupHolder.check.setChecked(bean.check);
		groupHolder.check.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v){
				
				ShopCartTabActivity activity=(ShopCartTabActivity) context;
				
				// The flag is flipped first because the branch below reads the new state.
				bean.check=!bean.check;
				
				BigDecimal shopPrice=new BigDecimal(0);
				BigDecimal shopNumber=new BigDecimal(0);
				// Checking adds only eligible products that are not yet checked, since checked
				// ones are already in the totals; unchecking subtracts only eligible products that
				// are checked. Eligible means delFlg is 0, status is "on" and, when combinations
				// exist, the first one is "on". Example: products at 10 (checked) and 6
				// (unchecked) make checking the shop add 6.
				if(bean.check){
					
					for (ShopCartProBean fbean : bean.products) {
						if(fbean.check || fbean.delFlg!=0 || !"on".equals(fbean.status) || (fbean.comProps!=null && fbean.comProps.size()>0 && !"on".equals(fbean.comProps.get(0).status))){
							continue;
						}
						shopPrice=shopPrice.add(fbean.priceTotalBig);
						shopNumber=shopNumber.add(new BigDecimal(fbean.number));
					}
	
					fragment.priceInt = fragment.priceInt.add(shopPrice);
					fragment.numInt = fragment.numInt.add(shopNumber);
					
				}else{
					
					for (ShopCartProBean fbean : bean.products) {
						if(!fbean.check || fbean.delFlg!=0 || !"on".equals(fbean.status) || (fbean.comProps!=null && fbean.comProps.size()>0 && !"on".equals(fbean.comProps.get(0).status))){
							continue;
						}
						shopPrice=shopPrice.add(fbean.priceTotalBig);
						shopNumber=shopNumber.add(new BigDecimal(fbean.number));
					}

					fragment.priceInt = fragment.priceInt.subtract(shopPrice);
					fragment.numInt = fragment.numInt.subtract(shopNumber);
					
				}
				
				// Eligible products take the shop's flag only after the totals are adjusted; doing
				// this first would leave both loops above with nothing to add or subtract.
				// Ineligible products keep their own flag.
				for (ShopCartProBean fbean : bean.products) {
					if("on".equals(fbean.status) && fbean.delFlg==0 && (fbean.comProps==null || fbean.comProps.size()==0 || "on".equals(fbean.comProps.get(0).status))){
						fbean.check=bean.check;
					}
				}
				
				// Re-evaluates the delivery fee now that the shop's checked subtotal has changed.
				Check(bean,fragment);
				
				activity.sumPrice(page);
				
				// Select-all turns on only when this shop became checked and every shop in the
				// list is checked; unchecking any shop turns it off.
				boolean lean=true;
				if(bean.check){
					for (ShopCartBean bean : list) {
						if(!bean.check){
							lean=false;
						}
					}
					if(lean){
						activity.setCheck(true,page);
					}
				}else{
					activity.setCheck(false,page);
				}
				
				notifyDataSetChanged();
				
			}
			
		});
		
		// Toggles the shop between mode 1 and edit mode 2; getChildView reads editor to close or
		// open each product's sliding drawer.
		groupHolder.editor.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(bean.editor==1){
					bean.editor=2;
					((TextView)v).setText("完成");
				}else{
					bean.editor=1;
					((TextView)v).setText("编辑");
				}
				notifyDataSetChanged();
			}
				
		});
		
		String name = bean.shopName;
		
		// An unavailable shop (fail equal to 1, traStatus "off" or "tsb", deliStatus "off" or
		// "odr") gets a red note, a disabled checkbox and check forced to false, and only the
		// first matching case is reported. This runs after setChecked above, so the check state is
		// applied again further down.
		if(1==bean.fail){
			
			name+="<br><font color=\"#FF0000\"><small>(购物失败:超出配送范围)</small></font >";
			
			groupHolder.check.setEnabled(false);
			bean.check=false;
			
		}else{
			
			if("off".equals(bean.traStatus)){
				name+="<br><font color=\"#FF0000\"><small>商家暂停营业</small></font >";
				groupHolder.check.setEnabled(false);
				bean.check=false;
			}else if("off".equals(bean.deliStatus)){
				name+="<br><font color=\"#FF0000\" ><small>商家不外送</small></font >";
				groupHolder.check.setEnabled(false);
				bean.check=false;
			}else if("odr".equals(bean.deliStatus)){
				name+="<br><font color=\"#FF0000\" ><small>超出配送范围</small></font >";
				groupHolder.check.setEnabled(false);
				bean.check=false;
			}else if("tsb".equals(bean.traStatus)){
				bean.check=false;
				groupHolder.check.setEnabled(false);
				name+="<br><font color=\"#FF0000\"><small>商家休息中</small></font >";
			}else{

				// manzu false means the checked subtotal is below basePrice and the fee is
				// counted, so the note shows the shortfall. Example: basePrice 20 with checked
				// available products at 12.5 shows 7.5, formatted by df with at most two decimals;
				// a deliPrice other than 0 is also shown.
				if(!bean.manzu){
					BigDecimal groupPrice = new BigDecimal(0);
					if((1 != bean.fail && !"off".equals(bean.traStatus) && !"off".equals(bean.deliStatus) && !"odr".equals(bean.deliStatus) && !"tsb".equals(bean.traStatus))){
						for (ShopCartProBean pbean : bean.products) {
							if(((pbean.comProps!=null && pbean.comProps.size()>0 && !"on".equals(pbean.comProps.get(0).status)) || ((pbean.comProps==null || pbean.comProps.size()==0) && !"on".equals(pbean.status))) || !pbean.check){
								continue;
							}
							groupPrice = groupPrice.add(pbean.priceTotalBig);
						}
					}
					if(bean.deliPrice!=0){
						name+="<br><font color=\"#F36334\"><small>还差"+df.format(new BigDecimal(bean.basePrice+"").subtract(groupPrice))+"元起送,购买将产生"+df.format(bean.deliPrice)+"元配送费</small></font >";
					}else{
						name+="<br><font color=\"#F36334\"><small>还差"+df.format(new BigDecimal(bean.basePrice+"").subtract(groupPrice))+"元起送</small></font >";
					}
				}else{
					bean.manzu=true;
				}
				
			}
			
		}
		
		// The name is parsed as HTML so that the appended notes render in colour on their own
		// lines.
		groupHolder.name.setText(Html.fromHtml(name));
		if(bean.check){
			groupHolder.check.setChecked(true);
		}else{
			groupHolder.check.setChecked(false);
		}
		groupHolder.name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Config.fragmentId is set before leaving. ShopProductX1Activity receives shopId,
				// the shop name and the cart's lat, lng and addr, and then the hosting activity
				// finishes.
				Config.fragmentId=1;
				
				Intent intent = new Intent(context, ShopProductX1Activity.class);
				intent.putExtra("product", bean.shopId);
				intent.putExtra("productname", bean.shopName);
				intent.putExtra("lat", bean.cart.lat);
				intent.putExtra("lng", bean.cart.lng);
				intent.putExtra("addr", bean.cart.addr);
				context.startActivity(intent);
				
				Activity activity=(Activity) context;
				activity.finish();
				
			}

		});
		
		return convertview;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,View convertview, ViewGroup parent) {
		if (convertview == null) {
			convertview = LayoutInflater.from(context).inflate(
					R.layout.shop_cart_new_adapter, null);
			holder = new ViewHolder(convertview);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}
		
		final DecimalFormat df=new DecimalFormat("#####0.##");
		final ShopCartProBean bean=list.get(groupPosition).products.get(childPosition);
		final ShopCartBean group=list.get(groupPosition);
		
		final CartListFragment fragment=activity.getFragment(page);
		
		// A bitmap that the listener's map already holds under the full URL is shown directly;
		// otherwise ImageLoader fetches it.
		if(bean.imgUrl!=null && bean.imgUrl.length()>0 ){
			if(!animateFirstListener.map.containsKey(Config.ImgServer + bean.imgUrl + Config.ImgLast)){
				ImageLoader.getInstance().displayImage(
						Config.ImgServer + bean.imgUrl + Config.ImgLast,
						holder.img, OptionsUtil.getOptions(), animateFirstListener);
			}else{
				// A load still pending for this recycled view is cancelled, so it can't land later.
				ImageLoader.getInstance().cancelDisplayTask(holder.img);
				holder.img.setImageBitmap(animateFirstListener.map.get(Config.ImgServer + bean.imgUrl + Config.ImgLast));
			}
		}else{
			ImageLoader.getInstance().displayImage("", holder.img,
					OptionsUtil.getOptions(), animateFirstListener);
		}

		holder.check.setChecked(bean.check);
		
		// Toggles one product and keeps the shop and select-all flags consistent. Checking sets
		// group.check only when every product in the shop is checked, and select-all only when
		// every shop then is; unchecking clears both.
		holder.check.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v){
				
				bean.check=!bean.check;
				
				boolean ean=true;
				
				if(bean.check){
					
					fragment.priceInt = fragment.priceInt.add(bean.priceTotalBig);
					fragment.numInt = fragment.numInt.add(new BigDecimal(bean.number));
					
					
					for (ShopCartProBean sbean : group.products) {
						if(!sbean.check){
							ean=false;
						}
					}
					if(ean){
						group.check=true;
						
						boolean boo=true;
						for (ShopCartBean gbean : list) {
							if(!gbean.check){
								boo=false;
							}
						}
						if(boo){
							activity.setCheck(true,page);
						}
						
					}
					
				}else{
					fragment.priceInt = fragment.priceInt.subtract(bean.priceTotalBig);
					fragment.numInt = fragment.numInt.subtract(new BigDecimal(bean.number));
					
					group.check=false;
					activity.setCheck(false,page);
				}
				
				// Uses the same fee rule as Check. With at least one product checked and a
				// subtotal under basePrice, the fee is added once as manzu flips to false;
				// otherwise it is removed once. Example: basePrice 20, deliPrice 5, checked 15
				// gives +5; checking another 8 makes 23 and gives −5. With nothing checked boo
				// stays false and the fee is dropped.
				BigDecimal priceGroup=new BigDecimal(0);
				boolean boo=false;
				for (ShopCartProBean cbean : group.products) {
					if(!cbean.check){
						continue;
					}
					boo=true;
					priceGroup=priceGroup.add(cbean.priceTotalBig);
				}
				
				if(priceGroup.compareTo(new BigDecimal(group.basePrice))==-1 && boo){
					if(group.manzu){
						fragment.priceInt = fragment.priceInt.add(new BigDecimal(group.deliPrice));
					}
					group.manzu=false;
				}else{
					if(!group.manzu){
						fragment.priceInt = fragment.priceInt.subtract(new BigDecimal(group.deliPrice));
					}
					group.manzu=true;
				}
				
				activity.sumPrice(page);
				
				notifyDataSetChanged();
			}
			
		});
		
		// Mode 1 closes the drawer and mode 2 opens it, animating only when the state differs, so
		// rebinding does not replay the animation; other values leave a recycled drawer as it was.
		if(group.editor==1){
			if(holder.slid.isOpened()){
				holder.slid.animateClose();
			}
		}else if(group.editor==2){
			if(!holder.slid.isOpened()){
				holder.slid.animateOpen();
			}
		}
		
		// paramaterStr must not be null; an empty string hides the line.
		if(bean.paramaterStr.length()>0){
			holder.color.setText(Html.fromHtml(bean.paramaterStr));
			holder.color.setVisibility(View.VISIBLE);
		}else{
			holder.color.setVisibility(View.GONE);
		}
		
		holder.parameter.setText("数量:"+bean.number+bean.paramaterSlidStr);
		
		String warn="";
		// Warnings take priority in order: deleted flag, "del" status, then "off". Each one
		// disables the row and clears its check. A null comProps counts as no combinations.
		if(bean.delFlg==1){
			
			warn+="<br><font color=\"#F36334\">注意：已删除，不能购买</font >";
			
			holder.check.setEnabled(false);
			holder.layout.setEnabled(false);
			bean.check=false;
			
		}else if(bean.comProps!=null && bean.comProps.size()>0 && "del".equals(bean.comProps.get(0).status) || "del".equals(bean.status)){

			warn+="<br><font color=\"#F36334\">注意：已删除，不能购买</font >";
			
			holder.check.setEnabled(false);
			holder.layout.setEnabled(false);
			bean.check=false;
			
		}else if((bean.status!=null && "off".equals(bean.status)) || (bean.comProps!=null && bean.comProps.size()>0 && "off".equals(bean.comProps.get(0).status))){
			
			warn+="<br><font color=\"#F36334\">注意：已下架，暂不能购买</font >";
			
			holder.check.setEnabled(false);
			holder.layout.setEnabled(false);
			bean.check=false;
			
		}else{
			
			// A product that is itself available is still disabled, without a warning, when its
			// shop is unavailable. The else branch re-enables both views, which a recycled row may
			// have left disabled.
			if("off".equals(group.deliStatus) || "off".equals(group.traStatus) || 1 == group.fail || "tsb".equals(group.traStatus)){
				
				holder.check.setEnabled(false);
				holder.layout.setEnabled(false);
				bean.check=false;
				
			}else{
				holder.check.setEnabled(true);
				holder.layout.setEnabled(true);
			}
			
		}
		
		if(warn.length()>0){
			holder.warn.setText(Html.fromHtml(warn));
			holder.warn.setVisibility(View.VISIBLE);
		}else{
			holder.warn.setVisibility(View.GONE);
		}
		holder.name.setText(bean.name);
		// HtmlUtil is passed as the tag handler, so priceStr may contain tags that Html does not
		// handle itself.
		holder.price.setText(Html.fromHtml(bean.priceStr,null,new HtmlUtil()));
		
		holder.parameter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// 防止重复点击，任务结束后再恢复
				if (addBoo){
					
					addBoo = false;
					
					// AddTask receives positions and turns them into beans in its constructor, on
					// the main thread.
					new AddTask(groupPosition,childPosition).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					
				}
				
			}
		});

		holder.delete.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Totals and the list are updated before the stored row is deleted. The stored row
				// is found by product id, the first combination's id (an empty string when there
				// are none) and the cart address.
				groupCheck(group,bean,groupPosition,childPosition,fragment);
					
				CartManager manager = new CartManager(context);
				
				if (bean.comProps != null && bean.comProps.size() > 0) {

					manager.delete(bean._id, bean.comProps.get(0)._id, group.cart.addr);
					
				} else {
					
					manager.delete(bean._id, "", group.cart.addr);
				}

			}

		});
		
		// Tapping the row body repeats the checkbox listener's logic step for step, so both give
		// the same totals and flags.
		holder.layout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v){
				
				bean.check=!bean.check;
				
				boolean ean=true;
				
				if(bean.check){
					
					fragment.priceInt = fragment.priceInt.add(bean.priceTotalBig);
					fragment.numInt = fragment.numInt.add(new BigDecimal(bean.number));
					
					
					for (ShopCartProBean sbean : group.products) {
						if(!sbean.check){
							ean=false;
						}
					}
					if(ean){
						group.check=true;
						
						boolean boo=true;
						for (ShopCartBean gbean : list) {
							if(!gbean.check){
								boo=false;
							}
						}
						if(boo){
							activity.setCheck(true,page);
						}
					}
					
				}else{
					fragment.priceInt = fragment.priceInt.subtract(bean.priceTotalBig);
					fragment.numInt = fragment.numInt.subtract(new BigDecimal(bean.number));
					
					group.check=false;
					
					activity.setCheck(false,page);
				}
				
				BigDecimal priceGroup=new BigDecimal(0);
				boolean boo=false;
				for (ShopCartProBean cbean : group.products) {
					if(!cbean.check){
						continue;
					}
					boo=true;
					priceGroup=priceGroup.add(cbean.priceTotalBig);
				}
				
				if(priceGroup.compareTo(new BigDecimal(group.basePrice))==-1 && boo){
					if(group.manzu){
						fragment.priceInt = fragment.priceInt.add(new BigDecimal(group.deliPrice));
					}
					group.manzu=false;
				}else{
					if(!group.manzu){
						fragment.priceInt = fragment.priceInt.subtract(new BigDecimal(group.deliPrice));
					}
					group.manzu=true;
				}
				activity.sumPrice(page);
				notifyDataSetChanged();
			}
			
		});
		
		return convertview;
	}

	@Override
	public boolean isChildSelectable(int groupPosition,int childPosition) {
		return false;
	}
	
    /**
     * Removes the product at childPosition from its shop. If it was checked, its price and count
     * leave the totals, the fee is re-evaluated on the remaining checked products, and an emptied
     * shop is removed from list before sumPrice. Separately, an available product in an available
     * shop also has its total taken off group.priceBig. bean must be the product that sits at
     * childPosition.
     */
    public void groupCheck(ShopCartBean group,ShopCartProBean bean,int groupPosition,int childPosition,CartListFragment fragment){
    	group.products.remove(childPosition);

    	if(bean.check){
			BigDecimal price=new BigDecimal(0);
			price=bean.priceTotalBig;
			fragment.priceInt = fragment.priceInt.subtract(price);
			fragment.numInt = fragment.numInt.subtract(new BigDecimal(bean.number));
			
			BigDecimal priceGroup=new BigDecimal(0);
			boolean boo=false;
			for (ShopCartProBean cbean : group.products) {
				if(!cbean.check){
					continue;
				}
				boo=true;
				priceGroup=priceGroup.add(cbean.priceTotalBig);
			}
			
			if(priceGroup.compareTo(new BigDecimal(group.basePrice))==-1 && boo){
				if(group.manzu){
					fragment.priceInt = fragment.priceInt.add(new BigDecimal(group.deliPrice));
				}
				group.manzu=false;
			}else{
				if(!group.manzu){
					fragment.priceInt = fragment.priceInt.subtract(new BigDecimal(group.deliPrice));
				}
				group.manzu=true;
			}
			
    		// The shop is removed by position, so groupPosition must still be its index in list.
    		if (group.products.size() < 1) {
    			list.remove(groupPosition);
			}
    		activity.sumPrice(page);
			
		}
    	
    	if(1 != group.fail && !("off".equals(group.traStatus)) && !("off".equals(group.deliStatus)) && !("tsb".equals(group.traStatus)) && (bean.comProps==null || bean.comProps.size()<=0 || "on".equals(bean.comProps.get(0).status)) && ((bean.comProps!=null && bean.comProps.size()!=0) || "on".equals(bean.status))){
    		group.priceBig=group.priceBig.subtract(bean.priceTotalBig);
    	}
    	
    	notifyDataSetChanged();
    	
    }
    
	/**
	 * Applies the fee rule to one shop. manzu true means the fee is not in priceInt: a shop with
	 * something checked and a subtotal under basePrice flips it to false and adds deliPrice, while
	 * any other state flips it to true and subtracts deliPrice. A repeat call with an unchanged
	 * subtotal alters nothing, since each branch acts only on a flip.
	 */
	private void Check(ShopCartBean bean,CartListFragment fragment){
		BigDecimal priceGroup=new BigDecimal(0);
		boolean boo=false;
		for (ShopCartProBean cbean : bean.products) {
			if(!cbean.check){
				continue;
			}
			boo=true;
			priceGroup=priceGroup.add(cbean.priceTotalBig);
		}
		
		if(priceGroup.compareTo(new BigDecimal(bean.basePrice))==-1 && boo){
			if(bean.manzu){
				fragment.priceInt = fragment.priceInt.add(new BigDecimal(bean.deliPrice));
			}
			bean.manzu=false;
		}else{
			if(!bean.manzu){
				fragment.priceInt = fragment.priceInt.subtract(new BigDecimal(bean.deliPrice));
			}
			bean.manzu=true;
		}
	}
    
    /**
     * Caches the product row's views so that recycled rows skip findViewById.
     */
    class ViewHolder {

		AsyncImageView img;
		TextView name;
		CheckBox check;
		TextView price;
		MyMarqueeTextView color;
		ImageView delete;
		TextView parameter;
		LinearLayout layout;
		SlidingDrawer slid;
		MyMarqueeTextView warn;

		ViewHolder(View view) {
			this.img = (AsyncImageView) view.findViewById(R.id.cart_img);
			this.name = (TextView) view.findViewById(R.id.cart_name);
			this.check = (CheckBox) view.findViewById(R.id.cart_check);
			this.price = (TextView) view.findViewById(R.id.cart_price);
			this.slid = (SlidingDrawer) view.findViewById(R.id.cart_slidingdrawer);
			this.color = (MyMarqueeTextView) view.findViewById(R.id.cart_color);
			this.delete = (ImageView) view.findViewById(R.id.cart_delete);
			this.parameter = (TextView) view.findViewById(R.id.cart_parameter);
			this.layout = (LinearLayout) view.findViewById(R.id.cart_layout);
			this.warn = (MyMarqueeTextView) view.findViewById(R.id.cart_warn);
		}

	}
	
	/**
	 * Caches the shop row's views for the same reason.
	 */
	class ViewGroupHolder {
		
		CheckBox check;
		TextView name;
		LinearLayout layout;
		TextView editor;

		ViewGroupHolder(View view) {
			this.check = (CheckBox) view.findViewById(R.id.carts_check);
			this.name = (TextView) view.findViewById(R.id.carts_name);
			this.layout = (LinearLayout) view.findViewById(R.id.carts_layout);
			this.editor=(TextView) view.findViewById(R.id.carts_editor);
		}

	}
	
	/**
	 * Fetches a product's full data and opens the dialog that changes its parameters and quantity.
	 */
	class AddTask extends AsyncTask<Void, Void, InvokeResult<ShopAddBean>> {

		ShopCartBean group;
		ShopCartProBean child;
		
		/**
		 * Beans are resolved when the task is built, so the task keeps the same product objects
		 * even if rows move before it finishes.
		 */
		public AddTask(int groupPosition,int childPosition) {
			
			this.group=list.get(groupPosition);
			this.child=group.products.get(childPosition);
		}

		@Override
		protected void onPostExecute(InvokeResult<ShopAddBean> result) {
			super.onPostExecute(result);
			
			// Dismisses the shared loading dialog and allows quantity taps again, whatever the
			// outcome.
			LoadDialog.getInstance().cancelDialog();
			
			addBoo = true;

			if (result == null) {

				MyToast.makeText(context, R.string.msg0,Toast.LENGTH_LONG).show();

			} else {

				// The dialog needs both "SUCCESS" and non-null data. A null result shows the msg0
				// toast, and anything else shows a generic toast.
				if ("SUCCESS".equals(result.result) && result.data != null) {
					
					ShopDetailBean bean=new ShopDetailBean();
					
					// parameterId and value carry the product's current combination, which is
					// always the first one: its id and the values of its properties in order.
					if(result.data!=null && child.comProps!=null && child.comProps.size()>0){
						bean.parameterId=child.comProps.get(0)._id;
						// Without properties the values stay null, and the dialog starts with none
						// chosen.
						if(child.comProps.get(0).props!=null){
							bean.value=new String[child.comProps.get(0).props.size()];
							
							for (int i=0;i<child.comProps.get(0).props.size();i++) {
								bean.value[i]=child.comProps.get(0).props.get(i).value;
							}
						}
						
					}else{
						bean.parameterId="";
					}

					bean._id=child._id;
					bean.name=child.name;
					bean.imgUrls=new ArrayList<String>();
					bean.imgUrls.add(child.imgUrl);
					bean.price=child.price;
					bean.rate=child.rate;
					bean.mulitiProps=result.data.mulitiProps;
					bean.combProps=result.data.combProps;
					bean.status=result.data.status;
					bean.numberCart=child.number;
					bean.cart=group.cart;
					bean.okStr=2;
					
					// The dialog is anchored to the bottom, and after show() its width is set to
					// the full display width.
					Dialog dialog = new ShopParameterCartDialog(context,R.style.dialog1,bean,1,page);
					Window window = dialog.getWindow();
					window.setGravity(Gravity.BOTTOM);
					window.setWindowAnimations(R.style.animation);
					dialog.show();
					WindowManager m = ((Activity) context).getWindowManager();
					Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
					WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
					p.width = d.getWidth();
					dialog.getWindow().setAttributes(p); // 设置生效

				} else {

					MyToast.makeText(context, "服务器开小差！", Toast.LENGTH_LONG).show();

				}

			}

		}

		@Override
		protected InvokeResult<ShopAddBean> doInBackground(Void... params) {
			
			// Runs off the main thread; a null return is reported in onPostExecute as a failed
			// request.
			return HttpPara.HttpShopProductId(child._id);
			
		}
	}
	
	/**
	 * Rebuilds selection and totals in one pass and returns null; onPostExecute refreshes the
	 * summary and the list on the main thread.
	 */
	class PriceTask extends AsyncTask<Boolean, Void, BigDecimal>{

		@Override
		protected void onPostExecute(BigDecimal result) {
			super.onPostExecute(result);
			
			LoadDialog.getInstance().cancelDialog();
			
			activity.sumPrice(page);
			
			notifyDataSetChanged();
			
		}

		@Override
		protected BigDecimal doInBackground(Boolean... params) {
			
			// params[0] is the value passed to setTrue.
			boolean check=params[0];
			
			if(check){

				if(list!=null){
					for (ShopCartBean bean : list) {
						
						// A shop is checked unless fail is 1, traStatus is "off" or "tsb", or
						// deliStatus is "off".
						if(1 == bean.fail || "off".equals(bean.traStatus) || "off".equals(bean.deliStatus)  || "tsb".equals(bean.traStatus)){
							bean.check=false;
						}else{
							bean.check=true;
						}
						
						for (ShopCartProBean pbean : bean.products) {
							// Only products in a checked shop that are not deleted, have status
							// "on" and, when combinations exist, a first combination that is "on"
							// become checked; products that are already checked keep their flag.
							if(!bean.check || pbean.delFlg != 0 || pbean.check || !"on".equals(pbean.status) || (pbean.comProps!=null && pbean.comProps.size()>0 && !"on".equals(pbean.comProps.get(0).status))){
								continue;
							}
							pbean.check=true;
						}
					}
				}
				
				// Totals are rebuilt from scratch, not adjusted. Every checked product adds its
				// price and count, and each shop with something checked but a subtotal under
				// basePrice adds its deliPrice and sets manzu false. Example: shops at 12 (base
				// 20, fee 5) and 30 (base 20) total 12 + 5 + 30 = 47.
				BigDecimal price=new BigDecimal(0);
				BigDecimal num=new BigDecimal(0);
				if(list!=null && list.size()>0){
					for (ShopCartBean bean : list) {
						boolean boo=false;
						BigDecimal groupPrice=new BigDecimal(0);
						for (ShopCartProBean pbean : bean.products) {
							if(!pbean.check){
								continue;
							}
							boo=true;
							price=price.add(pbean.priceTotalBig);
							groupPrice=groupPrice.add(pbean.priceTotalBig);
							num = num.add(new BigDecimal(pbean.number));
						}
						if(groupPrice.compareTo(new BigDecimal(bean.basePrice))==-1 && boo){
							bean.manzu=false;
							price=price.add(new BigDecimal(bean.deliPrice));
						}else{
							bean.manzu=true;
						}
					}
				}
				// The fragment's totals are replaced outright, so any earlier step-by-step
				// adjustments are discarded.
				activity.getFragment(page).priceInt = price;
				activity.getFragment(page).numInt = num;	
			}else{
				
				// Clearing resets manzu to true everywhere, matching totals of 0 with no fees
				// counted.
				if(list!=null){
					for (ShopCartBean bean : list) {
						bean.check=false;
						bean.manzu=true;
						for (ShopCartProBean pbean : bean.products) {
							pbean.check=false;
						}
					}
				}

				activity.getFragment(page).priceInt = new BigDecimal(0);
				activity.getFragment(page).numInt = new BigDecimal(0);	
			}
			
			
			return null;
		}
		
	}
	
}
