/*
 * Lists a product's properties: each row shows the property name and a wrapping row of value
 * buttons, with at most one selected button per row. The selected array holds the button last
 * chosen for each row position. A click moves the highlight and reports the value to the
 * ShopParameterDialog. selected is sized only by the three-argument constructor or setList, so one
 * of them must run before rows are bound.
 */
package com.solvetra.o2o.users.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.ShopParameterBean;
import com.solvetra.o2o.users.uictrl.FlowLayout;
import com.solvetra.o2o.users.uictrl.ShopParameterDialog;

import java.util.ArrayList;
import java.util.List;

public class ShopParameterAdapter extends BaseAdapter {
    List<ShopParameterBean> list = new ArrayList<ShopParameterBean>();
    /**
     * One slot per property row. A slot stays null until a value in that row is chosen.
     */
    Button[] selected;
    Context context;
    ViewHolder holder;
    ShopParameterDialog dialog;

    /**
     * Leaves selected and dialog unset, so setList must be called before any row is bound.
     */
    public ShopParameterAdapter(Context context) {
        this.context = context;
    }

    public ShopParameterAdapter(Context context, List<ShopParameterBean> list, ShopParameterDialog dialog) {
        this.context = context;
        this.list = list;
        selected = new Button[list.size()];
        this.dialog = dialog;
    }

    /**
     * Resizing selected to the new list drops all earlier choices. The list view is not notified,
     * so callers must trigger the redraw.
     */
    public void setList(List<ShopParameterBean> list) {
        this.list = list;
        selected = new Button[list.size()];
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.shop_parameter_adapter, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(list.get(position).prop);
        // Value buttons are rebuilt on every bind, so a recycled view shows and reports this
        // position's values. The button of the value selected in this row is highlighted again.
        holder.layout.removeAllViews();
        for (int i = 0; i < list.get(position).values.size(); i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.shop_preview_item,
                    null);
            Button button = (Button) view.findViewById(R.id.shop_item);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Restores the row's previous button to the unselected look before
                    // highlighting the clicked one, so clicking never leaves two selections in one
                    // row.
                    if (selected[position] != null) {
                        selected[position].setBackgroundResource(R.drawable.shape_frame_oval0_selector);
                        selected[position]
                                .setTextColor(Color.parseColor("#999999"));
                    }

                    selected[position] = (Button) v;
                    v.setBackgroundResource(R.drawable.shape_frame_oval0_pressed);
                    ((Button) v).setTextColor(Color.parseColor("#FFFFFF"));
                    // Reports the chosen value text for this property row to the dialog, when
                    // the adapter was given one.
                    if (dialog != null) {
                        dialog.setPrice(position, ((Button) v).getText().toString());
                    }
                }
            });
            button.setText(list.get(position).values.get(i));
            // Matching is by text. A rebuilt button whose value equals the stored choice is
            // highlighted and takes its place in selected. If a row lists the same text twice,
            // both light up and the later button is kept.
            if (selected[position] != null && selected[position].getText().toString().equals(button.getText().toString())) {
                button.setBackgroundResource(R.drawable.shape_frame_oval0_pressed);
                button.setTextColor(Color.parseColor("#FFFFFF"));
                selected[position] = button;
            }
            holder.layout.addView(view);
            System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaalsize=" + list.get(position).values.size());
        }

        return convertView;
    }

    class ViewHolder {
        TextView name;
        FlowLayout layout;

        ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.shop_name);
            layout = (FlowLayout) view.findViewById(R.id.shop_layout);
        }
    }
}
