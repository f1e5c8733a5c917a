/*
 * Shows a product's options in a dialog where the user picks one value per property, sets a
 * quantity and adds the item to the local cart. init fills the header from the bean and indexes
 * every price combination by a key built from its values. It then builds one button row per
 * property. Each pick goes through setPrice, which rebuilds the key, looks up that combination's
 * price and status, and records the outcome in selectState. The confirm button reads selectState
 * to shake the prompt, refuse an off-sale combination, or write a SqlCartBean through CartManager,
 * bump the global cart count and ask the host context to refresh.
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

public class ShopParameterCartDialog extends Dialog implements View.OnClickListener, ParameterInterface {

	private ImageView jian, jia, cha;
	private LinearLayout ok, list, numLayout;
	private EditText number;
	private TextView name, price, type, line, line1, okText;
	/**
	 * Used only as setParameter's loop counter. After that loop it equals the property count,
	 * which is why button clicks read their row from the tag instead.
	 */
	private int position;
	/**
	 * The highlighted button of each property row, indexed like mulitiProps, so a new pick can
	 * restore the old button's style.
	 */
	private Button[] selected;
	private AsyncImageView img;
	/**
	 * The chosen value per property index, null until picked. It is the same array as bean.value,
	 * so picks persist on the bean.
	 */
	private String[] values;
	/**
	 * Maps a combination key, a '+' before each value in order (e.g. "+Red+L"), to that
	 * combination's price as a string.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Combination key to status; an empty status is stored as "on".
	 */
	private Map<String, String> statusMap = new HashMap<String, String>();
	private Map<String, String> idMap = new HashMap<String, String>();
	/**
	 * Names of properties not yet picked; empty once every row has a pick.
	 */
	private List<String> types = new ArrayList<String>();
	/**
	 * 0 means no known full combination is picked, 1 means the picked combination's status is not
	 * "on", and 2 means it is "on" and can be added.
	 */
	private int selectState = 0;
	private String keyStr = "";
	private ShopDetailBean bean;
	/**
	 * 1 when editing an existing cart row, which is deleted before the new row is added.
	 */
	private int cart = 0;
	/**
	 * Handed back to the host through Refresh(page).
	 */
	private int page = 0;
	private Context context;
	private ImageCartDisplayListener animateFirstListener = ImageCartDisplayListener.getInstance();

	public ShopParameterCartDialog(Context context, int theme, ShopDetailBean bean) {
		super(context, theme);
		this.context = context;
		this.bean = bean;
	}

	public ShopParameterCartDialog(Context context, int theme, ShopDetailBean bean, int cart) {
		super(context, theme);
		this.context = context;
		this.bean = bean;
		this.cart = cart;
	}

	/**
	 * cart and page stay 0 in the other constructors, so only this form and the one above enable
	 * edit mode, and only this one passes a page.
	 */
	public ShopParameterCartDialog(Context context, int theme, ShopDetailBean bean, int cart, int page) {
		super(context, theme);
		this.page = page;
		this.context = context;
		this.bean = bean;
		this.cart = cart;
	}

	public ShopParameterCartDialog(Context context, ShopDetailBean bean) {
		super(context);
		this.context = context;
		this.bean = bean;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail_dialog);
		// init has to follow setContentView because it looks up every view by id.
		init();
	}

	private void init() {
		ok = (LinearLayout) findViewById(R.id.parameter_ok);
		ok.setOnClickListener(this);
		img = (AsyncImageView) findViewById(R.id.parameter_img);
		name = (TextView) findViewById(R.id.parameter_name);
		price = (TextView) findViewById(R.id.parameter_price);
		type = (TextView) findViewById(R.id.parameter_type);
		list = (LinearLayout) findViewById(R.id.parameter_list);
		jian = (ImageView) findViewById(R.id.parameter_jian);
		jian.setOnClickListener(this);
		cha = (ImageView) findViewById(R.id.parameter_cha);
		cha.setOnClickListener(this);
		jia = (ImageView) findViewById(R.id.parameter_jia);
		jia.setOnClickListener(this);
		numLayout = (LinearLayout) findViewById(R.id.parameter_number_layout);
		line = (TextView) findViewById(R.id.parameter_line);
		line1 = (TextView) findViewById(R.id.parameter_line_one);

		okText = (TextView) findViewById(R.id.parameter_text);
		if (bean.okStr == 2) {
			okText.setText("确认");
		}
		number = (EditText) findViewById(R.id.parameter_number);
		// A stored cart quantity above 0 is reused, so editing a row starts at its current count;
		// otherwise the field starts at 1.
		number.setText(bean.numberCart > 0 ? bean.numberCart + "" : "1");
		number.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on both gaining and losing focus. An empty field is reset to 1 with a
				// toast.
				if (number.getText().toString().trim().length() < 1) {
					number.setText("1");
					MyToast.makeText(context, "数量不能少于1", Toast.LENGTH_LONG).show();
				}
			}
		});

		// Only the first image URL is shown, wrapped in the server prefix and suffix from Config.
		// With no usable URL a bundled placeholder is loaded.
		if ((bean.imgUrls != null) && (bean.imgUrls.size() > 0) && (bean.imgUrls.get(0) != null)) {
			ImageLoader.getInstance().displayImage(Config.ImgServer + bean.imgUrls.get(0) + Config.ImgLast, img,
					OptionsUtil.getOptions(), animateFirstListener);
		} else {
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.icon_product, img);
		}

		name.setText(bean.name);

		String priceNum = "";
		if (bean.rate > 0) {
			// With a rate, the shown price is price * rate/10 at 2 decimals, half-even. For
			// example, price 100 and rate 8.5 give 100 * 0.85 = 85.00, with the original 100.00
			// struck through below. Dividing by 10 always terminates, so the exact divide cannot
			// throw.
			priceNum += "<font color=\"#FF0000\">¥ "
					+ new BigDecimal(bean.price + "").multiply(
							new BigDecimal(bean.rate + "").divide(new BigDecimal(10))).setScale(2,
							BigDecimal.ROUND_HALF_EVEN) + "</font>";
			priceNum += "<font color=\"#999999\"><br><s>¥ " + new BigDecimal(bean.price + "").setScale(2, BigDecimal.ROUND_HALF_EVEN) + "</s<\font>";
		} else {
			priceNum += "<font color=\"#FF0000\">¥ " + new BigDecimal(bean.price + "").setScale(2, BigDecimal.ROUND_HALF_EVEN) + "</font>";
			priceNum += "<font color=\"#999999\"></font>";
		}
		price.setText(Html.fromHtml(priceNum, null, new HtmlUtil()));
		if (bean.mulitiProps != null && bean.mulitiProps.size() > 0) {
			String typeStr = "";
			// Every property name is both queued in types and quoted into the prompt, so setPrice
			// can strike each one out as it is picked.
			for (int i = 0; i < bean.mulitiProps.size(); i++) {
				types.add(bean.mulitiProps.get(i).prop);
				typeStr += "\"" + bean.mulitiProps.get(i).prop + "\"";
			}
			type.setText("请选择" + typeStr);
			type.setVisibility(View.VISIBLE);
		}else{
			type.setVisibility(View.GONE);
		}
		// combProps must be non-null here. Each combination's values are joined in order, so
		// values Red and L give "+Red+L". This matches setPrice's key only if combination props
		// follow the order of mulitiProps.
		for (int i = 0; i < bean.combProps.size(); i++) {
			String key = "";
			for (int j = 0; j < bean.combProps.get(i).props.size(); j++) {
				key = key + "+" + bean.combProps.get(i).props.get(j).value;
			}
			map.put(key, bean.combProps.get(i).price + "");
			statusMap.put(key, bean.combProps.get(i).status.length() > 0 ? bean.combProps.get(i).status : "on");
			idMap.put(key, bean.combProps.get(i)._id);
		}

		if (bean.value != null && bean.value.length > 0) {
			values = bean.value;
		} else {
			// A fresh array is stored back on the bean, so picks made now are kept for the next
			// dialog on the same bean. mulitiProps must be non-null on this path.
			values = new String[bean.mulitiProps.size()];
			bean.value = values;
		}

		// Must run after the maps and values are filled, because preselected values call setPrice,
		// which reads both.
		setParameter();

		if (bean.mulitiProps != null && bean.mulitiProps.size() > 0) {
			line1.setVisibility(View.VISIBLE);
		} else {
			line1.setVisibility(View.GONE);
		}
		// key 2 is a view-only mode: the confirm button is removed, while the quantity row and
		// line stay invisible but keep their space. Values other than 0, 1 and 2 leave the layout
		// defaults.
		if (bean.key == 0) {
			ok.setVisibility(View.VISIBLE);
			numLayout.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		} else if (bean.key == 1) {
			ok.setVisibility(View.VISIBLE);
			numLayout.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		} else if (bean.key == 2) {
			ok.setVisibility(View.GONE);
			numLayout.setVisibility(View.INVISIBLE);
			line.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.parameter_cha:
			cancel();
			break;
		case R.id.parameter_jian:
			// An empty field is first set to 2 so that the decrement below yields 1. The result is
			// floored at 0.
			if (number.getText().toString().trim().length() < 1) {
				number.setText("2");
				MyToast.makeText(context, "数量不能少于1", Toast.LENGTH_LONG).show();
			}
			number.setText((Integer.parseInt(number.getText().toString()) - 1) + "");
			if (Integer.parseInt(number.getText().toString()) < 0) {
				number.setText("0");
			}
			break;
		case R.id.parameter_jia:
			// An empty field becomes 0, so the increment gives 1.
			if (number.getText().toString().trim().length() < 1) {
				number.setText("0");
				MyToast.makeText(context, "数量不能少于1", Toast.LENGTH_LONG).show();
			}
			number.setText((Integer.parseInt(number.getText().toString()) + 1) + "");
			if (Integer.parseInt(number.getText().toString()) < 0) {
				number.setText("0");
			}
			break;
		case R.id.parameter_ok:
			System.out.println("para=" + bean.parameterId);
			if (number.getText().toString().trim().length() < 1) {
				MyToast.makeText(context, "请输入购买数量!", Toast.LENGTH_LONG).show();
				break;
			}
			// When combinations exist, state 0 means no known full combination is picked yet, so
			// the prompt is shaken instead of adding anything.
			if (selectState == 0 && bean.combProps != null && bean.combProps.size() > 0) {
				System.out.println("aaaaaaaaa");
				AnimUtil.TranslateAnim(0.0f, 0.2f, 0.0f, 0.0f, 300, type, 1);
			} else {
				// For a product without combinations, selectState stays 0 because setPrice does
				// nothing on an empty map. The add then depends on parameterId being a non-null
				// empty string.
				if (selectState == 1) {
					MyToast.makeText(context, "该产品已下架！", Toast.LENGTH_LONG).show();
				} else if (selectState == 2 || (bean.parameterId != null && bean.parameterId.length() < 1)) {

					CartManager manager = new CartManager(context);
					SqlCartBean sqlbean = new SqlCartBean();
					sqlbean._id = bean._id;
					sqlbean.number = Integer.parseInt(number.getText().toString());
					// Checked before the delete below, so a zero quantity leaves an existing cart
					// row untouched.
					if (sqlbean.number <= 0)
					{
						MyToast.makeText(context, "请选择购买数量!", Toast.LENGTH_LONG).show();
						break;
					}
					if (cart == 1) {
						manager.delete(bean._id, bean.parameterId, bean.cart.addr);
					}
					// bean.cart supplies the location fields and must be non-null here.
					sqlbean.distance = bean.cart.distance;
					sqlbean.loc = bean.cart.loc;
					sqlbean.shopId = bean._shopId;
					sqlbean.lat = bean.cart.lat;
					sqlbean.lng = bean.cart.lng;
					sqlbean.addr = bean.cart.addr;
					
					if (bean.combProps != null && bean.combProps.size() > 0){
						// When combinations exist this branch runs only with selectState 2, so
						// keyStr names a known combination and idMap gives its id.
						sqlbean.parameter = idMap.get(keyStr);
					}else{
						sqlbean.parameter = "";
					}
					manager.add(sqlbean);
					MyToast.makeText(context, "已加入购物车!", Toast.LENGTH_LONG).show();
					// The global cart count grows by the quantity just added, less the quantity of
					// the row an edit deleted above.
					Config.NUMBER = Config.NUMBER.add(new BigDecimal(sqlbean.number - (cart == 1 ? bean.numberCart : 0)));
					if (context instanceof ParameterDialogInterface) {
						ParameterDialogInterface activity = (ParameterDialogInterface) context;
						activity.Refresh();
						// Both refresh callbacks are called, the second with the page given at
						// construction.
						activity.Refresh(page);
					}
					cancel();
				}
			}
			break;
		}
	}

	@Override
	public void setPrice(int position, String value) {
		// Does nothing when the product has no combinations, which leaves selectState at 0.
		if (map.size() > 0) {
			values[position] = value;
			keyStr = "";
			// Unpicked entries are null and append "+null". For example, with Red picked and size
			// not yet picked, the key is "+Red+null", which matches no combination.
			for (int i = 0; i < values.length; i++) {
				keyStr = keyStr + "+" + values[i];
			}
			// Removing a name that is already gone changes nothing, so re-picking in the same row
			// is harmless.
			types.remove(bean.mulitiProps.get(position).prop);
			type.setText(type.getText().toString().replace("\"" + bean.mulitiProps.get(position).prop + "\"", ""));
			if (types.size() == 0) {
				// Once every property is picked, the prompt shows the key without its leading '+',
				// e.g. "Red+L".
				type.setText(keyStr.subSequence(1, keyStr.length()));
			}
			selectState = 0;
			// The state resets to 0 on every pick and rises only when the full key exists in map,
			// so an incomplete key leaves the price text as it was.
			if (map.containsKey(keyStr)) {
				selectState = 1;
				if ("on".equals(statusMap.get(keyStr))) {
					selectState = 2;
					String priceNum = "";
					if (bean.rate > 0) {
						priceNum += "<font color=\"#FF0000\">¥ "
								+ new BigDecimal(map.get(keyStr) + "").multiply(
										new BigDecimal(bean.rate + "").divide(new BigDecimal(10))).setScale(2,
										BigDecimal.ROUND_HALF_EVEN) + "</font>";
						priceNum += "<font color=\"#999999\"><br><s>¥ " + new BigDecimal(map.get(keyStr) + "").setScale(2, BigDecimal.ROUND_HALF_EVEN) + "</s<\font>";
					} else {
						priceNum += "<font color=\"#FF0000\">¥ " + new BigDecimal(map.get(keyStr) + "").setScale(2, BigDecimal.ROUND_HALF_EVEN) + "</font>";
						priceNum += "<font color=\"#999999\"></font>";
					}
					price.setText(Html.fromHtml(priceNum, null, new HtmlUtil()));
				} else {
					String priceNum = "";
					// An off-sale combination still shows its price, greyed in the discounted
					// case, followed by a red off-sale label.
					if (bean.rate > 0) {
						priceNum += "<font color=\"#999999\">¥ "
								+ new BigDecimal(map.get(keyStr) + "").multiply(
										new BigDecimal(bean.rate + "").divide(new BigDecimal(10))).setScale(2,
										BigDecimal.ROUND_HALF_EVEN) + "</font>";
						priceNum += "<font color=\"#FF0000\">  已下架</font >";
						priceNum += "<font color=\"#999999\"><br><s>¥ " + new BigDecimal(map.get(keyStr) + "").setScale(2, BigDecimal.ROUND_HALF_EVEN) + "</s<\font>";
					} else {
						priceNum += "<font color=\"#FF0000\">¥ " + new BigDecimal(map.get(keyStr) + "").setScale(2, BigDecimal.ROUND_HALF_EVEN) + "</font>";
						priceNum += "<font color=\"#FF0000\">  已下架</font >";
						priceNum += "<font color=\"#999999\"></font>";
					}
					price.setText(Html.fromHtml(priceNum, null, new HtmlUtil()));

				}
			}
		}
	}

	public void setParameter() {
		selected = new Button[bean.mulitiProps.size()];
		for (position = 0; position < bean.mulitiProps.size(); position++) {
			View convertView = LayoutInflater.from(context).inflate(R.layout.shop_parameter_adapter, null);
			TextView name = (TextView) convertView.findViewById(R.id.shop_name);
			FlowLayout layout = (FlowLayout) convertView.findViewById(R.id.shop_layout);
			name.setText(bean.mulitiProps.get(position).prop);
			for (int i = 0; i < bean.mulitiProps.get(position).values.size(); i++) {
				View view = LayoutInflater.from(context).inflate(R.layout.shop_preview_item, null);
				System.out.println("position" + position);
				Button button = (Button) view.findViewById(R.id.shop_item);
				// The tag carries the row index into the click listener, because the position
				// field has moved on by the time the user clicks.
				button.setTag(position);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Button b = (Button) v;
						int position = (Integer) b.getTag();
						System.out.println("position" + position);
						// Only one button per row stays highlighted: the previous pick in this row
						// goes back to the unselected style.
						if (selected[position] != null) {
							selected[position].setBackgroundResource(R.drawable.shape_frame_oval0_selector);
							selected[position].setTextColor(Color.parseColor("#999999"));
						}

						selected[position] = ((Button) v);
						v.setBackgroundResource(R.drawable.shape_frame_oval0_pressed);
						((Button) v).setTextColor(Color.parseColor("#FFFFFF"));

						setPrice(position, ((Button) v).getText().toString());
					}
				});
				button.setText(bean.mulitiProps.get(position).values.get(i));
				// Previously chosen values are highlighted and replayed through setPrice, which
				// restores keyStr, selectState and the price text.
				if (bean.value != null && bean.value.length > 0 && bean.value.length > position
						&& bean.mulitiProps != null) {
					// bean.value[position] may be null, in which case equals is false and nothing
					// in this row is preselected.
					if (bean.mulitiProps.get(position).values.get(i).equals(bean.value[position])) {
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
