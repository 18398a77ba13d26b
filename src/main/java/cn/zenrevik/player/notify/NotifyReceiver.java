/*
 * Carries out notification button broadcasts on the shared play control: toggle play/pause, next,
 * previous or exit the app. Null intents and other actions are ignored.
 */
package cn.zenrevik.player.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.modulemgr.ModuleManager;
import cn.zenrevik.player.playcontrol.PlayControl;
import cn.zenrevik.service.PlayProxy.Status;

/**
 * 接收通知上各按钮发来的信号,进相应的操作
 */
public class NotifyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if ("cn.boom.playing".equals(action)) {
			togglePlayback();
		} else if ("cn.boom.next".equals(action)) {
			ModuleManager.getPlayControl().playNext();
		} else if ("cn.boom.pre".equals(action)){
			ModuleManager.getPlayControl().playPrev();
		}else if("cn.boom.app.exit".equals(action))
			exitApp();
	}


	private void exitApp() {
		PlayerApp.exitApp();
	}

	/**
	 * PAUSE, STOP and INIT start playback, PLAYING pauses, and any other status does nothing.
	 * Status is read once, so at most one branch runs.
	 */
	private void togglePlayback() {
		PlayControl ctrl = ModuleManager.getPlayControl();
		Status status = ctrl.getStatus();
		if (Status.PAUSE == status) {
			ctrl.play();
		}
		if (Status.PLAYING == status) {
			ctrl.pause();
		}
		if(Status.STOP == status){
			ctrl.play();
		}
		if(Status.INIT == status){
			ctrl.play();
		}
	}


}
