/*
 * Exposes two setters for an empty view, public and internal.
 */
package com.solvetra.o2o.users.library.pull.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);
}
