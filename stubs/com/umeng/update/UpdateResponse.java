/* Stand-in for Umeng's update SDK, which no registry serves: an update offer, never made here. */
package com.umeng.update;

public class UpdateResponse {
}
