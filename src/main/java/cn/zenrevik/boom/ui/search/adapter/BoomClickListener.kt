/*
 * Forwards a tap on a view to the owning FindHeaderAdapter's listener as a FIND_RECOMMEND_BOOM tag
 * click for the given child. A null child or a null listener makes the tap do nothing.
 */
package cn.zenrevik.boom.ui.search.adapter

import android.view.View

import cn.zenrevik.boom.http.bean.find.BaseHeaderChild
import cn.zenrevik.boom.http.bean.find.FindSection

import com.chad.library.adapter.base.BaseViewHolder

class BoomClickListener(val child: BaseHeaderChild?,
                        val adapter: FindHeaderAdapter<out MutableList<FindSection>>,
                        val holder: BaseViewHolder) : View.OnClickListener {

    override fun onClick(v: View) {
        if (child != null) {
            adapter.listener?.onTagClick("FIND_RECOMMEND_BOOM", child)
        }
    }

}
