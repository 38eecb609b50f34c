/*
 * Schedules and handles push polling. NotificationService calls doPulling every minute. Once per
 * morning window and once per evening window, doPulling queues a Handler message at a random delay
 * before the window ends. When that message arrives, requestData sends city, device and channel
 * parameters to the push endpoint. The parsed PushEntity list goes to send2Notification, which
 * compares ids with the stored list, saves the new ids, and posts only entries not in the stored
 * list. The shared context con must be set before any request.
 */
package com.belrenor.push;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belrenor.android.net.Param;
import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.activity.LogoActivity;
import com.belrenor.coupon.activity.R;
import com.belrenor.coupon.util.FileUtil;
import com.belrenor.coupon.util.MapUtil;
import com.belrenor.coupon.util.PhoneUtil;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.util.UserConfig;
import com.belrenor.protocol.ProtocolHelper;
import com.belrenor.protocol.json.CProtocol;
import com.belrenor.protocol.json.Protocol;
import com.belrenor.protocol.json.PushParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PushManager  {
    private static PushManager instance;
    private static Object obj = new Object();
    public static String PUSH_KEY ="push_key";
    /**
     * Lazy singleton with creation under a lock on obj, so concurrent first calls get one
     * instance.
     */
    public static PushManager getInstance(){
        synchronized (obj) {
            if(instance ==null){
                instance = new PushManager();
            }
            return instance;
        }
    }
    /**
     * Cleared when a morning request is queued and set back to true during the evening window;
     * xiawuSwitch works the other way round. Together they allow one queued request per window.
     */
    private boolean shangwuSwitch=true;
    private boolean xiawuSwitch=true;
    
    
    /**
     * Set by NotificationService; requestData and send2Notification use it, so it must be non-null
     * by then.
     */
    public  Context con =null;
    private final int REQEST_DATA=1;
    public void doPulling(){
        
        long time = System.currentTimeMillis();
        Calendar calender = Calendar.getInstance();  
        calender.setTimeInMillis(time);
        // Calendar.HOUR is the 12-hour clock (0 to 11), and AM_PM 0 means morning. The morning
        // check therefore uses hours 10 to 12 and the evening check 8 to 10 on that clock.
        int hour = calender.get(Calendar.HOUR);
        if(calender.get(Calendar.AM_PM)==0){
            doPullAtShangwu(hour,10,12);
        }else{
            doPullAtXiawu(hour,8,10);
        }
    }
    
    private void doPullAtShangwu(int hour,int starthour,int endHour){
        if(hour >=starthour && hour<=endHour){
            if(!xiawuSwitch){
                xiawuSwitch = true;
            }
            if(shangwuSwitch){
                    // Seconds left until endHour:00:00. Nothing is queued unless this is positive.
                    long timeliness = getTimeliness(endHour,0,0);
                if(timeliness>0){
                    try {
                        // Cleared before queueing, so the later per-minute polls in the same
                        // window do not queue again.
                        shangwuSwitch=false;
                        // Example: at 10:30:00 with endHour 12 there are 5400 seconds left, so the
                        // delay is uniform in [0, 5,400,000) ms, before the window's end.
                        long sleepTime=(long)(Math.random()*timeliness*1000);
                        handler.sendEmptyMessageDelayed(REQEST_DATA, sleepTime);
                            
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    private void doPullAtXiawu(int hour,int starthour,int endHour){
        if(hour >=starthour && hour<=endHour){
            if(!shangwuSwitch){
                shangwuSwitch = true;
            }
            long timeliness = getTimeliness(endHour,0,0);
            if(timeliness>0){
                if(xiawuSwitch){
                    try {
                        // Example: at 8:45:00 with endHour 10 there are 4500 seconds left, so the
                        // delay is below 4,500,000 ms.
                        long sleepTime=(long)(Math.random()*timeliness*1000);
                        xiawuSwitch = false;
                        handler.sendEmptyMessageDelayed(REQEST_DATA, sleepTime);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            
        }
    }
    
    
    /**
     * Builds two date strings for today, one at the end time and one at the current time, and
     * parses both with the same pattern. It returns their difference in whole seconds, e.g.
     * 12:00:00 minus 10:30:15 gives 5385. A parse failure returns 0, which callers treat as
     * nothing to queue.
     */
    public long getTimeliness(int endHour,int endMinutes,int endSeconds){
        long time = System.currentTimeMillis();
        Calendar calender = Calendar.getInstance();  
        calender.setTimeInMillis(time);
        int year = calender.get(Calendar.YEAR);
        int month = calender.get(Calendar.MONTH);
        int day = calender.get(Calendar.DAY_OF_MONTH);
        int hour = calender.get(Calendar.HOUR);
        int minutes = calender.get(Calendar.MINUTE);
        int seconds = calender.get(Calendar.SECOND);
        long between = 0;
        try {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
            Date end = df.parse(year+"-"+month+"-"+day+" "+endHour+":"+endMinutes+":"+endSeconds);// 终止时间
            Date begin = df.parse(year+"-"+month+"-"+day+" "+hour+":"+minutes+":"+seconds);// 开始时间
            between=(end.getTime()-begin.getTime())/1000;//除以1000是为了转换成秒
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return between;
    }
    
    /**
     * The no-argument constructor binds this Handler to the Looper of the thread that constructs
     * PushManager; delayed messages run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==REQEST_DATA){
            try {
                // Request errors are printed and dropped, so one failed poll does not stop later
                // messages.
                requestData();
            }catch (Exception e){
                e.printStackTrace();
            }
            }
        }
    };
    
    /**
     * Collects city, MAC, a fixed ver value, channel and IMEI into one Param. It then starts the
     * push request with 5000 and those params, and a PusProtocolResult that parses the reply into
     * PushParser.
     */
    private void requestData() {
        Param param = new Param();
             param.append("c", MapUtil.getCity(con));
             String imei = PhoneUtil.getIMEI(con);
        String channel = UserConfig.getChannelNum(con);
        String mac =null;
        try{
            // Any failure reading the MAC leaves mac null, and it is still appended.
            WifiManager wifi=(WifiManager)con.getSystemService(Context.WIFI_SERVICE);  
            WifiInfo info = wifi.getConnectionInfo();
            mac=info.getMacAddress();
        }catch (Exception e){
            e.printStackTrace();
        }
        param.append("mac", mac);
        param.append("ver", "4.2.1");
        param.append("chn", channel);
        param.append("imei", imei);

        CProtocol cp = ProtocolHelper.pushRequest(con, param, false);
        cp.startTransForUserGet(new PusProtocolResult(PushParser.class), 5000, param);
        
    }
    
    /**
     * Takes the stored id list from preferences under PUSH_KEY or, when that is empty, from the SD
     * card backup. With neither, every entry is posted. Otherwise each entry whose id is not in
     * the stored ';'-separated list is posted. Either way, the current batch's ids replace the
     * stored ones in preferences and, when the card is available, in the backup.
     */
    private void send2Notification(ArrayList<PushEntity> list) {
          NotificationServiceManager notificationService = new NotificationServiceManager(con);
          SharePersistent.getInstance();
        String pushKey = SharePersistent.getPerference(con, PUSH_KEY);
          if (StringUtils.isEmpty(pushKey)) {
            String str = FileUtil.readFileToGetString(FileUtil.BACKUPUPUSH_SDCARD_PATH);
            if (StringUtils.isEmpty(str)) {
                pushKey = "";
                for(int i=0;i<list.size();i++){
                    pushKey+=list.get(i).id+";";
                }
                // Each id was given a trailing ';' and the last one is cut off, giving "a;b;c".
                // The list is non-empty here because the caller checks size > 0.
                pushKey= pushKey.substring(0, pushKey.length()-1);
                SharePersistent.getInstance().savePerference(con, PUSH_KEY,pushKey);
                
                if (FileUtil.avaiableSdcard()) {
                    FileUtil.SaveStringText(FileUtil.BACKUPUPUSH_SDCARD_PATH, pushKey);
                }
                for(int i=0;i<list.size();i++){
                    doSendToNotification(list, notificationService,i);
                }
                return;
            }else{
                String ss[] = str.split(";");
                    for (int i = 0; i < list.size(); i++) {
                        boolean extis=false;
                        for(int j = 0 ; j<ss.length;j++){
                            if(list.get(i).id.equals(ss[j])){
                                extis=true;
                                break;
                            }
                        }
                        // The id list is rewritten once, at the first entry, before any entry of
                        // this batch is posted. Membership is still checked against ss, read
                        // before the rewrite.
                        if(i==0){
                            String pushIds="";
                            for(int j=0;j<list.size();j++){
                                pushIds+= list.get(j).id+";";
                            }
                            pushIds= pushIds.substring(0, pushIds.length()-1);
                            SharePersistent.getInstance().savePerference(con, PUSH_KEY,pushIds);
                            
                            if (FileUtil.avaiableSdcard()) {
                                FileUtil.SaveStringText(FileUtil.BACKUPUPUSH_SDCARD_PATH, pushIds);
                            }
                        }if(!extis){
                         doSendToNotification(list, notificationService,i);
                        }
            }
            }
        }else{
            SharePersistent.getInstance();
            String spushKey = SharePersistent.getPerference(con, PUSH_KEY);
            // Example: stored "3;5" and incoming ids 5 and 7: only 7 is posted, and the stored
            // value becomes "5;7".
            String ss[] = spushKey.split(";");
            for (int i = 0; i < list.size(); i++) {
                    boolean extis =false;
                    for(int j = 0 ; j<ss.length;j++){
                        if(list.get(i).id.equals(ss[j])){
                            extis=true;
                            break;
                        }
                    }
                    if(i==0){
                        String pushIds="";
                        for(int j=0;j<list.size();j++){
                            pushIds+= list.get(j).id+";";
                        }
                        pushIds= pushIds.substring(0, pushIds.length()-1);
                        SharePersistent.getInstance().savePerference(con, PUSH_KEY,pushIds);
                        
                        if (FileUtil.avaiableSdcard()) {
                            FileUtil.SaveStringText(FileUtil.BACKUPUPUSH_SDCARD_PATH, pushIds);
                        }
                    }if(!extis){
                     doSendToNotification(list, notificationService,i);
                    }
        }
        }  
      }
    /**
     * Attaches the entry as a serializable extra under PUSH_KEY. The list index i becomes the
     * notification id, so an entry at the same index in a later batch replaces the earlier
     * notification.
     */
    private void doSendToNotification(ArrayList<PushEntity> list, NotificationServiceManager notificationService, int i) {
        Bundle b = new Bundle();
        b.putSerializable(PUSH_KEY, list.get(i));
        notificationService.sendNotification(R.drawable.icon, list.get(i).title, list.get(i).content, LogoActivity.class, b,i);
    }
    
    /**
     * Handles the push reply. A non-null result is cast to PushParser, and a non-empty pushList is
     * passed to send2Notification. Errors thrown there and request exceptions are ignored.
     */
    private class PusProtocolResult extends Protocol.OnJsonProtocolResult {
        
        public PusProtocolResult(Class<?> jsonBeanClass) {
            super(jsonBeanClass);
        }        
        @Override
        public void onResult(String url, Object o) {
            if (o != null) {
                PushParser parser = (PushParser) o;
                ArrayList<PushEntity> list = parser.pushList;
                if(list!=null && list.size()>0){
                    try{
                        send2Notification(list);
                    }catch(Exception e){
                        
                    }
                }
            }
        }
        @Override
        public void onException(String url, Exception e) {
            
        }
    }
}
