package com.galdeto.jiaoshi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.galdeto.jiaoshi.utils.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens so that exit() can end them all, sets up the request queue, and opens
 * the login screen with flag 2 when a screen comes to the front after NotifyReceiver stored the
 * single-account notice (check=1) in the background.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {
	private static MyApplication instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		RequestManager.init(this);
		registerActivityLifecycleCallbacks(this);
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void exit() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
		if (sp.getInt("check", 0) == 1) {
			sp.edit().remove("check").apply();
			activity.startActivity(new Intent(activity, LoginActivity.class).putExtra("flag", 2));
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
