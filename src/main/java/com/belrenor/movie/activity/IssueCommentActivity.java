/*
 * Lets a signed-in user write a text comment and a star score for one film and posts it to the
 * server. A tap on the submit button runs sendToServer, which either opens the login screen or
 * hands a parameter map to ThreadManger. The result comes back through onCallbackFromThread, which
 * only posts a message code to the handler. handleMessage then builds the dialog, and both the
 * success and the failure dialog close the screen once confirmed.
 */
package com.belrenor.movie.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.android.util.LogUtils;
import com.belrenor.coupon.activity.LoginActivity;
import com.belrenor.coupon.activity.R;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.movie.bean.RequestState;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.common.ThreadCallBack;
import com.belrenor.movie.net.ThreadManger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class IssueCommentActivity extends SuperActivity implements ThreadCallBack, View.OnClickListener{

	private EditText contentEt;              //评论内容
	private RatingBar mRatingBar;   //评分
	
	/**
	 * Message codes sent by onCallbackFromThread and matched in handleMessage.
	 */
	private final int DO_COMMENTSUCCESS = 1;
	private final int DO_COMMENTFAILURE = 2;
	
	private Handler handler;
	private TextView titleTv;
	private Button submitButton;
	/**
	 * Film id taken from the "filmid" intent extra and sent unchanged with the comment.
	 */
	private String filmid;
	
	public IssueCommentActivity(){
		// Created in the constructor, so it is bound to the thread that builds the activity, which
		// is the main thread. Dialogs are therefore shown there, whatever thread delivers the
		// network callback.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);							
				switch(msg.what){
					case DO_COMMENTSUCCESS:  //成功
						try{
							AlertDialog.Builder tips = new AlertDialog.Builder(IssueCommentActivity.this).setTitle("提示").setMessage("评论成功").setIcon(R.drawable.infoicon)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Confirming success closes the comment screen and returns to
									// the previous one.
									IssueCommentActivity.this.finish();
								}
							});
							tips.show();
						}catch(Exception e){
							
						}
						break;
					case DO_COMMENTFAILURE:  //失败
						try{
							AlertDialog.Builder tips = new AlertDialog.Builder(IssueCommentActivity.this).setTitle("提示").setMessage("抱歉评论失败，请您稍候再试").setIcon(R.drawable.infoicon)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The failure dialog also closes the screen, so the typed
									// comment is lost.
									IssueCommentActivity.this.finish();
								}
							});
							tips.show();
						}catch(Exception e){
							e.printStackTrace();
						} 
						break;							
				}					
			}				
		};
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//保持竖屏
        this.setContentView(R.layout.issue_moviecomment);
        filmid = getIntent().getStringExtra("filmid");
        
        initUI();
        initSegment();
        
        titleTv.setText("发表评论");
    }
	
	/**
	 * 提交评论
	 */
	private void sendToServer() {
		SharePersistent.getInstance();
		// An empty "customer_id" preference is treated as not logged in. The login screen opens
		// and nothing is sent, so the user must tap submit again after logging in.
		String customId = SharePersistent.getPerference(this,
				"customer_id");
		if (StringUtils.isEmpty(customId)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			String content = contentEt.getText().toString();
			// The server is not called when the comment text is empty.
			if (StringUtils.isEmpty(content)) {
				Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_LONG).show();
			} else {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("customerid", customId);
				params.put("content", content);
				// The cast truncates the rating, so a rating of 3.5 is sent as "3".
				params.put("score", String.valueOf((int) mRatingBar.getRating()));
				params.put("filmid", filmid);
				LogUtils.log("test", "submit comment" + params.toString());
				String reqUrl = APIConstants.ISSUE_MOVIECOMMENT;
				// The ISSUE_COMMENT task id comes back as taskId, but onCallbackFromThread does
				// not check it.
				ThreadManger.exeTask(this, APIConstants.ISSUE_COMMENT, params, reqUrl, true);
			}
		}
	}

	private void initUI(){
		titleTv = (TextView)findViewById(R.id.title_text);
		contentEt = (EditText)findViewById(R.id.content_et);
		mRatingBar = (RatingBar)findViewById(R.id.edit_ratingBar);
		submitButton = (Button)findViewById(R.id.do_submit);
		submitButton.setOnClickListener(this);
	}
	
	@Override
	public void onCallbackFromThread(ResultData resultData, int taskId) {
		// Only the first RequestState is read, and code 0 means success while any other code means
		// failure. A null or empty list sends no message, so no dialog appears and the screen
		// stays open.
		ArrayList<RequestState> reList = resultData.getArrayList();
		if(reList!=null && reList.size()>0){
			RequestState rs = reList.get(0);
			if(rs.getCode()==0){
				handler.sendEmptyMessage(DO_COMMENTSUCCESS);
			}else{
				handler.sendEmptyMessage(DO_COMMENTFAILURE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.do_submit:    //点击提交按钮
				sendToServer();
				break;
		}
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	// The analytics session call here is paired with the one in onPause.
    	MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
}
