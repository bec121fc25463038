/* Stand-in for Umeng's update SDK, which no registry serves: the listener it reports to. */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
