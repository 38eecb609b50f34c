package com.belrenor.coupon.util;

/**
 * ImageView的tag标记，按引用比较
 */
public class Tag {
	/** 图片是我们解码的，可以回收 */
	public static final Object IMG_CHANGED = new Object();
	/** 图片已回收 */
	public static final Object IMG_RECYLED = new Object();
}
