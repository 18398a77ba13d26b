/*
 * Shows a full-width popup of selectable music tags laid out in wrapping rows, and hands the
 * checked tag names back when the user submits. The constructor builds the view, then wires the
 * item, submit and reset clicks; updateTags replaces the list and switches between the tags and an
 * empty message. Each tag's check state lives on its MusicTagBean, which the click handler and
 * reset both change and the submit handler reads.
 */
package cn.zenrevik.boom.ui.mine.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.CheckedTextView
import android.widget.PopupWindow
import cn.zenrevik.boom.R
import cn.zenrevik.boom.ui.mine.adapter.FilterAdapter
import cn.zenrevik.boom.ui.mine.adapter.MusicTagBean
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.rey.material.widget.Button

class FilterPopWidow : PopupWindow {
	/**
	 * Must be set before submit is tapped; an unset lateinit throws on access.
	 */
	lateinit var onConfirmListener:(List<String>) ->Unit
	private lateinit var mFilterAdapter:FilterAdapter
	private lateinit var recyclerView:RecyclerView
	private lateinit var btnReset:Button
	constructor(context: Context) : this(context,null)
	constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
		val ctx = context.applicationContext
		initView(ctx)
		bindListeners()
	}

	private fun initView(context: Context) {
		height = WindowManager.LayoutParams.WRAP_CONTENT
		width = WindowManager.LayoutParams.MATCH_PARENT
		isOutsideTouchable = true
		isFocusable = true
		setBackgroundDrawable(ColorDrawable(0))

		val contentView = LayoutInflater.from(context).inflate(R.layout.popup_music_filter,null,false)

		this.contentView = contentView

		recyclerView = contentView.findViewById(R.id.recyclerView)!!
		// Row direction lets tag cells wrap onto new lines as they fill the width.
		val layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW)
		recyclerView.layoutManager = layoutManager
		mFilterAdapter = FilterAdapter(null)
		recyclerView.adapter = mFilterAdapter

		btnReset = contentView.findViewById(R.id.btnReset)!!
	}

	private fun bindListeners(){
		mFilterAdapter.setOnItemClickListener { _, view, position ->
			val selected = mFilterAdapter.getItem(position)
			val tagView = view.findViewById<CheckedTextView>(R.id.tv_tag)!!
			selected?.run {
				// Flips the bean and the visible cell together, so the list needs no rebind.
				isCheck = !tagView.isChecked
			}
			tagView.isChecked = !tagView.isChecked
		}

		contentView.findViewById<View>(R.id.btnSubmit)!!.setOnClickListener{
			// Collects names of checked tags in list order, then passes them on and closes.
			val selected = mutableListOf<String>()
			mFilterAdapter.data.forEach {
				if(it.isCheck){
					selected.add(it.tag)
				}
			}
			onConfirmListener(selected)
			dismiss()
		}
		btnReset.setOnClickListener {
			// Clears every flag and redraws all cells; the popup stays open.
			mFilterAdapter.data.forEach {
				it.isCheck = false
				mFilterAdapter.notifyDataSetChanged()
			}
		}
	}

	fun updateTags(musicTags:List<MusicTagBean>){
		mFilterAdapter.setNewData(musicTags)
		if(musicTags.isNotEmpty()){
			btnReset.visibility = View.VISIBLE
			recyclerView.visibility = View.VISIBLE
			contentView.findViewById<View>(R.id.tv_empty)!!.visibility = View.GONE
		}else{
			btnReset.visibility = View.GONE
			recyclerView.visibility = View.GONE
			contentView.findViewById<View>(R.id.tv_empty)!!.visibility = View.VISIBLE
		}
	}
}
