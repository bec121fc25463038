/*
 * Stand-in for Umeng's social SDK, which no registry serves: WeChat's callback screen. With no
 * WeChat here there is nothing to hand on, so it ends itself.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
