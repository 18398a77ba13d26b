package cn.zenrevik.player.messagemgr;

/**
 * 消息模块ID
 *
 */
public enum MsgID {
	/**
	 * Values are in declaration order, so code that relies on ordinal() shifts if a constant is
	 * inserted or reordered.
	 */
	OBSERVER_ID_RESERVE,	 	// 保留ID
	OBSERVER_APP,		 		// app消息
	OBSERVER_CONF,		 	    // 设置 模块消息
	OBSERVER_PLAYCONTROL,       //播放模块消息
	OBSERVER_USERINFO,		 	// userinfo 模块消息
	OBSERVER_LIST,              //歌曲列表消息
	OBSERVER_TIME_CLOSE,        //时间关闭消息
	OBSERVER_CLOUD,             //云端消息
	OBSERVER_DOWNLOAD,          //下载模块消息
	OBSERVER_KSINGCONTROL,      //k歌实现类消息
	OBSERVER_LYRICS,            //歌词模块消息
	OBSERVER_TEMPORARY_PLAYLIST_CHANGE
}
