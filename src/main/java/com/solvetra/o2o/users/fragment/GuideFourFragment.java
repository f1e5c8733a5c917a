/*
 * Guide page with a top image and six images that setStartAnim animates through
 * AnimUtil.TranslateAnim, staggered in time. AnimTask sleeps on its background thread and
 * publishes each index, and onProgressUpdate starts that image's animation on the main thread. The
 * images are looked up in onActivityCreated, which must run first.
 */
package com.solvetra.o2o.users.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.util.AnimUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GuideFourFragment extends Fragment {
	private View view;
	private ImageView[] imageView = new ImageView[6];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 初始化界面
		view = inflater.inflate(R.layout.guide_x1_four, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ImageView imgTop = (ImageView) view.findViewById(R.id.guide_x1_img);
		ImageLoader.getInstance().displayImage("drawable://" + R.drawable.guid_point_1, imgTop);
		imageView[0] = (ImageView) view.findViewById(R.id.guide_four_imageView1);
		imageView[1] = (ImageView) view.findViewById(R.id.guide_four_imageView2);
		imageView[2] = (ImageView) view.findViewById(R.id.guide_four_imageView3);
		imageView[3] = (ImageView) view.findViewById(R.id.guide_four_imageView4);
		imageView[4] = (ImageView) view.findViewById(R.id.guide_four_imageView5);
		imageView[5] = (ImageView) view.findViewById(R.id.guide_four_imageView6);
	}
	
	public void setStartAnim(){
		new AnimTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	class AnimTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			switch (values[0]) {
			case 0:
				// Index 0 uses self-relative values, the others parent-relative ones spaced by
				// index: index 3 passes 0.3 and about 0.41 for X, each with Y 0.2 to 0.7.
				AnimUtil.TranslateAnim(-1.0f, 5, 0.1f, 0.1f, 3000, 100, imageView[0], 0, Animation.RELATIVE_TO_SELF);
				break;
			default:
				AnimUtil.TranslateAnim(values[0]*0.1f, values[0]*0.1f+0.11f, 0.2f, 0.7f, 3000, 100, imageView[values[0]], 0, Animation.RELATIVE_TO_PARENT);
				break;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The first image starts at once; after 800 ms the other five follow 200 ms apart, so
			// the last starts about 1.6 s in.
			publishProgress(0);
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			for (int i = 1; i < 6; i++) {
				publishProgress(i);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}
}
