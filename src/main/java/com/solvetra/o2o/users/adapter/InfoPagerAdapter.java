/*
 * Pages the product images from two parallel lists: each page is a prebuilt ImageView from views,
 * attached on instantiate and detached on destroy, and it loads imgUrls at the same index each
 * time it is attached.
 */
package com.solvetra.o2o.users.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.util.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Product image pager: page i is views[i] (inflated from shop_product_info_pager_adapter) showing
 * imgUrls[i].
 */
public class InfoPagerAdapter extends PagerAdapter {
	Context context;
	List<View> views;
	List<String> imgUrls;

	public InfoPagerAdapter(Context context, List<View> views, List<String> imgUrls) {
		this.context = context;
		this.views = views;
		this.imgUrls = imgUrls;
	}

	@Override
	public int getCount() {
		// The page count follows views; imgUrls needs at least as many entries, or instantiateItem
		// throws for the missing ones.
		return views != null ? views.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object is the view itself, so identity comparison is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		// Loads again each time a page comes back into range; the URL is server prefix + path +
		// ImgLast10.
		ImageLoader.getInstance().displayImage(Config.ImgServer + imgUrls.get(position) + Config.ImgLast10,
				(ImageView) view, OptionsUtil.getOptions());
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Detached but kept in views, so the same view is reused when the page returns.
		container.removeView((View) object);
	}
}
