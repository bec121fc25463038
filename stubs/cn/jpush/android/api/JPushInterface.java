/*
 * Stand-in for JPush's push SDK, which no registry serves. It keeps the SDK's broadcast action
 * and extra names, so the manifest and NotifyReceiver read the same strings as with the real
 * SDK, and gives this installation a registration id. It receives no pushes: a broadcast with
 * these actions is what the SDK would send.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	/** The id this installation is registered under, made on first use and kept. */
	public static String getRegistrationID(Context context) {
		SharedPreferences sp = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
		if (!sp.contains("rid")) {
			sp.edit().putString("rid", UUID.randomUUID().toString().replace("-", "")).apply();
		}
		return sp.getString("rid", "");
	}

	/** Push is never stopped here, so there is nothing to resume. */
	public static void resumePush(Context context) {
	}
}
