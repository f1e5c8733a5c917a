/*
 * Shows a product in a dialog where the user picks one value per option, sees the matching price,
 * sets a quantity and adds the item to the local cart. init fills three maps keyed by the joined
 * option values of each combination, then setParameter builds the option buttons. Each button
 * press goes through setPrice, which rebuilds the key and sets selectState. The confirm branch of
 * onClick reads selectState and keyStr to decide between prompting, refusing or writing a
 * SqlCartBean through CartManager, then adjusts the shared Config.NUMBER count and asks a host
 * context that implements ParameterDialogInterface to refresh.
 */
package com.solvetra.o2o.users.uictrl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.ShopDetailBean;
import com.solvetra.o2o.users.bean.SqlCartBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.database.CartManager;
import com.solvetra.o2o.users.interfaces.ParameterDialogInterface;
import com.solvetra.o2o.users.interfaces.ParameterInterface;
import com.solvetra.o2o.users.util.AnimUtil;
import com.solvetra.o2o.users.util.HtmlUtil;
import com.solvetra.o2o.users.util.ImageCartDisplayListener;
import com.solvetra.o2o.users.util.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopParameterDialog extends Dialog implements View.OnClickListener,
		ParameterInterface {

	private ImageView cha, jia, jian;
	private ShopDetailBean bean;
	private AsyncImageView img;
	private TextView name, price, type, line,okText;
	private Context context;
	private LinearLayout ok, list, numLayout;
	private Button[] selected;
	private EditText number;
	private String[] values;
	/**
	 * Combination price keyed by "+" before each option value in order, e.g. values Red and L give
	 * "+Red+L"; setPrice builds keyStr the same way, so the two match only when values follow the
	 * same option order.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Status per combination key; an empty status from the bean is stored as "on", which setPrice
	 * treats as on sale.
	 */
	private Map<String, String> statusMap = new HashMap<String, String>();
	/**
	 * Combination id per key, saved as the cart record's parameter on confirm.
	 */
	private Map<String, String> idMap = new HashMap<String, String>();
	/**
	 * Option names not yet picked; setPrice removes a name on its first pick and, once the list is
	 * empty, shows the full selection instead of the prompt.
	 */
	private List<String> types = new ArrayList<String>();
	private int position;
	/**
	 * 0 until the picked values form a known combination, 1 when they match one whose status is
	 * not "on", 2 when they match one on sale; the confirm branch in onClick depends on exactly
	 * these values.
	 */
	private int selectState = 0;
	private String keyStr = "";
	/**
	 * 1 when opened from the cart, making confirm replace the existing record instead of only
	 * adding one.
	 */
	private int cart = 0;
	/**
	 * Passed back through Refresh(page); constructors that do not take it leave it at 0.
	 */
	private int page = 0;
	private ImageCartDisplayListener animateFirstListener = ImageCartDisplayListener
			.getInstance();

	public ShopParameterDialog(Context context, int theme,
			ShopDetailBean shopDetailbean, int cart, int page) {
		super(context, theme);
		this.page = page;
		this.context = context;
		this.bean = shopDetailbean;
		this.cart = cart;
	}
	public ShopParameterDialog(Context context, int theme,
			ShopDetailBean shopDetailbean, int cart) {
		super(context, theme);
		this.context = context;
		this.bean = shopDetailbean;
		this.cart = cart;
	}

	public ShopParameterDialog(Context context, int theme,
			ShopDetailBean shopDetailbean) {
		super(context, theme);
		this.context = context;
		this.bean = shopDetailbean;

	}

	public ShopParameterDialog(Context context, ShopDetailBean shopDetailbean) {
		super(context);
		this.context = context;
		this.bean = shopDetailbean;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail_dialog);
		init();
	}

	private void init() {
		ok = (LinearLayout) this.findViewById(R.id.parameter_ok);
		ok.setOnClickListener(this);
		img = (AsyncImageView) this.findViewById(R.id.parameter_img);
		name = (TextView) this.findViewById(R.id.parameter_name);
		price = (TextView) this.findViewById(R.id.parameter_price);
		type = (TextView) this.findViewById(R.id.parameter_type);
		list = (LinearLayout) this.findViewById(R.id.parameter_list);
		jian = (ImageView) this.findViewById(R.id.parameter_jian);
		jian.setOnClickListener(this);
		cha = (ImageView) this.findViewById(R.id.parameter_cha);
		cha.setOnClickListener(this);
		jia = (ImageView) this.findViewById(R.id.parameter_jia);
		jia.setOnClickListener(this);
		numLayout = (LinearLayout) this
				.findViewById(R.id.parameter_number_layout);
		line = (TextView) this.findViewById(R.id.parameter_line);
		okText=(TextView) this.findViewById(R.id.parameter_text);
		if(bean.numberCart==1){
			okText.setText("确认");
		}
		number = (EditText) this.findViewById(R.id.parameter_number);
		// A quantity already held by the bean is shown; otherwise the field starts at 1.
		number.setText(bean.numberCart > 0 ? bean.numberCart + "" : "1");
		number.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on both focus gain and loss, so an emptied field is restored to 1 as soon
				// as focus leaves it.
				if (number.getText().toString().trim().length() < 1) {
					number.setText("1");
					MyToast.makeText(context, "数量不能少于1", Toast.LENGTH_LONG).show();
				}
			}
		});
		// Falls back to the bundled product icon when there is no first image URL.
		if (bean.imgUrls != null && bean.imgUrls.size() > 0) {
			if (bean.imgUrls.get(0) != null) {
				ImageLoader.getInstance().displayImage(
						Config.ImgServer + bean.imgUrls.get(0) + Config.ImgLast,
						img, OptionsUtil.getOptions(), animateFirstListener);
			} else {
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.icon_product, img);
			}
		} else {
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.icon_product, img);
		}

		name.setText(bean.name);
		String priceNum = "";
		// A positive rate is applied as tenths of the price: price 20 and rate 8 give 20 × 0.8 =
		// 16.00 in red, with the original 20.00 struck through below; dividing by 10 always
		// terminates, so divide needs no rounding mode here.
		if (bean.rate > 0) {
			priceNum = priceNum+ "<font color=\"#FF0000\">" + "¥ "+ new BigDecimal("" + bean.price)
							.multiply(new BigDecimal("" + bean.rate).divide(new BigDecimal(10))).setScale(2,BigDecimal.ROUND_HALF_EVEN).toString()
					+ "</font>"
					+ "<font color=\"#999999\">" + "<br><s>" + "¥ " + new BigDecimal("" + bean.price).setScale(2,BigDecimal.ROUND_HALF_EVEN) + "</s></font>";
		} else {
			priceNum = priceNum+ "<font color=\"#FF0000\">" + "¥ "+ new BigDecimal("" + bean.price).setScale(2,BigDecimal.ROUND_HALF_EVEN).toString()
					+ "</font>"
					+ "<font color=\"#999999\">"+"" + "</font>";
		}
		price.setText(Html.fromHtml(priceNum, null, new HtmlUtil()));
		// Every option name is listed in quotes as the selection prompt and recorded in types.
		if(bean.mulitiProps!=null&&bean.mulitiProps.size()>0){
			String typeStr="";
			for(int i= 0;i<bean.mulitiProps.size();i++){
				types.add(bean.mulitiProps.get(i).prop);
				typeStr+="\""+bean.mulitiProps.get(i).prop+"\"";
			}
			type.setText("请选择"+typeStr);
			type.setVisibility(View.VISIBLE);
		}else{
			type.setVisibility(View.GONE);
		}

		// For each combination the key joins its values in order, e.g. "+Red+L"; a duplicate key
		// keeps the last combination's price, status and id.
		for (int i = 0; i < bean.combProps.size(); i++) {
			String key = "";
			for (int j = 0; j < bean.combProps.get(i).props.size(); j++) {
				key += "+" + bean.combProps.get(i).props.get(j).value;
			}
			map.put(key, bean.combProps.get(i).price + "");

			statusMap.put(
					key,
					bean.combProps.get(i).status.length() > 0 ? bean.combProps
							.get(i).status : "on");
			idMap.put(key, bean.combProps.get(i)._id);
		}
		// values must exist before setParameter, because preselected buttons call setPrice, which
		// writes into it. Reusing bean.value keeps earlier picks as preselections; a new array is
		// stored back into the bean, so picks made here are seen through the bean as well, since
		// both refer to the same array.
		if (bean.value != null && bean.value.length > 0) {
			values = bean.value;
		}else{
			values = new String[bean.mulitiProps.size()];
			bean.value = values;
		}
		setParameter();
		// Keys 0 and 1 show all three views; key 2 hides the confirm button, and the quantity row
		// and divider become INVISIBLE, so they still take their space.
		if(bean.key==0){
			ok.setVisibility(View.VISIBLE);
			numLayout.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}else if(bean.key==1){
			ok.setVisibility(View.VISIBLE);
			numLayout.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}else if(bean.key==2){
			ok.setVisibility(View.GONE);
			numLayout.setVisibility(View.INVISIBLE);
			line.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.parameter_cha:
			this.cancel();
			break;
		case R.id.parameter_jian:
			// An empty field is first set to 2 so the decrement leaves 1; otherwise the value
			// drops by one, clamped at 0, which confirm later refuses.
			if (number.getText().toString().trim().length() < 1) {
				number.setText("2");
				MyToast.makeText(context, "数量不能少于1", Toast.LENGTH_LONG).show();
			}
			number.setText((Integer.parseInt(number.getText().toString()) - 1)
					+ "");
			if (Integer.parseInt(number.getText().toString()) < 0) {
				number.setText("0");
			}
			break;
		case R.id.parameter_jia:
			// An empty field becomes 0 so the increment leaves 1.
			if (number.getText().toString().trim().length() < 1) {
				number.setText("0");
				MyToast.makeText(context, "数量不能少于1", Toast.LENGTH_LONG).show();
			}
			number.setText((Integer.parseInt(number.getText().toString()) + 1)
					+ "");
			if (Integer.parseInt(number.getText().toString()) < 0) {
				number.setText("0");
			}
			break;
		case R.id.parameter_ok:
			System.out.println("para="+bean.parameterId);
			if (number.getText().toString().trim().length() < 1) {
				MyToast.makeText(context, "请输入购买数量!", Toast.LENGTH_LONG)
						.show();
			}else {
				// While the product has combinations and no known one is fully picked, the option
				// prompt is animated to draw attention instead of adding anything.
				if (selectState == 0&&bean.combProps != null && bean.combProps.size() > 0) {
					System.out.println("aaaaaaaaa");
					AnimUtil.TranslateAnim(0f, 0.2f, 0f, 0f, 300, type, 1);
				} else if (selectState == 1) {
					MyToast.makeText(context, "该产品已下架！", Toast.LENGTH_LONG)
							.show();
				} else if (selectState == 2||(bean.parameterId!=null&&bean.parameterId.length()<1)) {
					CartManager manager = new CartManager(context);
					SqlCartBean sqlbean = new SqlCartBean();
					sqlbean._id = bean._id;
					sqlbean.number = Integer.parseInt(number.getText()
							.toString());
					// A quantity of 0 or less, reachable through the minus button, is refused.
					if(sqlbean.number<=0){
						MyToast.makeText(context, "请选择购买数量!", Toast.LENGTH_LONG)
						.show();
					}else{
						//如果从购物车进入，先删除原记录，然后添加购物车
						if(cart==1){
							// The old record is found by product id, its previous parameter id and
							// address, and removed before the new one is added.
							manager.delete(bean._id,bean.parameterId,bean.cart.addr);
						}
						sqlbean.shopId = bean._shopId;
						sqlbean.lat = bean.cart.lat;
						sqlbean.lng = bean.cart.lng;
						sqlbean.addr = bean.cart.addr;
						// idMap.get returns the id for the key last built by setPrice, or null
						// when keyStr is not a known key.
						if (bean.combProps != null && bean.combProps.size() > 0)
							sqlbean.parameter = idMap.get(keyStr);
						else
							sqlbean.parameter = "";
						manager.add(sqlbean);
						MyToast.makeText(context, "已加入购物车!", Toast.LENGTH_LONG)
								.show();
						// The shared cart count grows by the quantity added here, less the quantity
						// of the record deleted above when coming from the cart.
						Config.NUMBER = Config.NUMBER.add(new BigDecimal(
								sqlbean.number - (cart == 1 ? bean.numberCart : 0)));
						//通知所在页面刷新
						if(context instanceof ParameterDialogInterface){
							// Both callbacks are invoked, the plain one and the one carrying page.
							ParameterDialogInterface activity=(ParameterDialogInterface) context;
							activity.Refresh();
							activity.Refresh(page);
						}
						this.cancel();
					}
				}
			}
			break;
		}
	}

	/**
	 * 选择商品参数后更新价格
	 */
	@Override
	public void setPrice(int position, String value) {
		// Without combinations the map is empty, so a pick changes neither the stored value nor
		// the price.
		if (map.size() > 0) {
			values[position] = value;
			keyStr = "";
			// Options not yet picked hold null and join as "+null", so the key can match only once
			// every option has a value.
			for (int i = 0; i < values.length; i++) {
				keyStr += "+" + values[i];
			}
			// List.remove drops only the first matching name, so picking again in the same row
			// leaves types unchanged.
			types.remove(bean.mulitiProps.get(position).prop);
			type.setText(type.getText().toString().replace("\""+bean.mulitiProps.get(position).prop+"\"","" ));
			// Once every option is picked, the prompt shows the choice without the leading plus,
			// e.g. "Red+L".
			if(types.size()==0)
				type.setText(keyStr.subSequence(1, keyStr.length()));

			// The state is recomputed on every pick, so switching to an unknown combination falls
			// back to 0.
			selectState = 0;
			if (map.containsKey(keyStr)) {
				selectState = 1;
				if ("on".equals(statusMap.get(keyStr))) {
					selectState = 2;
					String priceNum = "";
					// Same rate rule as in init, applied to this combination's price instead of
					// the base price.
					if (bean.rate > 0) {
						priceNum = priceNum + "<font color=\"#FF0000\">"+"¥ "
								+ new BigDecimal(map.get(keyStr))
										.multiply(new BigDecimal("" + bean.rate)
												.divide(new BigDecimal(10))).setScale(2,BigDecimal.ROUND_HALF_EVEN).toString()
						+ "</font>"
						+ "<font color=\"#999999\">" + "<br><s>" + "¥ "
								+ new BigDecimal(map.get(keyStr)).setScale(2,BigDecimal.ROUND_HALF_EVEN)
						+ "</s></font>";
						
						
					} else {
						priceNum = priceNum + "<font color=\"#FF0000\">" + "¥ "
								+ new BigDecimal(map.get(keyStr)).setScale(2,BigDecimal.ROUND_HALF_EVEN).toString()
						+ "</font>"
						+ "<font color=\"#999999\">"
						+"" + "</font>";
					}
					price.setText(Html.fromHtml(priceNum, null, new HtmlUtil()));
				} else {
					// A matching combination that is not on sale still shows its price, followed
					// by the off-sale label in red.
					String priceNum = "";
					if (bean.rate > 0) {
						priceNum = priceNum + "<font color=\"#999999\">" + "¥ "
								+ new BigDecimal(map.get(keyStr))
										.multiply(new BigDecimal("" + bean.rate)
												.divide(new BigDecimal(10))).setScale(2,BigDecimal.ROUND_HALF_EVEN).toString()
						+ "</font>"
						+ "<font color=\"#FF0000\">"
						+ "  已下架" + "</font >"
						+ "<font color=\"#999999\">" + "<br><s>" + "¥ "
								+ new BigDecimal(map.get(keyStr)).setScale(2,BigDecimal.ROUND_HALF_EVEN)
						+ "</s></font>";
					} else {
						priceNum = priceNum
								+ "<font color=\"#FF0000\">"
								+ "¥ "
								+ new BigDecimal(map.get(keyStr)).setScale(2,BigDecimal.ROUND_HALF_EVEN).toString()
						+ "</font>"
						+ "<font color=\"#FF0000\">"
						+ "  已下架" + "</font >"
						+ "<font color=\"#999999\">"+"" + "</font>";
					}
					price.setText(Html.fromHtml(priceNum, null, new HtmlUtil()));
				}
			}
		}
	}

	/**
	 * This builds one row of buttons per option. It runs after values and map are filled, because
	 * a preselected value calls setPrice.
	 */
	public void setParameter() {
		// 添加参数列表数据
		selected = new Button[bean.mulitiProps.size()];
		System.out.println("number="+bean.mulitiProps.size());
		// The field position serves as the loop counter and ends equal to the option count, so
		// each button carries its row index in its tag for the click handler to read.
		for (position = 0; position < bean.mulitiProps.size(); position++) {
			View convertView = LayoutInflater.from(context).inflate(
					R.layout.shop_parameter_adapter, null);
			TextView name = (TextView) convertView.findViewById(R.id.shop_name);
			FlowLayout layout = (FlowLayout) convertView
					.findViewById(R.id.shop_layout);
			name.setText(bean.mulitiProps.get(position).prop);
			for (int i = 0; i < bean.mulitiProps.get(position).values.size(); i++) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.shop_preview_item, null);
				System.out.println("position"+position);
				Button button = (Button) view.findViewById(R.id.shop_item);
				button.setTag(position);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Button b=(Button) v;
						int position=(Integer) b.getTag();
						System.out.println("position"+position);
						// Only one button per row stays highlighted: the previous one in this row
						// is reset to the unselected style first.
						if (selected[position] != null) {
							selected[position]
									.setBackgroundResource(R.drawable.shape_frame_oval0_selector);
							selected[position].setTextColor(Color
									.parseColor("#999999"));
						}

						selected[position] = ((Button) v);
						v.setBackgroundResource(R.drawable.shape_frame_oval0_pressed);
						((Button) v).setTextColor(Color.parseColor("#FFFFFF"));
						setPrice(position, ((Button) v).getText().toString());
					}
				});
				button.setText(bean.mulitiProps.get(position).values.get(i));
				// A value preselected in bean.value for this row is highlighted and priced at
				// once, as if it had been clicked.
				if (bean.value != null && bean.value.length > 0&&bean.value.length>position&&bean.mulitiProps!=null){
						if(bean.mulitiProps.get(position).values.get(i).equals(bean.value[position])){
							button.setBackgroundResource(R.drawable.shape_frame_oval0_pressed);
							button.setTextColor(Color.parseColor("#FFFFFF"));
							setPrice(position, button.getText().toString());
							selected[position] = button;
						}
				}
				layout.addView(view);
			}
			list.addView(convertView);
		}
	}
	
	@Override  
    public void cancel() {  
        super.cancel();  
    }  
}
