package cn.zenrevik.boom.ui.musictab.adapter

/**
 * One tag of the music filter popup: its name, the value shown after it and whether it is checked.
 */
data class FilterItem(val name: String, val value: String, var isChecked: Boolean)
