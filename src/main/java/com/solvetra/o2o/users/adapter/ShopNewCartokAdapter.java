/*
 * Binds a list of shop carts to an expandable list, with one group row per shop and one child row
 * per product. The page field picks the mode. In mode 0 group rows show opening hours; otherwise
 * they show a message prompt that opens CartokMessageDialog. Child rows show the name, spec text,
 * an HTML price and an image. Only the last child of each group adds delivery-fee, first-order and
 * full-gift rows, which read promotion state from the hosting ShopCartokNewActivity. Row views are
 * reused through holders stored in view tags, and the shared holder fields are reassigned on every
 * bind.
 */
package com.solvetra.o2o.users.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.ShopCartBean;
import com.solvetra.o2o.users.bean.ShopCartProBean;
import com.solvetra.o2o.users.bean.ShopCartokPromotionsBean;
import com.solvetra.o2o.users.bean.ShopRuleBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.ui.ShopCartokNewActivity;
import com.solvetra.o2o.users.uictrl.CartokMessageDialog;
import com.solvetra.o2o.users.util.HtmlUtil;
import com.solvetra.o2o.users.util.ImageCartDisplayListener;
import com.solvetra.o2o.users.util.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShopNewCartokAdapter extends BaseExpandableListAdapter {
	Context context;
	List<ShopCartBean> list;
	List<Integer> items = new ArrayList<Integer>();
	List<Integer> groups = new ArrayList<Integer>();
	ViewHolder holder;
	ViewGroupHolder groupHolder;
	/**
	 * Prints at most two decimals and drops trailing zeros, so 12.50 becomes "12.5" and 8 becomes
	 * "8".
	 */
	DecimalFormat df = new DecimalFormat("#####0.##");
	/**
	 * Pads the integer part to at least two digits, so a minute value of 5 becomes "05" and 0
	 * becomes "00".
	 */
	DecimalFormat df0 = new DecimalFormat("####00.##");
	/**
	 * Labels indexed by the promotion id; index 0 is empty because an id of 0 never shows a
	 * first-order row.
	 */
	String[] firstStr = {"","新用户首单","今日首单","满就送"};
	private ImageCartDisplayListener animateFirstListener =  ImageCartDisplayListener.getInstance();
	// 0为超市,1为外卖
	int page = 1;

	/**
	 * With this constructor list stays null until SetList is called, and getGroupCount reports 0
	 * meanwhile.
	 */
	public ShopNewCartokAdapter(Context context,int page) {
		this.context = context;
		this.page = page;
	}
	public ShopNewCartokAdapter(Context context, List<ShopCartBean> list) {
		this.context = context;
		this.list = list == null ? new ArrayList<ShopCartBean>() : list;
	}

	/**
	 * Only swaps the reference, with a null argument becoming an empty list; the list view redraws
	 * only after notifyDataSetChanged.
	 */
	public void SetList(List<ShopCartBean> list){
		this.list = null;
		this.list = list == null ? new ArrayList<ShopCartBean>() : list;
	}
	/**
	 * Returns 0 while list is null, which is the state after the page-only constructor.
	 */
	@Override
	public int getGroupCount() {
		if (list != null){
			System.out.println("getGroupCount="+list.size());
			return list.size();
		}else{
			System.out.println("getGroupCount=0");
			return 0;
		}
	}

	/**
	 * A group whose products list is null counts as having no children.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).products != null ? list.get(groupPosition).products
				.size() : 0;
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

	/**
	 * Packs both positions into one id, so group 2 child 5 gives 2005; this stays unique only
	 * while a group has fewer than 1000 children.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition * 1000 + childPosition;
	}

	/**
	 * Ids come straight from positions, so they stay stable only while the list order is
	 * unchanged.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// The holder is created once per inflated view and recovered from its tag when the view is
		// recycled.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shop_cartok_new_group_adapter, null);
			groupHolder = new ViewGroupHolder(convertView);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (ViewGroupHolder) convertView.getTag();
		}
		final ShopCartBean group = list.get(groupPosition);
		groupHolder.name.setText(group.shopName);
		if(page == 0){
			// Converts begin and end seconds to hour:minute, so 28800 becomes 8 with minutes
			// formatted by df0 to "00", giving "(8:00-…)".
			groupHolder.text.setText("("+df.format(group.beginTime/3600)+":"+df0.format(group.beginTime%3600/60)+"-"+df.format(group.endTime/3600)+":"+df0.format(group.endTime%3600/60)+")");
			groupHolder.message_layout.setVisibility(View.GONE);
			groupHolder.button.setText("");
			// INVISIBLE hides the button but keeps its space, whereas the message row uses GONE
			// and collapses.
			groupHolder.button.setVisibility(View.INVISIBLE);
		}else
		{
			groupHolder.button.setVisibility(View.VISIBLE);
			// Chooses the button label by whether the shop already has a message, and shows that
			// message only when it is non-empty.
			if(group.message != null && group.message.length() > 0){
				groupHolder.message.setText(group.message);
				groupHolder.button.setText("修改留言");
				groupHolder.message_layout.setVisibility(View.VISIBLE);
			}else{
				groupHolder.message_layout.setVisibility(View.GONE);
				groupHolder.button.setText("去留言");
			}
			
			groupHolder.text.setText("");
		}
		// The listener is replaced on every bind so that it captures this position's group, not
		// the group a recycled view last held.
		groupHolder.button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CartokMessageDialog cartokMessageDialog = new CartokMessageDialog(context,R.style.cart_dialog,group,ShopNewCartokAdapter.this);
				cartokMessageDialog.show();
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shop_cartok_new_item_adapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShopCartProBean probean = list.get(groupPosition).products
				.get(childPosition);
		holder.name.setText(probean.name);
		
		// Summary rows appear only under the group's last product; the else branch hides them so
		// that recycled views don't carry them onto other rows.
		if(childPosition == list.get(groupPosition).products.size()-1){
			//配送费
			final ShopCartBean group = list.get(groupPosition);
			// The delivery fee row is shown only while the manzu flag is false.
			if(!group.manzu){
				holder.deli.setText("￥"+df.format(group.deliPrice));
				holder.deliLine.setVisibility(View.VISIBLE);
				holder.deliLayout.setVisibility(View.VISIBLE);
			}else{
				holder.deliLine.setVisibility(View.GONE);
				holder.deliLayout.setVisibility(View.GONE);
			}
			//首单立减 判断首单是否显示
			boolean firstBoo = false;
			// Requires context to be a ShopCartokNewActivity; any other context fails this cast
			// when a last child is bound.
			ShopCartokNewActivity activity = (ShopCartokNewActivity) context;
			ShopCartokPromotionsBean promotions = activity.promotions;
			// The first-order row appears only on the first group, outside mode 0, and when a
			// promotion with a nonzero id exists.
			if(promotions != null && promotions._id != 0 && groupPosition == 0 && page != 0){
				firstBoo = true;
				holder.first.setText("￥"+df.format(promotions.price));
				// promotions._id indexes firstStr directly, so it must lie between 1 and 3.
				holder.firstname.setText(firstStr[promotions._id]);
				holder.firstLine.setVisibility(View.VISIBLE);
				holder.firstLayout.setVisibility(View.VISIBLE);
			}else
			{
				holder.firstLine.setVisibility(View.GONE);
				holder.firstLayout.setVisibility(View.GONE);
			}
			//满就送 isControl为1且显示首单时 不显示满就送
			int isControl = activity.isControl;
			// The full-gift row needs a nonzero gift amount and is suppressed when isControl is 1
			// and the first-order row was shown on this same row.
			if(group.rule != null && group.rule.song != 0 && !(isControl == 1 && firstBoo)){
				ShopRuleBean ruleBean = group.rule;
				holder.man.setText("￥"+df.format(ruleBean.song));
				holder.manName.setText("满"+ruleBean.man+"送"+ruleBean.song);
				holder.manLayout.setVisibility(View.VISIBLE);
				holder.manLine.setVisibility(View.VISIBLE);
			}else{
				holder.manLayout.setVisibility(View.GONE);
				holder.manLine.setVisibility(View.GONE);
			}
		}else{
			holder.firstLine.setVisibility(View.GONE);
			holder.firstLayout.setVisibility(View.GONE);
			holder.deliLine.setVisibility(View.GONE);
			holder.deliLayout.setVisibility(View.GONE);
			holder.manLayout.setVisibility(View.GONE);
			holder.manLine.setVisibility(View.GONE);
		}
		
		// 规格文字
		String parameter = "";
		// 是否有商品规格
		if (probean.comProps != null && probean.comProps.size() > 0
				&& probean.comProps.get(0).props != null
				&& probean.comProps.get(0).props.size() > 0) {
			// Only the first spec entry is read; each prop becomes "prop:value;", so two props
			// give "size:L;color:red;".
			for (int i = 0; i < probean.comProps.get(0).props.size(); i++) {
				parameter += probean.comProps.get(0).props.get(i).prop + ":"
						+ probean.comProps.get(0).props.get(i).value + ";";
			}
			holder.parameter.setText(parameter);
			holder.parameter.setVisibility(View.VISIBLE);
		} else {
			holder.parameter.setVisibility(View.GONE);
		}
		// 设置价格
		String price = "";
		// A positive rate gives a discounted price of base × rate/10, with the base taken from the
		// first spec price when specs exist; for example, base 20 and rate 8 give "¥ 16" above a
		// struck-through "¥ 20" and the quantity.
		if (probean.rate > 0) {
			price += "<font color=\"#F36334\">¥ "
					+ df.format(new BigDecimal(
							(probean.comProps != null
									&& probean.comProps.size() > 0 ? probean.comProps
									.get(0).price : probean.price) + "").multiply(new BigDecimal(
							probean.rate + "").divide(new BigDecimal(10))))
					+ "</font><font color=\"#999999\"><br><s>¥ "
					+ df.format(probean.comProps != null
							&& probean.comProps.size() > 0 ? new BigDecimal(
							probean.comProps.get(0).price) : new BigDecimal(
							probean.price))
					+ "</s><br>×" + probean.number + "</font>";
		} else {
			// Without a rate, only the base price and the quantity are shown.
			price += "<font color=\"#F36334\">¥ "
					+ df.format(probean.comProps != null
							&& probean.comProps.size() > 0 ? new BigDecimal(
							probean.comProps.get(0).price) : new BigDecimal(
							probean.price))
					+ "</font><font color=\"#999999\"><br>×" + probean.number
					+ "</font><br>";
		} 
		// HtmlUtil handles tags Html.fromHtml leaves to a tag handler, such as the strikethrough
		// used for the original price.
		holder.price.setText(Html.fromHtml(price, null, new HtmlUtil()));
		 //设置图片
		 if(probean.imgUrl != null && probean.imgUrl.length() > 0){
			 // Bitmaps kept in the listener's map are keyed by the full URL and reused without
			 // going through the loader again. A load still pending for this recycled view is then
			 // cancelled, so it can't land later.
			 if(!animateFirstListener.map.containsKey(Config.ImgServer+ probean.imgUrl +Config.ImgLast)){
				 ImageLoader.getInstance().displayImage(Config.ImgServer+ probean.imgUrl +Config.ImgLast, holder.img, OptionsUtil.getOptions(), animateFirstListener);
			 }else{
				 // Cancelling first keeps a slower pending load for this recycled view from later
				 // overwriting the cached bitmap set here.
				 ImageLoader.getInstance().cancelDisplayTask(holder.img);
				 holder.img.setImageBitmap(animateFirstListener.map.get(Config.ImgServer+ probean.imgUrl +Config.ImgLast));
			 }
		 }else{
			 // Products without an image URL still go through the loader, with an empty URI and
			 // the same options and listener.
			 ImageLoader.getInstance().displayImage("", holder.img, OptionsUtil.getOptions(), animateFirstListener);
		 }
		 
		 //是否超市商家显示优惠
		 if(page == 1){//外卖
			 // The hui label is hidden in mode 1 and shown in every other mode.
			 holder.hui.setVisibility(View.GONE);
		 }else{
			 holder.hui.setVisibility(View.VISIBLE);
		 }
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Caches child-row views so that findViewById runs once per inflated row.
	 */
	class ViewHolder {
		TextView name,parameter,price,hui,deli,deliLine,first,firstname,firstLine,man,manName,manLine;
		LinearLayout deliLayout,firstLayout,manLayout;
		ImageView img;
		ViewHolder(View view){
			name = (TextView) view.findViewById(R.id.cartok_name);
			parameter =  (TextView) view.findViewById(R.id.cartok_parameter);
			price =  (TextView) view.findViewById(R.id.cartok_price);
			img =  (ImageView) view.findViewById(R.id.cartok_img);
			hui =  (TextView) view.findViewById(R.id.cartok_hui);
			deli =  (TextView) view.findViewById(R.id.cartok_delivery_price);
			deliLine = (TextView) view.findViewById(R.id.cartok_delivery_line);
			deliLayout = (LinearLayout) view.findViewById(R.id.cartok_delivery_layout);
			first =  (TextView) view.findViewById(R.id.cartok_first_price);
			firstname = (TextView) view.findViewById(R.id.cartok_first_name);
			firstLine = (TextView) view.findViewById(R.id.cartok_first_line);
			firstLayout = (LinearLayout) view.findViewById(R.id.cartok_first_layout);
			man = (TextView) view.findViewById(R.id.cartok_man_price);
			manName= (TextView) view.findViewById(R.id.cartok_man_name);
			manLine = (TextView) view.findViewById(R.id.cartok_man_line);
			manLayout = (LinearLayout) view.findViewById(R.id.cartok_man_layout);
		}
	}

	/**
	 * Caches group-row views; it reuses the cartok_name id, which lives in the separate group
	 * layout.
	 */
	class ViewGroupHolder {
		TextView name,text,button,message;
		LinearLayout layout,message_layout;

		ViewGroupHolder(View view){
			name = (TextView) view.findViewById(R.id.cartok_name);
			text = (TextView) view.findViewById(R.id.cartok_text);
			button =  (TextView) view.findViewById(R.id.cartok_button);
			message = (TextView) view.findViewById(R.id.cartok_message);
			layout = (LinearLayout) view.findViewById(R.id.cartok_layout);
			message_layout = (LinearLayout) view.findViewById(R.id.cartok_message_layout);
		}
	}

	/**
	 * Reads the img source attribute as a numeric resource id and returns that drawable.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {

			Drawable drawable = null;
			int id = Integer.parseInt(source);
			drawable = context.getResources().getDrawable(id);
			// 设置drawable 的 bounds
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth() + 10,
					drawable.getIntrinsicHeight() + 10);
			// The bounds are 10 pixels wider and taller than the drawable's intrinsic size.
			return drawable;

		}
	};
}
