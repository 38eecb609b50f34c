package com.belrenor.coupon.activity;

import android.app.Activity;

import com.belrenor.android.util.LogUtils;

import java.util.Stack;

/**
 * 活动管理器，管理Activity堆栈
 */
public class ActivityManager {
	
	// 当前所有的Activity栈
	private static Stack<Activity> activities = new Stack<Activity>();
	private static Activity current;
	
	/**
	 * 进栈
	 * 
	 * @param activity
	 */
	public static void push(Activity activity) {
		// Pushing the activity that is already current is ignored. One pushed again, say on
		// resume, moves to the top instead of being stacked a second time, so the single pop of
		// its finish takes it off.
		if (current != activity) {
			activities.remove(activity);
			current = activities.push(activity);
		}
	}
	
	/**
	 * 移除一个Activity信息
	 */
	public static void pop() {
		if (!activities.isEmpty()) {
			activities.pop();
			// When the stack empties, current is cleared so that getCurrent returns null.
			if (activities.isEmpty())
				current = null;
			else
				current = activities.peek();
		}
	}
	
	/**
	 * Returns the current activity.
	 * 
	 * @return
	 */
	public static Activity getCurrent() {
		return current;
	}
	
	/**
	 * 回到{@code MainActivity}
	 */
	public static void back(){
		try {// 显示主界面
			// If current is null, getParent throws; the exception is caught and logged below.
			while ((current instanceof MainActivity) == false
					&& (current.getParent() instanceof MainActivity) == false) {
				current.finish();
			}
		} catch (Exception e) {
			LogUtils.e("test", "", e);
		}
	}
}
