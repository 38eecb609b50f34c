package com.belrenor.coupon.activity;

/**
 * The in-app browser: WonderfulBrowsers, opened on a url or on a page given as extra html (a
 * coupon's picture).
 */
public class Browsers extends WonderfulBrowsers {
}
