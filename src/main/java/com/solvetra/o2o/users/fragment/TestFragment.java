/*
 * Creates pages that show one string, passed through the arguments Bundle so that it survives
 * re-creation of the fragment.
 */
package com.solvetra.o2o.users.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sample page of ShopX1Fragment's GoogleMusicAdapter: shows its text.
 */
public class TestFragment extends Fragment {

	/**
	 * Uses arguments rather than a field because the system re-creates fragments through the
	 * no-argument constructor and restores only their arguments.
	 */
	public static TestFragment newInstance(String content) {
		TestFragment fragment = new TestFragment();
		Bundle args = new Bundle();
		args.putString("content", content);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		text.setGravity(Gravity.CENTER);
		// Reads the value newInstance stored; a fragment made any other way has null arguments
		// here.
		text.setText(getArguments().getString("content"));
		return text;
	}
}
