/*
 * Runs login for a DcClientLoginActivity. A worker thread posts encrypted credentials to the login
 * endpoint and reads ret. On success it stores the profile and credentials in shared preferences,
 * registers the client, arms an hourly alarm and sets the user token. Outcomes return to the UI
 * thread as Handler messages: codes 0, 1, 2 and 4 close the progress dialog and toast an error; 5
 * opens a callback screen or MOPCentreActivity and finishes the activity; 6 shows a
 * change-password dialog, which posts its own request and reports through the same Handler.
 */
package com.symeza.dc.operation;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gardavex.ConfUtil;
import com.gardavex.DcAuth;
import com.gardavex.util.DeviceUtil;
import com.gardavex.util.UrlUtil;
import com.symeza.dc.AlarmReceiver;
import com.symeza.dc.DcClientLoginActivity;
import com.symeza.dc.MOPCentreActivity;
import com.symeza.dc.R;
import com.symeza.dc.ReigsterMessage;
import com.symeza.dc.utils.DataEncryption;
import com.symeza.dc.utils.HeaderData;
import com.symeza.dc.utils.HeaderObject;
import com.symeza.dc.utils.MD5Factory;
import com.symeza.dc.utils.SharedPreferencesUtil;
import com.symeza.dc.widget.MOPTextDialog;
import com.symeza.dc.widget.MOPToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class DcClientLogin {
    /**
     * Set only by getInstance.
     */
    private DcClientLogin dcClientLogin;
    private final MyHandler myHandler;
    private final String userName;
    private final boolean isAutoLogin;
    private final String password;
    private final Context context;
    private final String deviceId;
    private final DcClientLoginActivity activity;
    private final String telphone;

    /**
     * When packageName and callBackAction are both non-null, they choose the screen opened after a
     * successful login (code 5).
     */
    private final String packageName;
    private final String callBackAction;

    /**
     * The Handler is created here, so this must run on a thread with a Looper, normally the UI
     * thread, and messages are handled there. The cast throws if activity is not a
     * DcClientLoginActivity. deviceId is read once, at construction.
     */
    public DcClientLogin(Context context, String userName, boolean isAutoLogin, String password, String telphone, Activity activity, String packageName, String callBackAction) {
        this.context = context;
        this.userName = userName;
        this.isAutoLogin = isAutoLogin;
        this.password = password;
        this.telphone=telphone;
        this.deviceId=DeviceUtil.getDeviceId();
        this.myHandler = new MyHandler(context);
        this.activity = (DcClientLoginActivity) activity;
        this.packageName = packageName;
        this.callBackAction = callBackAction;
    }

    /**
     * Builds a fresh instance on every call. It reuses this object's packageName and
     * callBackAction because the parameters don't include them.
     */
    public DcClientLogin getInstance(Context context, String userName, boolean isAutoLogin, String password, String telphone, Activity activity) {
        dcClientLogin = new DcClientLogin(context, userName, isAutoLogin, password, telphone, activity, packageName, callBackAction);
        return dcClientLogin;
    }

    // 登录dc授权并跳转到dc工作中心
    public void serverLoginAuth() {
        // Returns at once; the outcome arrives later at myHandler as a message.
        new MyThread(myHandler, context).start();
    }

    /**
     * Builds the single form field data. The device and user fields, with the password replaced by
     * its MD5Factory result, are turned into JSON. That JSON goes through DataEncryption, is
     * wrapped with HeaderData in a HeaderObject, and is serialized to JSON again.
     */
    private MultiValueMap<String, String> getPostParamsMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("deviceId", deviceId);
        map.put("deviceType", "1");
        map.put("telphone", telphone);
        map.put("userId", userName);
        map.put("password", MD5Factory.getInstance().encrypt(password));

        String data = DataEncryption.encryption(JSON.toJSONString(map));

        String params = JSON.toJSONString(new HeaderObject(HeaderData.getInstance(context), data));

        MultiValueMap<String, String> paramsMap = new LinkedMultiValueMap<String, String>();
        paramsMap.add("data", params);
        return paramsMap;
    }

    /*
    *弹出修改密码框
    */
    private void showPassword(final Context context) {
        final MOPTextDialog dialog = new MOPTextDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dc_login_modify_password,null);
        dialog.setTitle("修改密码");
        dialog.setContent(context.getResources().getString(R.string.mop_dialog_reset_password));
        dialog.setView(view);
        initButton(dialog, view);
        dialog.show();
    }

    /*
     *放弃修改密码，修改密码	按钮
     */
    private void initButton(final MOPTextDialog dialog, View view) {
        final EditText oldPwd = (EditText) view.findViewById(R.id.old_pwd);
        final EditText newPwd = (EditText) view.findViewById(R.id.new_pwd);
        final EditText secPwd = (EditText) view.findViewById(R.id.sec_pwd);

        // Ignoring the change clears the activity's cancel flag, which MyThread reads through
        // getIsCancle before choosing code 6. It then opens MOPCentreActivity.
        dialog.setCancelClickListener("忽略",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        activity.setIsCancle(false);
                        Intent intent = new Intent(context,MOPCentreActivity.class);
                        context.startActivity(intent);
                    }
                });
        dialog.setConfirmClickListener("确定",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String oldpwdStr = oldPwd.getText().toString().trim();
                        String newPwdStr = newPwd.getText().toString().trim();
                        String secPwdStr = secPwd.getText().toString().trim();
                        // Inputs are trimmed, so all-space entries count as empty. The checks run
                        // in order and stop at the first failure: old password, new password,
                        // repeat, then mismatch. A mismatch also clears both new fields and puts
                        // focus back on the first.
                        if (oldpwdStr.equals("")) {
                            MOPToast.makeText(context, "请输入原始密码！", Toast.LENGTH_SHORT).show();
                        } else if (newPwdStr.equals("")) {
                            MOPToast.makeText(context, "请输入新密码！", Toast.LENGTH_SHORT).show();
                        } else if (secPwdStr.equals("")) {
                            MOPToast.makeText(context, "请再输入一次新密码！", Toast.LENGTH_SHORT).show();
                        } else if (!newPwdStr.equals(secPwdStr)) {
                            MOPToast.makeText(context, "两次密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
                            newPwd.setText("");
                            secPwd.setText("");
                            newPwd.requestFocus();
                        } else {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("userId", userName);
                            map.put("oldPassword", oldpwdStr);
                            map.put("newPassword", newPwdStr);

                            // The request is wrapped exactly as in getPostParamsMap: JSON, then
                            // DataEncryption, then a HeaderObject carrying HeaderData.
                            String data = DataEncryption.encryption(JSON.toJSONString(map));

                            String params = JSON.toJSONString(new HeaderObject(HeaderData.getInstance(context), data));
                            final MultiValueMap<String, String> paramsMap = new LinkedMultiValueMap<String, String>();
                            paramsMap.add("data", params);
                            final String url = UrlUtil.getDcApiUrl("http", "urlUpdatePassword");
                            // 网络请求在子线程中进行，结果回到主线程处理
                            new Thread() {
                                @Override
                                public void run() {
                                    String jsonStr = null;
                                    try {
                                        RestTemplate tm = new RestTemplate(true);
                                        // Any exception is logged and leaves jsonStr null; the
                                        // null then fails in the JSONObject constructor and shows
                                        // the retry toast.
                                        jsonStr = tm.postForObject(url, paramsMap, String.class);
                                    } catch (Exception e) {
                                        Log.d("DcClientLogin", "未知错误", e);
                                    }
                                    final String answer = jsonStr;
                                    myHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try{
                                                JSONObject jsonObject = new JSONObject(answer); // 无应答(null)时进入下面的异常处理
                                                // ret "1" is a failure, and error.code picks the
                                                // toast: 1 is a wrong old password, 2 a system
                                                // error, 3 a bad new-password format, anything else
                                                // unknown. Any other ret counts as success. A
                                                // missing ret or error field throws JSONException
                                                // and shows the retry toast.
                                                if ("1".equals(jsonObject.get("ret").toString())) {
                                                    int error = ((JSONObject) jsonObject.get("error")).getInt("code");
                                                    switch (error) {
                                                        case 1: MOPToast.makeText(context, "原始密码错误", Toast.LENGTH_SHORT).show(); break;
                                                        case 2: MOPToast.makeText(context, "密码修改失败,系统异常", Toast.LENGTH_SHORT).show(); break;
                                                        case 3: MOPToast.makeText(context, "新密码格式不正确", Toast.LENGTH_SHORT).show(); break;
                                                        default:MOPToast.makeText(context, "密码修改失败,未知错误", Toast.LENGTH_SHORT).show(); break;
                                                    }
                                                } else {
                                                    MOPToast.makeText(context, "密码修改成功,请重新登录", Toast.LENGTH_SHORT).show();
                                                    // On success only the dialog closes; no other screen
                                                    // is opened here.
                                                    dialog.dismiss();
                                                }
                                            }catch (JSONException e) {
                                                Log.d("DcClientLogin", "json转化错误", e);
                                                MOPToast.makeText(context, "密码修改失败，请稍后重试。", Toast.LENGTH_SHORT).show();
                                            } catch (Exception e) {
                                                MOPToast.makeText(context, "密码修改失败，请稍后重试。", Toast.LENGTH_SHORT).show();
                                                Log.d("DcClientLogin", "未知错误", e);
                                            }
                                        }
                                    });
                                }
                            }.start();
                        }
                    }
                });
    }

    private class MyHandler extends Handler {
        private final Context context;

        public MyHandler(Context context) {
            this.context = context;
        }

        /**
         * Each what code maps to one outcome of MyThread: 0 is a JSON problem, 1 a
         * RestClientException, 2 an unreadable ret, 4 a server error message, 5 login done, 6 the
         * change-password prompt. Every case except 3 closes the progress dialog.
         */
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    activity.closeRoundProcessDialog();
                    MOPToast.makeText(context, "数据格式转换错误", Toast.LENGTH_SHORT).show();
                    break;

                case 1://网络连接超时
                    activity.closeRoundProcessDialog();
                    MOPToast.makeText(context, "连接超时,请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case 2://数据转换出现异常
                    activity.closeRoundProcessDialog();
                    MOPToast.makeText(context, "数据转换出现异常", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // Code 3 leaves the progress dialog open.
                    MOPToast.makeText(context, "登录成功,正在同步数据", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    activity.closeRoundProcessDialog();
                    Bundle b = msg.getData();
                    // The text is the server's error.desc, which MyThread put in the bundle under
                    // "error".
                    MOPToast.makeText(context, b.getString("error"), Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    activity.closeRoundProcessDialog();
                    showPassword(context);
                    break;
                case 5:
                    activity.closeRoundProcessDialog();
                    // If both callback values are set, the app opens callBackAction as an explicit
                    // component; otherwise it opens MOPCentreActivity.
                    if(packageName!=null&&callBackAction!=null){
                        Intent mIntent=new Intent();
                        // the client's upgrade screen (DcSystem.launchValidate's callback) is in this package, other callbacks in the caller's
                        ComponentName comp=new ComponentName(callBackAction.equals(ConfUtil.get("upgradeActivity", null))?context.getPackageName():packageName,
                                callBackAction);
                        mIntent.setComponent(comp);
                        context.startActivity(mIntent);
                    }else{
                        Intent intent = new Intent(context, MOPCentreActivity.class);
                        context.startActivity(intent);
                    }
                    // Finishing drops the login screen, so Back from the next screen does not
                    // return to it.
                    activity.finish();
                    break;
                default:
                    activity.closeRoundProcessDialog();
                    break;
            }

        }
    }

    private class MyThread extends Thread {
        private final MyHandler handler;
        private final Context context;

        private MyThread(MyHandler handler, Context context) {
            this.handler = handler;
            this.context = context;
        }

        @Override
        public void run() {
            super.run();
            String url = UrlUtil.getDcApiUrl("http", "urlAuthLogin");
            Log.i("DcClientLogin", "Login address=" + url);
            RestTemplate tm = new RestTemplate(true);
            HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
            tm.setRequestFactory(requestFactory);
            // All failure paths share msg, and each sends it once and then returns or ends.
            JSONObject jsonObject = new JSONObject();
            Message msg = new Message();
            try {
                String jsonStr = tm.postForObject(url, getPostParamsMap(), String.class);
                jsonObject = new JSONObject(jsonStr);
                Log.i("log", "get user info Data=" + jsonObject);
                // If ret is missing or not an integer, code 2 is sent and the thread returns
                // before either branch below runs.
                int code = -99;            //定义一个错误数
                try {
                    code = Integer.parseInt(jsonObject.get("ret").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 2;
                    handler.sendMessage(msg);
                    return;
                }

                // Only ret 0 is success; any other integer goes to the failure branch.
                if (code == 0) {
                    // 登录成功

                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    // data, userName and orgName are read before anything is saved. If one is
                    // missing, the JSONException jumps to code 0 and nothing is stored.
                    String userWorkerName = jsonData.getString("userName");
                    String deptName = jsonData.getString("orgName");
                    // The saved values are the server's display names plus this login's user name,
                    // password, deviceId and isAutoLogin. The login screen's next auto-login can
                    // read them from there.
                    SharedPreferencesUtil.saveSP(context, "application.workerName", userWorkerName, true);
                    SharedPreferencesUtil.saveSP(context, "application.deptName", deptName, true);
                    SharedPreferencesUtil.saveSP(context, "application.userName", userName, true);
                    SharedPreferencesUtil.saveSP(context, "application.password", password, true);
                    SharedPreferencesUtil.saveSP(context, "application.deviceId", deviceId, true);
                    SharedPreferencesUtil.saveSP(context, "application.islogin", isAutoLogin, true);
                    // Registration, the alarm and the user token are all set on this worker thread
                    // before the UI hears of the success.
                    new ReigsterMessage(context).registerClient();

                    AlarmReceiver ar = new AlarmReceiver();
                    ar.alarmAction(context);
                    // The first alarm fires 60 * 60 * 1000 = 3,600,000 ms (one hour) from now.
                    setAlarmTime(context, 60 * 60 * 1000);
                    // 这里设置全局的userToken
                    DcAuth.setUserToken(userName);

                    // 默认密码且未点击忽略时发送6，否则发送5
                    if (password.equals("000000") && activity.getIsCancle()) {
                        msg.what = 6;
                        handler.sendMessage(msg);
                    } else {
                        // Code 5 goes out in a new Message; msg is left unsent on this path.
                        Message mes = new Message();
                        mes.what = 5;
                        handler.sendMessage(mes);
                    }
                } else {
                    // 登录失败
                    try {
                        // A failed login must carry error.desc; if error or desc is missing, the
                        // JSONException turns into code 0.
                        JSONObject json = (JSONObject) jsonObject.get("error");
                        String error = json.getString("desc");
                        msg.what = 4;
                        Bundle b = new Bundle();
                        b.putString("error", error);
                        msg.setData(b);
                        handler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                }
            } catch (JSONException e) {
                // Reached when the response body is not valid JSON or the success data is
                // incomplete.
                msg.what = 0;
                handler.sendMessage(msg);
                e.printStackTrace();
            } catch (RestClientException e) {
                // postForObject throws RestClientException for connection failures and error
                // statuses alike, and the UI reports both as a timeout.
                msg.what = 1;
                handler.sendMessage(msg);//网络连接时超时
                e.printStackTrace();
            }
        }

        /**
         * Broadcasts android.alarm.demo.action with RTC_WAKEUP, first at now + time and then every
         * hour. FLAG_CANCEL_CURRENT with request code 0 cancels the PendingIntent from an earlier
         * login, so only the newest schedule fires.
         */
        private void setAlarmTime(Context context, long time) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent("android.alarm.demo.action");
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            long interval = 60 * 60 * 1000;
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, interval, sender);//每隔一小时启动一次
        }
    }
}
