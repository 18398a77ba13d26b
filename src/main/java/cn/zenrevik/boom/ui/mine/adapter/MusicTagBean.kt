/*
 * Holds one tag with its count and a changeable selection flag; sorting a list puts larger counts
 * first.
 */
package cn.zenrevik.boom.ui.mine.adapter

data class MusicTagBean constructor(val tag:String,val count:Int,var isCheck:Boolean) : Comparable<MusicTagBean> {
	override fun compareTo(other: MusicTagBean): Int {
		return compareCount(other)
	}

	// Orders by count, highest first
	private fun compareCount(other:MusicTagBean):Int{
		return other.count-this.count
	}
}
