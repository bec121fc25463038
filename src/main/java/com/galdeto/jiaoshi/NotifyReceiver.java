/*
 * Handles JPush broadcasts; only custom messages lead to action, and every other action is just
 * logged. The message title decides the outcome. "单账号" opens LoginActivity when the app is not in
 * the background, or stores check=1 in preferences when it is. "校园公告" and "家长嘱托" post a
 * notification that opens the matching activity. Any other title does nothing.
 */
package com.galdeto.jiaoshi;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.galdeto.jiaoshi.jzzt.JZZTMainActivity;
import com.galdeto.jiaoshi.xygg.XYGGMainActivity;

import java.util.List;

import tech.fentalix.teacher.R;

public class NotifyReceiver extends BroadcastReceiver {
	public static final String TAG="Notifyreceiver";
	private NotificationManager manager;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The notification manager is looked up once per receiver instance.
		if (manager == null) {
			manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive - " + intent.getAction());

		// The registration-ID broadcast is ignored; MainActivity polls for the ID itself.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			System.out.println("收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			buildNotification(context, bundle.getString(JPushInterface.EXTRA_TITLE), bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			System.out.println("收到了通知");

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			System.out.println("用户点击打开了通知");

			
		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}
	
	private void buildNotification(Context context, String title, String content){
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 0 means no notification is posted. 3 and 4 serve as both the PendingIntent request code
		// and the notification ID, so each title has its own slot and a newer message replaces the
		// older one.
		int reflag = 0;
		if("单账号".equals(title)){	//在前台时直接打开登录页，在后台时存入标签
			if(!isOnBackground(context)){
				// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver context;
				// the extra flag 2 is passed to LoginActivity.
				Intent intent2 = new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent2.putExtra("flag", 2);
				context.startActivity(intent2);
			}else{
				SharedPreferences sp = context.getSharedPreferences("info", Context.MODE_PRIVATE);
				sp.edit().putInt("check", 1).apply();
			}
		}else if("校园公告".equals(title)){
			reflag = 3;
			intent.setClass(context, XYGGMainActivity.class);
		}else if("家长嘱托".equals(title)){
			reflag = 4;
			intent.setClass(context, JZZTMainActivity.class);
		}
		if(reflag!=0){
			PendingIntent pendingIntent = PendingIntent.getActivity(context, reflag, intent, 0);			
			Notification notify = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher)
					.setTicker("收到了新的"+title).setWhen(System.currentTimeMillis())
					.setContentTitle(title).setContentText(content).setContentIntent(pendingIntent)
					.setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true).build();
			manager.notify(reflag, notify);		//在通知栏加入消息
		}
	}
	
	/**
	 * Returns true only if this app's own process is listed with IMPORTANCE_BACKGROUND. Any other
	 * importance, or no matching process, counts as foreground.
	 */
	protected static boolean isOnBackground(Context context){
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();  
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {  
            if (appProcess.processName.equals(context.getPackageName())
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {  
                return true;  
            }  
        }
        return false;
	}
}
