/*
 * Lists followed shop users, each row showing an avatar, a nickname and a formatted distance, with
 * three tap targets. The left icon opens AdviceSocketActivity with the row object. The row body
 * opens ShopProductActivity for that shop. The right icon records the row in pos and shows
 * AdviceTwoDialog with the cached avatar. onDialogOk then runs AdviceTask, which sends the request
 * for the row at pos in the background, switches the local follow flag off on success, and drops
 * the row from the list. Avatars come from the listener's own bitmap map when the full URL is
 * already a key there, and otherwise from ImageLoader.
 */
package com.solvetra.o2o.users.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.TcpUsersBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.database.LinkmanManager;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.ui.AdviceSocketActivity;
import com.solvetra.o2o.users.ui.ShopProductActivity;
import com.solvetra.o2o.users.uictrl.AdviceTwoDialog;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.solvetra.o2o.users.util.MathUtil;
import com.solvetra.o2o.users.util.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AdviceTwoAdapter extends BaseAdapter {
    Context context;
    List<TcpUsersBean> list = new ArrayList<TcpUsersBean>();

    /**
     * Reassigned on every getView call; the click listeners capture position and bean instead of
     * reading it.
     */
    ViewHolder holder;
    private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Static, so all instances share it: a URI fades in only on its first completed load,
     * whichever adapter instance loaded it.
     */
    static final List<String> displayedImages = Collections
            .synchronizedList(new LinkedList<String>());

    private AnimationSet aniSet;
    private AnimationSet aniSet2;
    private AnimationSet aniSet3;

    public AdviceTwoAdapter(Context context) {
        this.context = context;
        aniSet = getNewAnimationSet();
    }

    public AdviceTwoAdapter(Context context, List<TcpUsersBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Clearing first means a null or empty argument leaves an empty list in place rather than
     * null. It also empties whatever list this adapter held before, including one the caller
     * passed in, unless that same list is passed again.
     */
    public void SetList(List<TcpUsersBean> list) {
        if (this.list != list)
            this.list.clear();
        if (list != null && list.size() > 0) {
            this.list = list;
        }
        notifyDataSetChanged();
    }

    /**
     * A null or empty argument adds nothing but still triggers a redraw; a batch goes to the end.
     */
    public void addList(List<TcpUsersBean> list) {
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addBean(TcpUsersBean bean) {
        list.add(bean);
        notifyDataSetChanged();
    }

    public List<TcpUsersBean> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Row ids are positions, so they shift when rows are removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.advice_two_adapter, null);
            holder = new ViewHolder(convertView);
            holder.right.setTag(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // bean and position are final so the listeners below capture this row. The listeners are
        // set again on every bind, so a recycled view always acts on its current row.
        final TcpUsersBean bean = list.get(position);
        // The URL is Config.ImgServer + imgUrl + Config.ImgLast_Two, the same string the listener
        // uses as its map key, so a hit sets the stored bitmap without a load.
        if (list.get(position)._shopUserId.imgUrl != null
                && list.get(position)._shopUserId.imgUrl.length() > 0) {
            if (!animateFirstListener.map
                    .containsKey(Config.ImgServer
                            + list.get(position)._shopUserId.imgUrl
                            + Config.ImgLast_Two)) {
                ImageLoader.getInstance().displayImage(
                        Config.ImgServer + list.get(position)._shopUserId.imgUrl
                                + Config.ImgLast_Two, holder.img,
                        OptionsUtil.getOptionAttention(), animateFirstListener);
            } else {
                // A load still pending for this recycled view is cancelled, so it can't land later.
                ImageLoader.getInstance().cancelDisplayTask(holder.img);
                holder.img.setImageBitmap(animateFirstListener.map
                        .get(Config.ImgServer
                                + list.get(position)._shopUserId.imgUrl
                                + Config.ImgLast_Two));
            }
        } else {
            // With no image path, an empty URI still goes through the loader with the same options
            // and listener.
            ImageLoader.getInstance().displayImage("", holder.img,
                    OptionsUtil.getOptionAttention(), animateFirstListener);
        }
        holder.name.setText(bean._shopUserId.nick);
        // Distance is formatted for display here, while the body click below passes the raw value
        // on.
        holder.distance.setText(MathUtil.getDistance(bean.distance));

        holder.left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context,
                        AdviceSocketActivity.class);
                Bundle bundle = new Bundle();
                // The whole row object goes into the bundle, which requires TcpUsersBean to be
                // Serializable; "socketpage" is passed as 0 alongside it.
                bundle.putSerializable("socket", list.get(position));
                intent.putExtras(bundle);
                intent.putExtra("socketpage", 0);
                context.startActivity(intent);
            }
        });

        holder.right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // AdviceTask and the animation-end handler read pos later, so it is set before the
                // dialog appears.
                pos = position;

                // The bitmap is null when this avatar never finished loading or has no image path,
                // and the dialog then receives null.
                Bitmap bitmap = animateFirstListener.map
                        .get(Config.ImgServer + bean._shopUserId.imgUrl
                                + Config.ImgLast_Two);
                AdviceTwoDialog dialog = new AdviceTwoDialog(context,
                        R.style.cart_dialog, AdviceTwoAdapter.this, bitmap);
                dialog.show();
            }
        });

        holder.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopProductActivity.class);
                intent.putExtra("product", bean._shopUserId._shopId);
                intent.putExtra("productname", bean._shopUserId.nick);
                intent.putExtra("productdis", bean.distance);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Builds a set that scales its target from nothing to full size around its own centre while
     * holding alpha at 0.9. The set's 1800 ms duration applies to both parts.
     */
    private AnimationSet getNewAnimationSet() {
        AnimationSet as = new AnimationSet(true);
        // 缩放动画
        ScaleAnimation sa = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);// 以自身中心为缩放中心
        sa.setDuration(1800);
        // 透明度动画
        AlphaAnimation aniAlp = new AlphaAnimation(0.9f, 0.9f);

        as.setDuration(1800);
        as.addAnimation(sa);
        as.addAnimation(aniAlp);

        // 设置动画监听器
        as.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When animboo is true, the end of the animation hides view and view2 and opens
                // the same dialog as a right-icon tap, for the row at pos.
                if (animboo) {
                    view.setVisibility(View.GONE);
                    view2.setVisibility(View.GONE);
                    Bitmap bitmap = animateFirstListener.map
                            .get(Config.ImgServer
                                    + list.get(pos)._shopUserId.imgUrl
                                    + Config.ImgLast_Two);
                    AdviceTwoDialog dialog = new AdviceTwoDialog(context,
                            R.style.cart_dialog, AdviceTwoAdapter.this, bitmap);
                    dialog.show();
                }
            }
        });
        return as;
    }

    /**
     * Sends the request for the row at pos, as recorded by the last right-icon click. The task
     * keeps that row, so a later click can't change which shop it unfollows and removes.
     */
    public void onDialogOk() {
        new AdviceTask()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    class AdviceTask extends AsyncTask<Void, Void, InvokeResult<String>> {
        TcpUsersBean bean = list.get(pos);

        @Override
        protected void onPostExecute(InvokeResult<String> result) {
            super.onPostExecute(result);
            // The loading dialog is dismissed first, on every outcome.
            LoadDialog.getInstance().cancelDialog();
            // A null result means no response came back and shows a network-failure message. Any
            // result other than SUCCESS shows msg2 and keeps the row.
            if (result == null) {
                MyToast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
            } else {
                if ("SUCCESS".equals(result.result)) {
                    // Removal is by object, so it works even if the row's position changed while
                    // the request ran.
                    list.remove(bean);
                    notifyDataSetChanged();
                } else {
                    MyToast.makeText(context, R.string.msg2,
                            Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected InvokeResult<String> doInBackground(Void... params) {
            // The request and the local database write both run on the worker thread. The follow
            // flag is set to off only when the server reports SUCCESS, so a failed call leaves the
            // local record unchanged.
            InvokeResult<String> result = HttpPara.HttpShopAdviceX1(bean._shopUserId._id);
            if ((result != null) && "SUCCESS".equals(result.result)) {
                LinkmanManager dbmanager = new LinkmanManager(context);
                dbmanager.updateIsfollow(bean._shopUserId._id + "",
                        bean._shopUserId.to, "off");
            }
            return result;
        }
    }

    /**
     * Views are found once at inflation; getView also stores the holder as the tag of the right
     * icon.
     */
    class ViewHolder {
        ImageView img;
        ImageView left;
        ImageView right;

        RelativeLayout layout;

        TextView name;
        TextView distance;

        ViewHolder(View view) {
            img = (ImageView) view.findViewById(R.id.advice_two_img);
            left = (ImageView) view.findViewById(R.id.advice_two_left);
            right = (ImageView) view.findViewById(R.id.advice_two_right);

            layout = (RelativeLayout) view.findViewById(R.id.advice_two_layout);

            name = (TextView) view.findViewById(R.id.advice_two_name);
            distance = (TextView) view.findViewById(R.id.advice_two_distance);
        }
    }

    /**
     * Keeps its own bitmap map keyed by the full image URI. getView and the right-icon and
     * animation handlers read it back with the same URL string.
     */
    class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        public Map<String, Bitmap> map = new HashMap<String, Bitmap>();

        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 1000);
                    displayedImages.add(imageUri);
                }
                // The first bitmap per URI wins, and later loads of that URI do not replace it.
                if (!map.containsKey(imageUri)) {
                    map.put(imageUri, loadedImage);
                }
            }
        }
    }

    /**
     * Position of the last right-icon tap, read by AdviceTask and by the animation-end handler.
     */
    private int pos;
    private View view;
    private View view2;
    private Map<String, Object> map = new HashMap<String, Object>();
    /**
     * Gates the dialog opened when the animation set ends; it starts true.
     */
    private boolean animboo = true;

}
