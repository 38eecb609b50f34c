/*
 * Runs server requests on a shared pool of three worker threads and hands each parsed result back
 * through one static Handler. Each exeTask overload records a Context in mContext, may show the
 * shared progress dialog, and then queues a job that calls sendToServer and posts a Message
 * holding the result, the task id and the callback. The Handler unpacks that Message, calls
 * onCallbackFromThread and then cancels the dialog if it is showing. sendToServer adds the base
 * parameters to the URL and uses the task id to choose GET or POST and the parser. The dialog and
 * mContext are static, so each call replaces the values that earlier, still-pending tasks will
 * see.
 */
package com.belrenor.movie.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belrenor.android.net.BaseParamProvider;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.common.ThreadCallBack;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManger {

	/**
	 * One progress dialog is shared by every request; the Handler cancels it when any task
	 * delivers its result.
	 */
	public static ProgressDialog dialog = null;
	/**
	 * Written by each exeTask on the caller's thread and read by sendToServer on worker threads,
	 * so a pending task uses whichever context was stored last.
	 */
	private static Context mContext;
	/**
	 * Holds three worker threads; a fourth request submitted while three are running waits in the
	 * pool's queue.
	 */
	public static ExecutorService threadPool = Executors.newFixedThreadPool(3);

	/**
	 * Requires the callback itself to be a Context. If the cast fails, the exception is caught and
	 * logged, no dialog is shown and mContext keeps its old value, but the request is still
	 * queued.
	 */
	public static void exeTask(ThreadCallBack callBack, int taskId,
			HashMap<String, String> hashMap, String reqUrl, boolean isShow) {
		try {
			mContext = (Context) callBack;
			if (isShow) {
				// A new dialog is built only when none exists or the existing one is hidden; if
				// one is already showing, it is left as it is, message included.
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
		// The Thread is never started itself; the pool calls its run() on one of its own workers.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				ResultData resultData = sendToServer(taskId, hashMap,reqUrl);
				Message msg = new Message();
				// The task id is placed in arg1 and also in the bundle, but handleMessage reads
				// only the bundle copy.
				msg.arg1 = taskId;
				msg.obj = resultData;
				// This compiles only because ThreadCallBack is assignable to Serializable, which
				// is what putSerializable accepts.
				msg.getData().putSerializable("callback", callBack);
				msg.getData().putInt("taskId", taskId);
				handler.sendMessage(msg);
			}
		});
		threadPool.execute(thread);
	}
	
	/**
	 * Takes the Context explicitly instead of casting the callback. When NetManger.checkNetWork
	 * fails, it returns before showing the dialog or queuing the job, so the callback is never
	 * called.
	 */
	public static void exeTask(ThreadCallBack callBack, int taskId,
			HashMap<String, String> hashMap, String reqUrl, boolean isShow,Context context) {
		try {
			mContext = context;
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
				ResultData resultData = sendToServer(taskId, hashMap,reqUrl);
				Message msg = new Message();
				msg.arg1 = taskId;
				msg.obj = resultData;
				msg.getData().putSerializable("callback", callBack);
				msg.getData().putInt("taskId", taskId);
				handler.sendMessage(msg);

			}
		});
		threadPool.execute(thread);
	}

	/**
	 * Same flow as the first overload, but with a caller-supplied dialog text that falls back to
	 * the default when StringUtils.isEmpty reports it empty.
	 */
	public static void exeTask(ThreadCallBack callBack, int taskId,
			HashMap<String, String> hashMap, String reqUrl, boolean isShow,
			String message) {
		try {
			mContext = (Context) callBack;
			if (StringUtils.isEmpty(message)) {
				message = "数据加载中...";
			}

			if (isShow) {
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
				ResultData resultData = sendToServer(taskId, hashMap,reqUrl);
				Message msg = new Message();
				msg.arg1 = taskId;
				msg.obj = resultData;
				msg.getData().putSerializable("callback", callBack);
				msg.getData().putInt("taskId", taskId);
				handler.sendMessage(msg);
			}
		});
		threadPool.execute(thread);
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * first loads this class, and handleMessage runs on that thread.
	 */
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ResultData resultData = (ResultData) msg.obj;
			ThreadCallBack callBack = (ThreadCallBack) msg.getData()
					.getSerializable("callback");
			int taskId = msg.getData().getInt("taskId");
			// The callback runs before the dialog is cancelled and can receive null, for example
			// for GETPHOTOS or an unknown task id.
			callBack.onCallbackFromThread(resultData, taskId);
			// Cancels the shared dialog after any one task finishes, even if other queued tasks
			// are still running.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
		}
	};

	/**
	 * Runs on a worker thread and blocks until NetManger returns the response. The URL is built
	 * first, and then the switch chooses the HTTP method and the parser.
	 */
	public static ResultData sendToServer(int taskId,
			HashMap<String, String> hashMap, String reqUrl) {
		String response = "";
		ResultData resultData = null;
		String url = "";
		// Examples: "/list" becomes "/list?" plus the parameters, "/list?" gets the parameters
		// appended directly, and "/list?id=1" gets "&" plus the parameters.
		if (reqUrl.indexOf("?") == -1) {
			url = reqUrl + "?" + BaseParamProvider.getParam();
		} else {
			if (reqUrl.endsWith("?")) {
				url = reqUrl + BaseParamProvider.getParam();
			} else {
				url = reqUrl + "&" + BaseParamProvider.getParam();
			}
		}

		// POST cases send hashMap as the form data; GET cases ignore hashMap and use only the URL.
		switch (taskId) {
		case APIConstants.FILMLIST: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getFilmList(response);
			break;
		}

		case APIConstants.LIKE_: {
			response = NetManger.doPost(url, hashMap, mContext);
			resultData = ParseManger.getRequestState(response);
			break;
		}
		case APIConstants.FEATURES_: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getFeatureList(response);
			break;
		}
		case APIConstants.YOUHUI_: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getYouHuiList(response);
			break;
		}
		case APIConstants.HOTTEST_FAV: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getHottestFav(response);
			break;
		}
		case APIConstants.GET_FILM_ILLUSTARTION: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getFilmIllustration(response);
			break;
		}
		case APIConstants.FILEDETAIL: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getFilmDetail(response);
			break;
		}
		// CINEMASLIST1, CINEMA_BY_DISTANCE, CINEMA_BY_PRICE, CINEMA_BY_AREA and CINEMASLIST all
		// share getCinemaList and differ only in the URL the caller supplies.
		case APIConstants.CINEMASLIST1: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getCinemaList(response);
			break;
		}
		case APIConstants.CINEMA_BY_DISTANCE: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getCinemaList(response);
			break;
		}

		case APIConstants.CINEMA_BY_PRICE: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getCinemaList(response);
			break;
		}
		case APIConstants.CINEMA_BY_AREA: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getCinemaList(response);
			break;
		}

		case APIConstants.CINEMAPLANLIST: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getFilmPlanList(response);
			break;
		}
		case APIConstants.GETSMS: {
			response = NetManger.doPost(url, hashMap, mContext);
			resultData = ParseManger.getRequestState(response);
			break;
		}
		case APIConstants.SAVE_: {
			response = NetManger.doPost(url, hashMap, mContext);
			resultData = ParseManger.getMoney(response);
			break;
		}

		case APIConstants.CINEMASLISTBYFILMID: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getCinemasByFilmId(response);
			break;
		}
		case APIConstants.FILMLIST1: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getFilmList(response);
			break;
		}
		case APIConstants.GROUPDETAIL: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getGroupDetail(response);
			break;
		}
		case APIConstants.GETCINEMALIST: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getCinemasByKind(response);
			break;
		}
		case APIConstants.PAY: {
			response = NetManger.doPost(url, hashMap, mContext);
			resultData = ParseManger.getPayResult(response);
			break;
		}
		case APIConstants.MODIFY_ORDER: {
			response = NetManger.doPost(url, hashMap, mContext);
			resultData = ParseManger.getOrder(response);
			break;
		}
		case APIConstants.PAY_YIN: {
			response = NetManger.doPost(url, hashMap, mContext);
			resultData = ParseManger.getPayResult(response);
			break;
		}
		case APIConstants.DELETE_MARK: {
			response = NetManger.doPost(url, hashMap, mContext);
			resultData = ParseManger.deleteMarkList(response);
			break;
		}
		case APIConstants.FILMORDER: {
			response = NetManger.doPost(url, hashMap, mContext);
			resultData = ParseManger.getOrder(response);
			break;
		}
		case APIConstants.ISSUE_COMMENT: {
			response = NetManger.doPost(url, hashMap, mContext);
			resultData = ParseManger.getRequestState(response);
			break;
		}
		case APIConstants.GETPAYED_ORDERS: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getOrderList(response);
			break;
		}
		case APIConstants.GETUNPAY_ORDERS: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getOrderList(response);
			break;
		}
		case APIConstants.CINEMASLIST: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getCinemaList(response);
			break;
		}

		case APIConstants.ZHIFUBAO_CANCELL: {
			response = NetManger.doPost(url, hashMap, mContext);
			resultData = ParseManger.getCancellPayState(response);
			break;
		}

		case APIConstants.SIGN_COMMENT: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getSign_Comment(response);
			break;
		}
		case APIConstants.WEIBO_REGISTER: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getSignShopCustomerInfo(response);
			break;
		}
		case APIConstants.GETCHECKINLIST: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getCheckInList(response);
			break;
		}
		case APIConstants.USER_REG: {
			response = NetManger.doPost(url, hashMap, mContext);
			resultData = ParseManger.getSignShopCustomerInfo(response);
			break;
		}
		case APIConstants.BELRENOR_LOGIN: {
			response = NetManger.doPost(url, hashMap, mContext);
			resultData = ParseManger.getSignShopCustomerInfo(response);
			break;
		}
		case APIConstants.COMMENT: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getCommentList(response);
			break;
		}
		// The response is fetched but not parsed, so resultData stays null for this task.
		case APIConstants.GETPHOTOS: {
			response = NetManger.doGet(url, mContext);
			break;
		}

		case APIConstants.AUTOLOGIN_FRESH: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getSignShopCustomerInfo(response);
			break;
		}
		// 收藏影院
		case APIConstants.CINEMA_FAVINT: {
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getCinemaFavInfo(response);
			break;
		}
		case APIConstants.CHECK_ALLMARK: {// 获取收藏列表
			response = NetManger.doGet(url, mContext);
			resultData = ParseManger.getMarkList(response);
			break;
		}

		// An unknown task id makes no request and returns null.
		default:
			break;
		}
		return resultData;
	}
}
