/*
 * Supplies an empty FrameLayout as the secondary menu's content, so the sliding menu has a view to
 * attach there.
 */
package com.solvetra.o2o.users.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * MainActivity's secondary menu: an empty panel (the menu mode is LEFT, so it is not shown).
 */
public class RightFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}
}
