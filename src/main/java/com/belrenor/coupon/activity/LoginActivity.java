package com.belrenor.coupon.activity;

/**
 * The login screen every caller starts: SignLoginActivity under the name the callers use. It also
 * takes the Tencent weibo callback URI belrenor://SignTencentWeiboLoginActivity.
 */
public class LoginActivity extends SignLoginActivity {
}
