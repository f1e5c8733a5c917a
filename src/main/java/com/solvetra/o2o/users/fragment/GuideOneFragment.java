/*
 * Shows the first guide page and loads its top image from a bundled drawable once the activity
 * exists.
 */
package com.solvetra.o2o.users.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvetra.o2o.users.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GuideOneFragment extends Fragment{
	private View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 初始化界面
		view = inflater.inflate(R.layout.guide_x1_one, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The view inflated in onCreateView must already exist, since the image view is looked up
		// inside it.
		ImageView imgTop = (ImageView) view.findViewById(R.id.guide_x1_img);
		ImageLoader.getInstance().displayImage("drawable://" + R.drawable.guide_top_0, imgTop);
	}
}
