/* Stand-in for Umeng's analytics SDK, which no registry serves: it sends nothing. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void updateOnlineConfig(Context context) {
	}
}
