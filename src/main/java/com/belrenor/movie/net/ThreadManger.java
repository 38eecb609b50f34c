package com.belrenor.movie.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belrenor.android.net.BaseParamProvider;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.common.ThreadCallBack;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManger {

	public static ProgressDialog dialog = null;
	/**
	 * Shared by every call: sendToServer reads it when the task runs, so a request uses the
	 * context of the most recent exeTask call.
	 */
	private static Context mContext;
	/**
	 * At most three requests run at once; further tasks wait in the pool's queue.
	 */
	public static ExecutorService threadPool = Executors.newFixedThreadPool(3);

	/**
	 * callBack must also be a Context. If the cast fails, the catch swallows it, no dialog is
	 * shown and the request still runs.
	 */
	public static void exeTask(ThreadCallBack callBack, int taskId,
			HashMap<String, String> hashMap, String reqUrl, boolean isShow) {
		try {
			mContext = (Context) callBack;
			if (isShow) {
				// A dialog that is already showing is reused and keeps its text. A new one is
				// built only when none exists or the last one is hidden.
				if (dialog != null && !dialog.isShowing()) {
					dialog = new ProgressDialog(mContext);
					dialog.setCanceledOnTouchOutside(true);
					dialog.setMessage("数据加载中...");
					dialog.show();
				} else if (dialog == null) {
					dialog = new ProgressDialog(mContext);
					dialog.setCanceledOnTouchOutside(true);
					dialog.setMessage("数据加载中...");
					dialog.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only run() is used here; one of the pool's workers runs it, not a new thread.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				ResultData testResultData = sendToServer(taskId, hashMap,reqUrl);
				Message msg = new Message();
				msg.arg1 = taskId;
				msg.obj = testResultData;
				// The callback and task id travel in the bundle, and the handler reads them back
				// from there.
				msg.getData().putSerializable("callback", callBack);
				msg.getData().putInt("taskId", taskId);
				handler.sendMessage(msg);
			}
		});
		threadPool.execute(thread);
	}
	
	public static void exeTask(ThreadCallBack callBack, int taskId,
			HashMap<String, String> hashMap, String reqUrl, boolean isShow,Context context) {
		try {
			mContext = context;
			// With no network the method returns at once: no request is made, no dialog appears
			// and the callback is never called.
			if(!NetManger.checkNetWork(mContext)){return;}
			if (isShow) {
				if (dialog != null && !dialog.isShowing()) {
					dialog = new ProgressDialog(mContext);
					dialog.setCanceledOnTouchOutside(true);
					dialog.setMessage("数据加载中...");
					dialog.show();
				} else if (dialog == null) {
					dialog = new ProgressDialog(mContext);
					dialog.setCanceledOnTouchOutside(true);
					dialog.setMessage("数据加载中...");
					dialog.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Thread thread = new Thread(new Runnable() {
			public void run() {
				ResultData testResultData = sendToServer(taskId, hashMap,reqUrl);
				Message msg = new Message();
				msg.arg1 = taskId;
				msg.obj = testResultData;
				msg.getData().putSerializable("callback", callBack);
				msg.getData().putInt("taskId", taskId);
				handler.sendMessage(msg);

			}
		});
		threadPool.execute(thread);
	}

	public static void exeTask(ThreadCallBack callBack, int taskId,
			HashMap<String, String> hashMap, String reqUrl, boolean isShow,
			String message) {
		try {
			mContext = (Context) callBack;
			// An empty message falls back to the default loading text.
			if (StringUtils.isEmpty(message)) {
				message = "数据加载中...";
			}

			if (isShow) {
				// If a dialog is already showing, the given message is not applied to it.
				if (dialog != null && !dialog.isShowing()) {
					dialog = new ProgressDialog(mContext);
					dialog.setCanceledOnTouchOutside(true);
					dialog.setMessage(message);
					dialog.show();
				} else if (dialog == null) {
					dialog = new ProgressDialog(mContext);
					dialog.setCanceledOnTouchOutside(true);
					dialog.setMessage(message);
					dialog.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Thread thread = new Thread(new Runnable() {
			public void run() {
				ResultData testResultData = sendToServer(taskId, hashMap,reqUrl);
				Message msg = new Message();
				msg.arg1 = taskId;
				msg.obj = testResultData;
				msg.getData().putSerializable("callback", callBack);
				msg.getData().putInt("taskId", taskId);
				handler.sendMessage(msg);
			}
		});
		threadPool.execute(thread);
	}

	/**
	 * Built with no Looper argument during class initialisation, so it binds to the looper of
	 * whichever thread first loads this class. That must be the main thread, because it calls back
	 * into UI code and cancels the dialog.
	 */
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ResultData resultData = (ResultData) msg.obj;
			ThreadCallBack callBack = (ThreadCallBack) msg.getData()
					.getSerializable("callback");
			int taskId = msg.getData().getInt("taskId");
			// The callback runs before the dialog closes. The dialog is shared, so the first task
			// to finish closes it even while others are still running.
			callBack.onCallbackFromThread(resultData, taskId);
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
		}
	};

	/**
	 * Blocking, so it is called from a pool worker. Returns null for an unknown taskId, which
	 * makes no request, and for task 4, which requests but never parses.
	 */
	public static ResultData sendToServer(int taskId,
			HashMap<String, String> hashMap, String reqUrl) {
		String response = "";
		ResultData resultData = null;
		String url = "";
		// Common parameters are added with the right separator: "a/b" becomes "a/b?"+params,
		// "a/b?" becomes "a/b?"+params, and "a/b?x=1" becomes "a/b?x=1&"+params.
		if (reqUrl.indexOf("?") == -1) {
			url = reqUrl + "?" + BaseParamProvider.getParam();
		} else {
			if (reqUrl.endsWith("?")) {
				url = reqUrl + BaseParamProvider.getParam();
			} else {
				url = reqUrl + "&" + BaseParamProvider.getParam();
			}
		}

		// taskId picks both the HTTP method and the parser. POST tasks send hashMap as the body,
		// while GET tasks ignore it.
		switch (taskId) {
		case 1: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getFilmList(response);
			break;
		}

		case 201: {
			response = NetManger.doPost(url, hashMap, mContext);
			resultData = ParseManger.getRequestState(response);
			break;
		}
		case 203: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getFeatureList(response);
			break;
		}
		case 204: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getYouHuiList(response);
			break;
		}
		case 205: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getHottestFav(response);
			break;
		}
		case 30: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getFilmIllustration(response);
			break;
		}
		case 2: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getFilmDetail(response);
			break;
		}
		case 110: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getCinemaList(response);
			break;
		}
		case 24: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getCinemaList(response);
			break;
		}

		case 25: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getCinemaList(response);
			break;
		}
		case 26: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getCinemaList(response);
			break;
		}

		case 12: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getFilmPlanList(response);
			break;
		}
		case 13: {
			response = NetManger.doPost(url, hashMap, mContext);
			resultData = ParseManger.getRequestState(response);
			break;
		}
		case 202: {
			response = NetManger.doPost(url, hashMap, mContext);
			resultData = ParseManger.getMoney(response);
			break;
		}

		case 14: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getCinemasByFilmId(response);
			break;
		}
		case 1011: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getFilmList(response);
			break;
		}
		case 101: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getGroupDetail(response);
			break;
		}
		case 16: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getCinemasByKind(response);
			break;
		}
		case 5: {
			response = NetManger.doPost(url, hashMap, mContext);
			resultData = ParseManger.getPayResult(response);
			break;
		}
		case 17: {
			response = NetManger.doPost(url, hashMap, mContext);
			resultData = ParseManger.getOrder(response);
			break;
		}
		case 43: {
			response = NetManger.doPost(url, hashMap, mContext);
			resultData = ParseManger.getPayResult(response);
			break;
		}
		case 42: {
			response = NetManger.doPost(url, hashMap, mContext);
			resultData = ParseManger.deleteMarkList(response);
			break;
		}
		case 6: {
			response = NetManger.doPost(url, hashMap, mContext);
			resultData = ParseManger.getOrder(response);
			break;
		}
		case 7: {
			response = NetManger.doPost(url, hashMap, mContext);
			resultData = ParseManger.getRequestState(response);
			break;
		}
		case 8: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getOrderList(response);
			break;
		}
		case 9: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getOrderList(response);
			break;
		}
		case 10: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getCinemaList(response);
			break;
		}

		case 11: {
			response = NetManger.doPost(url, hashMap, mContext);
			resultData = ParseManger.getCancellPayState(response);
			break;
		}

		case 18: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getSign_Comment(response);
			break;
		}
		case 19: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getSignShopCustomerInfo(response);
			break;
		}
		case 20: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getCheckInList(response);
			break;
		}
		case 23: {
			response = NetManger.doPost(url, hashMap, mContext);
			resultData = ParseManger.getSignShopCustomerInfo(response);
			break;
		}
		case 21: {
			response = NetManger.doPost(url, hashMap, mContext);
			resultData = ParseManger.getSignShopCustomerInfo(response);
			break;
		}
		case 3: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getCommentList(response);
			break;
		}
		case 4: {
			response = NetManger.doGet(url, mContext);
			break;
		}

		case 40: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getSignShopCustomerInfo(response);
			break;
		}
		// 收藏影院
		case 29: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getCinemaFavInfo(response);
			break;
		}
		case 41: {// 获取收藏列表
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getMarkList(response);
			break;
		}

		default:
			break;
		}
		return resultData;
	}
}
