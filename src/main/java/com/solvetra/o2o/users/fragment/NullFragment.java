/*
 * Shows a placeholder screen built from null_layout with an icon, a title, an optional text and up
 * to two buttons. Button clicks report an id to a NullInterface listener. onCreateView inflates
 * the layout, and onActivityCreated reads optional arguments and finds the views. The newInstance
 * overloads then store new values and apply them at once through setInit.
 */
package com.solvetra.o2o.users.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.interfaces.NullInterface;

public class NullFragment extends Fragment implements View.OnClickListener {
	public View view;
	private ImageView icon;
	private TextView name, text;
	private Button left, right;
	private int iconId;
	private String nameStr = "", leftStr = "", rightStr = "", textStr = "";
	private int leftId,rightId;
	
	private static final String ICON = "ICON"; // 图标
	private static final String NAME = "NAME"; // 名称
	private static final String LEFT = "LEFT"; // 左按钮
	private static final String RIGHT = "RIGHT"; // 右按钮
	private static final String TEXT = "TEXT"; 
	private static final String LEFTID = "LEFTID"; 
	private static final String RIGHTID = "RIGHTID"; 
	
	
	/**
	 * Stores all values and applies them at once, so it must be called after onActivityCreated has
	 * run init; before that the view fields are null.
	 */
	public void newInstance(int icon, String name,String left, String right,String text,int leftId,int rightId) {
		iconId = icon;
		nameStr = name;
		leftStr = left;
		rightStr = right;
		textStr = text;
		this.leftId = leftId;
		this.rightId = rightId;
		setInit();
	}
	
	/**
	 * Two-button form: the text is hidden and it passes an empty string for it.
	 */
	public void newInstance(int icon, String name,String left, String right,int leftId, int rightId) {
		this.newInstance(icon, name, left, right, "", leftId, rightId);
	}
	
	/**
	 * One-button form: the right button and the text are hidden, and rightId is 0.
	 */
	public void newInstance(int icon, String name,String left, int leftId) {
		this.newInstance(icon, name, left, "", "", leftId, 0);
	}
	
	/**
	 * Message form: both buttons are hidden and both ids are 0.
	 */
	public void newInstance(int icon, String name,String text) {
		this.newInstance(icon, name, "", "", text, 0, 0);
	}
	
	public NullInterface myNullInterface;	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate( R.layout.null_layout, null);
		return view;
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Argument values replace any set earlier; a missing int key reads as 0 and a missing
		// string key reads as null.
		if (getArguments() != null) {
			getArguments().getInt(ICON);
			iconId = getArguments().getInt(ICON);
			nameStr = getArguments().getString(NAME);
			leftStr = getArguments().getString(LEFT);
			rightStr = getArguments().getString(RIGHT);
			leftId = getArguments().getInt(LEFTID,0);
			rightId = getArguments().getInt(RIGHTID,0);
			textStr = getArguments().getString(TEXT);
		}
		init();
	}

	private void init() {
		icon = (ImageView) view.findViewById(R.id.null_icon);
		name = (TextView) view.findViewById(R.id.null_name);
		left = (Button) view.findViewById(R.id.null_left);
		left.setOnClickListener(this);
		right = (Button) view.findViewById(R.id.null_right);
		right.setOnClickListener(this);
		text = (TextView) view.findViewById(R.id.null_text);
	}
	
	private void setInit(){
		// An icon id of 0 keeps the layout's own icon, and a null or empty name keeps the layout's
		// own title.
		if (iconId!=0) {
			icon.setImageResource(iconId);
		}
		
		if (nameStr!=null && nameStr.length()>0) {
			name.setText(nameStr);
		}
		
		// A null or empty label hides its button with GONE, so the button takes no space.
		if (leftStr!=null && leftStr.length()>0) {
			left.setText(leftStr);
			left.setVisibility(View.VISIBLE);
		}else{
			left.setVisibility(View.GONE);
		}
		
		if (rightStr!=null && rightStr.length()>0) {
			right.setText(rightStr);
			right.setVisibility(View.VISIBLE);
		}else{
			right.setVisibility(View.GONE);
		}
		// The left button's selected state follows leftId: 0 means unselected and any other id
		// means selected.
		if (leftId==0) {
			left.setSelected(false);
		}else{
			left.setSelected(true);
		}
		
		if (textStr!=null && textStr.length()>0) {
			text.setText(textStr);
			text.setVisibility(View.VISIBLE);
		}else{
			text.setVisibility(View.GONE);
		}
		
	}
	
	
	
	@Override
	public void onStart() {
		super.onStart();
	}
	/**
	 * onClick calls this listener directly, so it must be set before either button can be clicked.
	 */
	public void setOnNullListener(NullInterface mNullInterface){
		this.myNullInterface = mNullInterface;
		
	}

	@Override
	public void onClick(View v) {
		// Each button reports its own stored id; for example, leftId 3 from the one-button form
		// gives onClickHandle(3).
		switch (v.getId()) {
		case R.id.null_left:
			myNullInterface.onClickHandle(leftId);
			break;
		case R.id.null_right:
			myNullInterface.onClickHandle(rightId);
			break;
		default:
			break;
		}
	}

}
