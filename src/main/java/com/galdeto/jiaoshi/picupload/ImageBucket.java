/*
 * Holds one media-library folder's name, image count and image entries.
 */
package com.galdeto.jiaoshi.picupload;

import java.util.List;

/** 
 * 媒体库对应的文件夹，里面包含一些图片
 * 
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
