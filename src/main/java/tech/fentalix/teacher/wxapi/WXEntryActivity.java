/*
 * Takes its WeChat callback handling entirely from the inherited Umeng activity.
 */
package tech.fentalix.teacher.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
