/* Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), not served by any registry: only
 * the members this app calls, written from its callers. */
package com.chad.library.adapter.base.util;

import android.util.SparseArray;

import com.chad.library.adapter.base.provider.BaseItemProvider;

/**
 * The providers of a {@link com.chad.library.adapter.base.MultipleItemRvAdapter}, keyed by their
 * view type.
 */
public class ProviderDelegate {

    private final SparseArray<BaseItemProvider> mItemProviders = new SparseArray<>();

    /** Registers a provider under its viewType(); a second provider for the same type is an error. */
    public void registerProvider(BaseItemProvider provider) {
        if (provider == null) {
            throw new IllegalArgumentException("ItemProvider can not be null");
        }
        int viewType = provider.viewType();
        // Throws on a repeat; the library keeps the first provider registered for the type and
        // ignores later ones.
        if (mItemProviders.get(viewType) != null) {
            throw new IllegalStateException("An ItemProvider is already registered for view type " + viewType);
        }
        mItemProviders.put(viewType, provider);
    }

    public SparseArray<BaseItemProvider> getItemProviders() {
        return mItemProviders;
    }
}
