/*
 * Last guide page: it shows a top image, slides three images sideways once setStartAnim is called,
 * and its button stores a flag and moves on to LoginX1Activity. onActivityCreated looks up the
 * views AnimTask animates, so setStartAnim must not run before it. AnimTask publishes indices 0 to
 * 2 from its background thread, and onProgressUpdate starts each animation on the main thread
 * through animImg.
 */
package com.solvetra.o2o.users.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.ui.LoginX1Activity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GuideFiveFragment extends Fragment {
	private View view;
	private ImageView[] imageView = new ImageView[3];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 初始化界面
		view = inflater.inflate(R.layout.guide_x1_five, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ImageView imgTop = (ImageView) view.findViewById(R.id.guide_x1_img);
		ImageLoader.getInstance().displayImage("drawable://" + R.drawable.guid_final_2, imgTop);
		imageView[0] = (ImageView) view.findViewById(R.id.guide_five_imageView1);
		imageView[1] = (ImageView) view.findViewById(R.id.guide_five_imageView2);
		imageView[2] = (ImageView) view.findViewById(R.id.guide_five_imageView3);
		view.findViewById(R.id.guide_five_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (getActivity() != null) {
							if(getActivity() != null){
								// Writes false under the current versionCode in the USER_PHONE
								// preferences; commit writes synchronously, so the value is stored
								// before the login screen opens.
								SharedPreferences preferences = getActivity().getSharedPreferences(Config.USER_PHONE, Context.MODE_PRIVATE);  
							    // 存入数据  
							    SharedPreferences.Editor editor = preferences.edit();
							    editor.putBoolean(Config.versionCode +"", false);
							    editor.commit();
							}
							Intent intent = new Intent(getActivity(),
									LoginX1Activity.class);
							startActivity(intent);
							// Finishing the host takes the guide off the back stack, so Back from
							// the login screen does not return here.
							getActivity().finish();
						}
					}
				});
	}

	public void setStartAnim() {
		new AnimTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/***
	 * 动画方法
	 * 
	 * @param fromXDelta
	 *            动画开始的点离当前View X坐标上的差值
	 * @param toXDelta
	 *            动画结束的点离当前View X坐标上的差值
	 * @param fromYDelta
	 *            动画开始的点离当前View Y坐标上的差值
	 * @param toYDelta
	 *            动画结束的点离当前View Y坐标上的差值
	 * @param view
	 *            做动画的view
	 * @param duration
	 *            动画时间
	 * @param repeatCount
	 *            动画重复次数
	 */
	public void animImg(int fromXDelta, int toXDelta, int fromYDelta,
			int toYDelta, View view, long duration, int repeatCount) {
		AnimationSet animationSet;

		animationSet = new AnimationSet(true);
		// The four-argument constructor takes absolute pixel offsets from where the view is laid
		// out.
		TranslateAnimation animation = new TranslateAnimation(fromXDelta,
				toXDelta, fromYDelta, toYDelta);
		animation.setDuration(duration);
		animation.setRepeatCount(repeatCount);
		animationSet.addAnimation(animation);
		
		view.startAnimation(animationSet);
	}

	class AnimTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// The first image slides right from -100 to 1500 px over 7 s, the others left from 100
			// to -1500 px over 8 s and 11 s, each repeating 100 times.
			switch (values[0]) {
			case 0:
				animImg(-100, 1500, 0, 0, imageView[values[0]], 7000, 100);
				break;
			case 1:
				animImg(100, -1500, 0, 0, imageView[values[0]], 8000, 100);
				break;
			case 2:
				animImg(100, -1500, 0, 0, imageView[values[0]], 11000, 100);
				break;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// No delay between indices, so all three animations start almost together.
			for (int i = 0; i < 3; i++) {
				publishProgress(i);
			}
			return null;
		}
	}
}
