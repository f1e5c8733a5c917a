package com.solvetra.o2o.users.library.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A ListAdapter which has its items grouped into sections, each section having its own header.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    /**
     * Returns the header view for the section containing position. convertView may be a previously
     * returned header to reuse.
     */
    public View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * @param position Position in the list for which to get the header id.
     * @return The same id for all items in the same section. Use any value >= 0.
     */
    public long getHeaderId(int position);

}
