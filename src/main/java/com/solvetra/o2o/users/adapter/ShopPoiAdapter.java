/*
 * Lists map search places by name. Tapping one registers that place with the server through
 * HttpPara.HttpShopLoc on a background task. On a SUCCESS reply, the place's coordinates and name
 * go into the shared Config fields and back to the calling screen as the result intent, and that
 * screen is finished. The host context must be an Activity, since the task casts it to set the
 * result.
 */
package com.solvetra.o2o.users.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.PoiInfo;
import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.ShopAddrBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.fragment.MainActivity;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopPoiAdapter extends BaseAdapter {
    List<PoiInfo> list = new ArrayList<PoiInfo>();
    Context context;
    ViewHolder holder;

    public ShopPoiAdapter(Context context) {
        this.context = context;
    }

    public ShopPoiAdapter(Context context, List<PoiInfo> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<PoiInfo> list) {
        // The old list is emptied, not just dropped, so any other reference to it also sees it
        // empty. Passing the held list again keeps its places.
        if (this.list != null && this.list != list) {
            this.list.clear();
        }
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Appends to the held list in place, so the list passed to the constructor or setList grows
     * too.
     */
    public void addList(List<PoiInfo> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void addBean(PoiInfo bean) {
        list.add(bean);
        notifyDataSetChanged();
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
                    R.layout.shop_addr_adapter, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row's place is captured in the listener, so a recycled view registers the place it
        // currently shows.
        final PoiInfo bean = list.get(position);
        holder.name.setText(bean.name);
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap starts its own task, so repeated taps send repeated requests.
                new LocTask(bean).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        return convertView;
    }

    class LocTask extends AsyncTask<Void, Void, InvokeResult<ShopAddrBean>> {
        /**
         * The tapped place, fixed when the task starts, so each tap registers and returns its own.
         */
        private PoiInfo poi;

        LocTask(PoiInfo poi) {
            this.poi = poi;
        }

        @Override
        protected void onPostExecute(InvokeResult<ShopAddrBean> result) {
            super.onPostExecute(result);
            // The shared loading dialog is cancelled before any outcome is handled, whether or not
            // the request succeeded.
            LoadDialog.getInstance().cancelDialog();
            // A null result shows msg0, and a true b flag shows msg2. A reply whose result is not
            // SUCCESS closes the dialog and shows nothing.
            if (result == null) {
                MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG)
                        .show();
            } else {
                if (result.b) {
                    MyToast.makeText(context, R.string.msg2,
                            Toast.LENGTH_LONG).show();
                } else {
                    if ("SUCCESS".equals(result.result)) {
                        // Config is updated before the result intent is built and the screen
                        // finished, so the chosen place is stored even if the caller ignores the
                        // returned extras.
                        Config.LAT = poi.location.latitude;
                        Config.LNG = poi.location.longitude;
                        Config.ADDR = poi.name;
                        Config.firstShop = 2;
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("LAT",
                                poi.location.latitude);
                        intent.putExtra("LNG",
                                poi.location.longitude);
                        intent.putExtra("ADDR", poi.name);
                        ((Activity) context).setResult(Activity.RESULT_OK,
                                intent);
                        ((Activity) context).finish();
                    }
                }
            }
        }

        @Override
        protected InvokeResult<ShopAddrBean> doInBackground(Void... params) {
            // Sends the place's latitude, longitude and its name under abbr. The call runs off the
            // main thread, and its result, which may be null, goes to onPostExecute.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("lat", poi.location.latitude);
            map.put("lng", poi.location.longitude);
            map.put("abbr", poi.name);
            return HttpPara.HttpShopLoc(map);
        }
    }

    class ViewHolder {
        TextView name;

        ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.addr_name);
        }
    }
}
