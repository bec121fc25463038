/*
 * Describes one media-library image: its id, thumbnail and full paths, plus a selection flag, and
 * implements Serializable.
 */
package com.galdeto.jiaoshi.picupload;

import java.io.Serializable;

/** 
 * 媒体库对应的文件实体
 * 
 */
public class ImageItem implements Serializable{

	private static final long serialVersionUID = 1L;
	public String imageId;//图片ID
	public String thumbnailPath;//缩略图路径
	public String imagePath;//图片路径
	public boolean isSelected = false;//是否已选择？
}
