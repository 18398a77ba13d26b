package cn.zenrevik.boom.ui.mine.view

import cn.zenrevik.common.base.LoadingCapable

interface FilterCallback:LoadingCapable {
	/**
	 * 筛选状态发生变化
	 * @param tag musicTag
	 * @param type createUserId,channel
	 * @param value 参数对用的Id
	 * @param position 当前选中的position/如果被取消了该参数为null
	 */
	fun onFilterChanged(tag:String,type:String?,value:Long?,position:Int?)

	/**
	 * 如果筛选条件至选中则调用该方法
	 * @param tag musicTag
	 */
	fun onFilterSelected(tag: String)
	/**
	 * 如果筛选的tag全部被取消，则调用该方法
	 */
	fun onFilterCleared(tag:String)
}
