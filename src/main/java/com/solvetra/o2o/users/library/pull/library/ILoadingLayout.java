package com.solvetra.o2o.users.library.pull.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Setters for the texts, drawable and typeface of a pull-to-refresh loading layout.
 */
public interface ILoadingLayout {

	/**
	 * Set the label that is shown when in the pull-to-refresh state
	 * 
	 * @param pullLabel
	 *            - CharSequence that is shown
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * Set the label that is shown when in the refreshing state
	 * 
	 * @param refreshingLabel
	 *            - CharSequence that is shown
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * Set the label that is shown when in the release-to-refresh state
	 * 
	 * @param releaseLabel
	 *            - CharSequence that is shown
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Set the Drawable that is to be shown in the Loading Header when
	 * pull-to-refresh is enabled.
	 * 
	 * @param imageDrawable
	 *            - Drawable to show
	 */
	public void setLoadingDrawable(Drawable imageDrawable);

	/**
	 * Sets the last-updated label text.
	 */
	public void setLastUpdatedLabel(CharSequence charSequence);

	/**
	 * Typeface for the layout's text labels.
	 */
	public void setTextTypeface(Typeface tf);

}
