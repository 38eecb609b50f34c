package com.belrenor.coupon.activity;

/**
 * The in-app browser of a coupon's picture: WonderfulBrowsers given the page as extra html.
 */
public class Browsers extends WonderfulBrowsers {
}
