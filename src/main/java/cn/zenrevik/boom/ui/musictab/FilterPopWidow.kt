/*
 * Shows a full-width popup with a wrapped, row-direction grid of checkable filter tags, plus
 * confirm and reset buttons. The constructor inflates the layout and then binds the listeners, so
 * initView must run before bindListeners. Tapping a tag flips the checked flag on both the
 * FilterItem and its view. Confirm collects the names of checked items, hands them to
 * onConfirmListener and dismisses the popup. Reset clears every flag and redraws the list.
 */
package cn.zenrevik.boom.ui.musictab

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.PopupWindow

import android.support.v7.widget.RecyclerView

import cn.zenrevik.boom.R
import cn.zenrevik.boom.ui.musictab.adapter.FilterAdapter
import cn.zenrevik.boom.ui.musictab.adapter.FilterItem

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.rey.material.widget.Button

class FilterPopWidow @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : PopupWindow(context, attrs, defStyleAttr) {
    private lateinit var recyclerView: RecyclerView
    private lateinit var mFilterAdapter: FilterAdapter
    private lateinit var btnReset: Button
    /**
     * Must be assigned before the confirm button is tapped, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onConfirmListener: ((filterStringList: List<String>) -> Unit)

    init {
        val c: Context = context.applicationContext
        initView(c)
        bindListeners()
    }

    private fun initView(context: Context) {
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = ViewGroup.LayoutParams.MATCH_PARENT
        isOutsideTouchable = true
        isFocusable = true
        // A fully transparent background, so the popup draws only its own layout and can still be
        // dismissed by touches outside it.
        val drawable = ColorDrawable(0x00000000)
        setBackgroundDrawable(drawable)
        val contentView = LayoutInflater.from(context).inflate(R.layout.popup_music_filter, null, false)
        setContentView(contentView)
        recyclerView = contentView.findViewById(R.id.recyclerView)!!
        val layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW)
        recyclerView.layoutManager = layoutManager
        // Starts with no items, so the grid is empty until data is put into the adapter.
        mFilterAdapter = FilterAdapter(null)
        recyclerView.adapter = mFilterAdapter
        btnReset = contentView.findViewById(R.id.btnReset)!!
    }

    private fun bindListeners() {
        mFilterAdapter.setOnItemClickListener { adapter, view, position ->
            val textView = view.findViewById<CheckedTextView>(R.id.tv_tag)!!
            // The model and the view both negate the same old view state, so they stay in step: a
            // checked tag becomes unchecked in both.
            mFilterAdapter.getItem(position)?.isChecked = !textView.isChecked
            textView.isChecked = !textView.isChecked
        }
        contentView.findViewById<View>(R.id.btnConfirm)!!.setOnClickListener {
            // Collects names only, in adapter order, so an empty list is passed when nothing is
            // checked.
            val filterList: MutableList<String> = mutableListOf()
            for (data in mFilterAdapter.data) {
                if (data.isChecked) {
                    filterList.add(data.name)
                }
            }
            onConfirmListener.invoke(filterList)
            dismiss()
        }
        btnReset.setOnClickListener {
            for (data in mFilterAdapter.data) {
                data.isChecked = false
                mFilterAdapter.notifyDataSetChanged()
            }
        }
    }
}
