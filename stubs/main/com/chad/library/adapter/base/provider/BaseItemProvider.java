/* Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), not served by any registry: only
 * the members this app calls, written from its callers. */
package com.chad.library.adapter.base.provider;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Binds one view type of a {@link com.chad.library.adapter.base.MultipleItemRvAdapter}. The adapter
 * sets {@link #mContext} and {@link #mData} before each {@link #convert} call.
 */
public abstract class BaseItemProvider<T, V extends BaseViewHolder> {

    public Context mContext;
    public List<T> mData;

    /** The view type this provider binds; the adapter's getViewType returns it for its items. */
    public abstract int viewType();

    /** The layout inflated for this view type. */
    public abstract int layout();

    /** Binds {@code data}, the item at {@code position} of the adapter's data (headers not counted). */
    public abstract void convert(V helper, T data, int position);
}
