/*
 * Extends FlexboxLayoutManager so that layout params it generates from other params are always
 * flexbox params.
 */
package cn.zenrevik.boom.util

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.support.v7.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager

class SafeFlexboxLayoutManager : FlexboxLayoutManager {

    constructor(context: Context, flexDirection: Int) : super(context, flexDirection)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Any incoming params are wrapped in FlexboxLayoutManager.LayoutParams, which is returned as
     * RecyclerView.LayoutParams.
     */
    override fun generateLayoutParams(lp: ViewGroup.LayoutParams): RecyclerView.LayoutParams = FlexboxLayoutManager.LayoutParams(lp)

}
