/*
 * Drives the music square feed, where each item's type field picks one of five registered
 * providers to lay it out and bind it. The card provider gets a back reference to this adapter, so
 * it can raise whole-card clicks.
 */
package cn.zenrevik.boom.ui.square.adapter

import cn.zenrevik.boom.http.bean.find.MusicSquareDetail
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter

class MusicSquareAdapter(data: MutableList<MusicSquareDetail>?)
    : MultipleItemRvAdapter<MusicSquareDetail, BaseViewHolder>(data) {
    /**
     * The type must match a registered provider's viewType; for example, 11 routes to
     * CardProvider.
     */
    override fun getViewType(t: MusicSquareDetail): Int {
        return getItemType(t)
    }

    init {
        // Completes the base adapter's setup, which fills mProviderDelegate through
        // registerItemProvider; the provider getters below depend on it.
        finishInitialize()
    }

    override fun registerItemProvider() {

        mProviderDelegate.registerProvider(TitleProvider())
        val cardProvider = CardProvider()
        cardProvider.musicSquareAdapter = this
        mProviderDelegate.registerProvider(cardProvider)
        mProviderDelegate.registerProvider(NavigationItemProvider())
        mProviderDelegate.registerProvider(RecommendProvider())
        mProviderDelegate.registerProvider(BannerProvider())
    }

    protected fun getItemType(t: MusicSquareDetail): Int = t.type

    /**
     * These look providers up by key; the key 11 matches CardProvider.viewType(), and each cast
     * fails if a key maps to another provider.
     */
    fun getNavigationProvider() = mProviderDelegate.getItemProviders().get(7) as NavigationItemProvider
    fun getBannerProvider() = mProviderDelegate.getItemProviders().get(4) as BannerProvider
    fun getCardProvider() = mProviderDelegate.getItemProviders().get(11) as CardProvider
}
