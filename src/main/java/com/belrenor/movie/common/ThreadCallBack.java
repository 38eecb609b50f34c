/*
 * Callback that receives a parsed result together with the id of the task that produced it.
 */
package com.belrenor.movie.common;

import java.io.Serializable;

/**
 * 类描述:ThreadManger的回调,在主线程中调用。Serializable because ThreadManger carries it in a
 * Bundle.
 */
public interface ThreadCallBack extends Serializable {
	void onCallbackFromThread(ResultData resultData, int taskId);
}
