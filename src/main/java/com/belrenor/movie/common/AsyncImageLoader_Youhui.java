package com.belrenor.movie.common;

/**
 * 类描述:优惠列表的图片加载。The coupon screens' name for AsyncImageLoader: the same loader,
 * whose static loadDrawable and clearImageMap it inherits.
 */
public class AsyncImageLoader_Youhui extends AsyncImageLoader {
}
