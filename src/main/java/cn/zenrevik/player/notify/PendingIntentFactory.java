/*
 * Maps a button code to a PendingIntent: 131333 launches the app through an activity action, and
 * the four other known codes send the broadcasts NotifyReceiver handles; unknown codes return
 * null.
 */
package cn.zenrevik.player.notify;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class PendingIntentFactory {
	
	public static PendingIntent createPendingIntent(int which, Context context) {
		PendingIntent pendingIntent = null;
		Intent notificationIntent = null;
		switch(which) {
		case 131333: // 打开应用
			notificationIntent = new Intent("cn.zenrevik.boom.launch_app");
			// Broadcasts share request code 0 but differ by action, so each gets its own
			// PendingIntent; FLAG_UPDATE_CURRENT updates a matching one in place instead of
			// creating another.
			pendingIntent = PendingIntent.getActivity(context, 1,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 131335: // 下一首
			pendingIntent = PendingIntent.getBroadcast(context, 0,
					new Intent("cn.boom.next"), PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 131334: // 上一首
			pendingIntent = PendingIntent.getBroadcast(context, 0,
					new Intent("cn.boom.pre"), PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 131336: // 播放/暂停
			pendingIntent = PendingIntent.getBroadcast(context, 0,
					new Intent("cn.boom.playing"), PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 131343: // 退出
			pendingIntent = PendingIntent.getBroadcast(context, 0,
					new Intent("cn.boom.app.exit"), PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		}
		return pendingIntent;
	}

}
