/*
 * Binds one shopping-cart row per shop. Each row has a shop checkbox, an edit toggle, a name line
 * with status notes, and a nested product list driven by its own ShopNewCartAdapter. Shop rows and
 * child adapters share indexes: adapters.get(i) serves list.get(i), and setList, addBean and
 * deletePos change both lists together. Check state lives on the beans themselves, for shops and
 * products alike. The host ShopCartTabActivity is told the running totals and the select-all state
 * for this adapter's page.
 */
package com.solvetra.o2o.users.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.ShopCartBean;
import com.solvetra.o2o.users.bean.ShopCartProBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.fragment.ShopCartTabActivity;
import com.solvetra.o2o.users.ui.ShopProductActivity;
import com.solvetra.o2o.users.uictrl.MyListView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShopNewCartsAdapter extends BaseAdapter {
    List<ShopCartBean> list = new ArrayList<ShopCartBean>();
    Context context;
    int p = 0;
    /**
     * One child adapter per shop, kept at the same index as that shop in list. Each child is given
     * the whole list, this adapter and its own index.
     */
    List<ShopNewCartAdapter> adapters = new ArrayList<ShopNewCartAdapter>();
    ShopCartTabActivity activity;
    /**
     * Holder of the row bound most recently. getView reassigns it on every call, so it only means
     * something inside that call.
     */
    ViewHolder holder;
    /**
     * Page index passed to the host's getFragment, sumPrice and setCheck, so totals and the
     * select-all state reach the right tab.
     */
    int page;

    public ShopNewCartsAdapter(Context context, int page) {
        this.context = context;
        // The cast needs the context to be a ShopCartTabActivity; any other context throws
        // ClassCastException here.
        activity = (ShopCartTabActivity) context;
        this.page = page;
    }

    public ShopNewCartsAdapter(Context context, List<ShopCartBean> list, int page) {
        this.context = context;
        activity = (ShopCartTabActivity) context;
        this.page = page;
        this.list = list;
        adapters.clear();
        for (int i = 0; i < list.size(); i++) {
            adapters.add(new ShopNewCartAdapter(context, list, this, i));
        }
    }

    public List<ShopCartBean> getList() {
        return list;
    }

    /**
     * Sets every shop and product check to boo on the calling thread and redraws at once. TrueTask
     * then applies the same value on the thread pool and redraws again when it finishes.
     */
    public void setTrue(boolean boo) {
        for (ShopCartBean bean : list) {
            bean.check = boo;
            for (ShopCartProBean sBean : bean.products) {
                sBean.check = boo;
            }
        }
        notifyDataSetInvalidated();
        new TrueTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, boo);
    }

    public void setList(List<ShopCartBean> list) {
        // The old list is emptied in place unless the same list is passed back, so other holders
        // of the old list see it empty. Child adapters are then rebuilt for the new list.
        if (this.list != list)
            this.list.clear();
        this.list = list;
        adapters.clear();
        for (int i = 0; i < list.size(); i++) {
            adapters.add(new ShopNewCartAdapter(context, list, this, i));
        }
        notifyDataSetChanged();
    }

    public void addBean(ShopCartBean bean) {
        list.add(bean);
        // The new child adapter gets the appended shop's position as its index, which keeps the
        // two lists aligned.
        adapters.add(new ShopNewCartAdapter(context, list, this, list.size() - 1));
        notifyDataSetChanged();
    }

    /**
     * Removes the shop and its child adapter at the same index. Later children keep the index they
     * were built with until getView passes the current position through setPos for an open shop.
     */
    public void deletePos(int pos) {
        list.remove(pos);
        adapters.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * Runs CheckTask on the thread pool to clear shop checks whose products are not all checked,
     * then redraws.
     */
    public void setCheckId() {
        new CheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class TrueTask extends AsyncTask<Boolean, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Boolean... params) {
            for (ShopCartBean bean : list) {
                bean.check = params[0];
                for (ShopCartProBean sBean : bean.products) {
                    sBean.check = params[0];
                }
            }
            return null;
        }
    }

    public class CheckTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Only ever clears a shop's check and never sets it. A shop with no products keeps its
            // current check.
            for (ShopCartBean bean : list) {
                for (ShopCartProBean sBean : bean.products) {
                    if (!sBean.check) {
                        bean.check = false;
                    }
                }
            }
            return null;
        }
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.shop_carts_new_adapter, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Prints at most two fraction digits and no trailing zeros, so a shortfall of 4.50 shows
        // as 4.5.
        DecimalFormat df = new DecimalFormat("#####0.##");
        final ShopCartBean bean = list.get(position);
        holder.check.setChecked(bean.check);
        holder.check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShopCartTabActivity activity = (ShopCartTabActivity) context;
                ShopCartProBean fbean = null;
                // The shop's check is flipped first, and the branch below reads the new value.
                list.get(position).check = !list.get(position).check;
                BigDecimal shopPrice = new BigDecimal(0);
                BigDecimal shopNumber = new BigDecimal(0);
                // Newly checked: adds the totals of only the products not yet checked. A line
                // costs the first comProps price if there is one, else price, times number, times
                // rate/10 when rate is positive, else times 1. For example, price 12.5, number 2
                // and rate 8 give 20.0.
                if (list.get(position).check) {
                    for (int i = 0; i < list.get(position).products.size(); i++) {
                        fbean = list.get(position).products.get(i);
                        if (!fbean.check) {
                            shopPrice = shopPrice.add(new BigDecimal(fbean.comProps != null && fbean.comProps.size() > 0 ? (fbean.comProps.get(0).price + "") : fbean.price + "").multiply(new BigDecimal(fbean.number)).multiply(fbean.rate > 0 ? new BigDecimal(fbean.rate + "").divide(new BigDecimal(10)) : (new BigDecimal(1))));
                            shopNumber = shopNumber.add(new BigDecimal(fbean.number));
                        }
                    }
                    activity.getFragment(page).priceInt = activity.getFragment(page).priceInt.add(shopPrice);
                    activity.getFragment(page).numInt = activity.getFragment(page).numInt.add(shopNumber);
                } else {

                    for (int i = 0; i < list.get(position).products.size(); i++) {
                        fbean = list.get(position).products.get(i);

                        if (fbean.check) {

                            shopPrice = shopPrice.add(new BigDecimal(fbean.comProps != null && fbean.comProps.size() > 0 ? (fbean.comProps.get(0).price + "") : fbean.price + "").multiply(new BigDecimal(fbean.number)).multiply(fbean.rate > 0 ? new BigDecimal(fbean.rate + "").divide(new BigDecimal(10)) : (new BigDecimal(1))));
                            shopNumber = shopNumber.add(new BigDecimal(fbean.number));
                        }
                    }
                    activity.getFragment(page).priceInt = activity.getFragment(page).priceInt.subtract(shopPrice);
                    activity.getFragment(page).numInt = activity.getFragment(page).numInt.subtract(shopNumber);
                }
                // The host recomputes its displayed totals only after the fragment's priceInt and
                // numInt have been adjusted.
                activity.sumPrice(page);

                // Products take the shop's new check, and the shop's child adapter redraws them.
                for (ShopCartProBean bean : list.get(position).products) {
                    bean.check = list.get(position).check;
                    adapters.get(position).notifyDataSetChanged();
                }

                // The select-all box turns on only when this shop was checked and every shop is
                // now checked. Unchecking any shop turns it off.
                boolean lean = true;
                if (list.get(position).check) {
                    for (ShopCartBean bean : list) {
                        if (!bean.check) {
                            lean = false;
                        }
                    }

                    if (lean) {
                        activity.setCheck(true, page);
                    }
                } else {
                    activity.setCheck(false, page);
                }
            }
        });

        holder.editor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Editor mode 1 or 3 switches to 4, and any other value switches to 3. The label
                // below shows 编辑 for 1 or 3 and 完成 otherwise.
                if (list.get(position).editor == 1
                        || list.get(position).editor == 3) {
                    list.get(position).editor = 4;
                } else {
                    list.get(position).editor = 3;
                }

                notifyDataSetChanged();
            }
        });

        // Only an open shop gets its child adapter attached. The current position is passed in
        // first, since rows may have shifted after deletions.
        if (bean.open) {
            holder.layoutList.setVisibility(View.VISIBLE);
            adapters.get(position).setPos(position);
            holder.list.setAdapter(adapters.get(position));
        } else {
            holder.layoutList.setVisibility(View.GONE);
        }

        if (bean.editor == 1 || bean.editor == 3) {
            holder.editor.setText("编辑");
        } else {
            holder.editor.setText("完成");
        }
        String name = bean.shopName;
        // A failed shop, a paused shop or one that does not deliver gets a disabled checkbox, and
        // any other shop an enabled one, as rows are recycled. Such a shop's check flag is forced
        // off here during drawing. The tests run in that order, so fail takes precedence.
        if (1 == bean.fail) {
            name += "<br><font color=\"#FF0000\"><small>(购物失败:超出配送范围)</small></font >";

            holder.check.setEnabled(false);
            bean.check = false;
        } else {
            if ("off".equals(bean.traStatus)) {
                name += "<br><font color=\"#FF0000\"><small>商家暂停营业</small></font >";

                holder.check.setEnabled(false);
                bean.check = false;
            } else if ("off".equals(bean.deliStatus)) {
                name += "<br><font color=\"#FF0000\" ><small>商家不外送</small></font >";
                holder.check.setEnabled(false);
                bean.check = false;
            } else {
                holder.check.setEnabled(true);

                BigDecimal prices = new BigDecimal(0);
                boolean boo = false;
                // Subtotal of the checked products, with each line rounded to two places
                // half-even. A rate of zero or less counts as 10, so it multiplies by 1.
                for (int i = 0; i < list.get(position).products.size(); i++) {
                    if (bean.products.get(i).check) {
                        boo = true;
                        prices = prices.add(new BigDecimal((bean.products.get(i).comProps != null && bean.products.get(i).comProps.size() > 0 ? bean.products.get(i).comProps.get(0).price : bean.products.get(i).price) + "").multiply(new BigDecimal(bean.products.get(i).number)).multiply(new BigDecimal(bean.products.get(i).rate > 0 ? (bean.products.get(i).rate + "") : "10").divide(new BigDecimal(10))).setScale(2, BigDecimal.ROUND_HALF_EVEN));
                    }
                }
                System.out.println("prices=" + prices.toString() + "bisprice="
                        + bean.basePrice + "boo" + boo);
                // A subtotal below the base price, with at least one product checked, sets manzu
                // false and shows the remainder: base 20 and subtotal 15.5 show 4.5. With nothing
                // checked or the base met, manzu is true.
                if (prices.compareTo(new BigDecimal(bean.basePrice)) == -1
                        && boo) {
                    bean.manzu = false;
                    name += "<br><font color=\"#F36334\"><small>还差"
                            + df.format(new BigDecimal(bean.basePrice + "").subtract(prices))
                            + "元起送</small></font >";
                } else {
                    // A tsb status still counts as meeting the base, but adds a note that delivery
                    // may be late.
                    if ("tsb".equals(bean.traStatus)) {
                        bean.manzu = true;
                        name += "<br><font color=\"#007aff\"><small>提示：商家休息时间，可能会晚点送达</small></font >";
                    } else {
                        bean.manzu = true;
                    }
                }
            }
        }
        holder.name.setText(Html.fromHtml(name));
        // Applied again after the status checks, because a disabled shop's check may have just
        // been forced off.
        if (bean.check) {
            holder.check.setChecked(true);
        } else {
            holder.check.setChecked(false);
        }

        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the shop's product screen with its id, name and distance, then closes this
                // screen. For this, the context must also be an Activity.
                Config.fragmentId = 1;
                Intent intent = new Intent(context, ShopProductActivity.class);
                intent.putExtra("product", list.get(position).shopId);
                intent.putExtra("productname", list.get(position).shopName);
                intent.putExtra("productdis", Double.parseDouble(list.get(position).cart.distance));
                context.startActivity(intent);
                Activity act = (Activity)context;
                act.finish();
            }
        });

        return convertView;
    }

    /**
     * Sets the check of the first shop with a matching id. It then updates the host's select-all
     * box by the same rule as the row checkbox: on only if every shop is checked, and off whenever
     * one is unchecked. That shop's products are left unchanged.
     */
    public void setCheck(int shopId, boolean boo) {
        System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaa");
        for (ShopCartBean bean : list) {
            if (bean.shopId == shopId) {
                bean.check = boo;
                break;
            }
        }
        boolean lean = true;
        if (boo) {
            for (ShopCartBean bean : list) {
                if (!bean.check) {
                    lean = false;
                }
            }

            if (lean) {
                ShopCartTabActivity activity = (ShopCartTabActivity) context;
                activity.setCheck(true, page);
            }
        } else {
            ShopCartTabActivity activity = (ShopCartTabActivity) context;
            activity.setCheck(false, page);
        }
        notifyDataSetInvalidated();
    }

    class ViewHolder implements Serializable {
        CheckBox check;
        TextView name, editor;
        LinearLayout layout, layoutList;
        MyListView list;

        ViewHolder(View view) {
            check = (CheckBox) view.findViewById(R.id.carts_check);
            name = (TextView) view.findViewById(R.id.carts_name);
            layout = (LinearLayout) view.findViewById(R.id.carts_layout);
            list = (MyListView) view.findViewById(R.id.carts_list);
            layoutList = (LinearLayout) view
                    .findViewById(R.id.carts_layoutlist);
            editor = (TextView) view.findViewById(R.id.carts_editor);
        }
    }
}
