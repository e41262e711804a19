/*
 * Client side of a bound remote service. initialize records the host package name, then DcConn
 * binds to the service named in conf.properties and runs a callback once connected. invoke sends
 * an action name to the service with the package name always as the first argument, and returns
 * the service's JSON string. The service, package name and argument array are static fields
 * mirrored into DcApplication's cache, and invoke restores any null static from there. If any of
 * the three is still missing, invoke returns a fail string with code 999 instead of calling the
 * service.
 */
package com.gardavex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.gardavex.service.IDcService;

/**
 * 初始化DC客户端
 * 
 */
public class DcCore {

	public static final String TAG = "dcloud";

	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; null means not bound.
	 */
	static IDcService dcService = null;

	private static String applicationId = null;

	/**
	 * Holds only the package name, which leads every call's argument list.
	 */
	private static String[] invokeArray = null;

	/**
	 * 
	 * 调用DC客户端方法
	 * 
	 * 
	 * 
	 * @param action
	 * 
	 *            监听操作的名称 必选
	 * 
	 * 
	 * 
	 * @return String 成功：{"ret":0,"msg":"ok","data":xxx} 失败:
	 *         {"ret":1,"msg':"fail","error":xxx}
	 */
	public static String invoke(String action) {
		return invoke(action, null);
	}

	/**
	 * 
	 * 调用DC客户端方法
	 * 
	 * 
	 * 
	 * @param action
	 * 
	 *            监听操作的名称 必选
	 * 
	 * 
	 * 
	 * @param args
	 *            参数
	 * 
	 * 
	 * 
	 * @return String 成功：{"ret":0,"msg":"ok","data":xxx} 失败:
	 *         {"ret":1,"msg':"fail","error":xxx}
	 */
	public static String invoke(String action, String[] args) {
		String retStr = null;
		// Without a DcApplication instance, only the static fields decide whether invoke can
		// proceed.
		if (DcApplication.getInstance() != null) {
			if (dcService == null) {
				dcService = (IDcService) DcApplication.getInstance().getCache("DcCore.dcService");
			}
			if (applicationId == null) {
				applicationId = (String) DcApplication.getInstance().getCache("DcCore.applicationId");
			}
			if (invokeArray == null) {
				invokeArray = (String[]) DcApplication.getInstance().getCache("DcCore.invokeArray");
			}
		}
		// Example: before binding completes, the result is
		// {ret:1,msg:'fail',error:{code:999,desc:'SDK has not initialized successed.'}}.
		if (dcService == null || invokeArray == null || applicationId == null) {
			retStr = RetFactory.createFail(999, "SDK has not initialized successed.");
		} else {
			String[] _args = null;
			if (args != null) {
				// Example: invokeArray {"com.example"} and args {"tok"} give
				// {"com.example","tok"}.
				_args = new String[invokeArray.length + args.length];
				System.arraycopy(invokeArray, 0, _args, 0, invokeArray.length);
				System.arraycopy(args, 0, _args, invokeArray.length, args.length);
			} else {
				_args = invokeArray;
			}
			try {
				retStr = dcService.invoke(action, _args);
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.e(DcCore.TAG, String.valueOf(e.getMessage()));
				// A failed trace is not reported through DcLog.e, because that would call invoke
				// with DcLog.trace again and could repeat the failure.
				if (!action.equals("DcLog.trace")) {
					DcLog.e("invoke", action + " has invoked failed,error message:" + e.getMessage(), "{\"method\":\"" + action + "\",\"ret\":1}");
				}
				retStr = RetFactory.createFail(1, e.getMessage());
			}
		}
		return retStr;
	}

	/**
	 * SDK初始化
	 * 
	 * 
	 * 
	 * @param context
	 * 
	 *            Context
	 * 
	 */
	private static synchronized void _initialize(Context context) {
		// Only the first call records the package; later calls keep it even with another context.
		if (applicationId == null) {
			applicationId = context.getPackageName();
			invokeArray = new String[] { applicationId };
			if (DcApplication.getInstance() != null) {
				DcApplication.getInstance().putCache("DcCore.applicationId", applicationId);
				DcApplication.getInstance().putCache("DcCore.invokeArray", invokeArray);
			}
		}
	}

	/**
	 * SDK初始化
	 * 
	 * 
	 * 
	 * @param context
	 * 
	 *            Context
	 * 
	 * 
	 * 
	 * @param callBackAction
	 * 
	 *            DC初始化完成后回调的动作
	 * 
	 */
	protected static synchronized void initialize(Context context, String callBackAction) {
		_initialize(context);
		// The DcConn constructor either starts binding or, if already bound, runs the callback at
		// once.
		new DcConn(context, callBackAction);
	}

	/**
	 * SDK初始化
	 * 
	 * 
	 * 
	 * @param context
	 * 
	 *            Context
	 * 
	 * 
	 * 
	 * @param callBack
	 * 
	 *            IDcCallBack 针对DC初始化完成后的回调处理
	 * 
	 */
	protected synchronized static void initialize(Context context, IDcCallBack callBack) {
		_initialize(context);
		new DcConn(context, callBack);
	}

	protected static String getApplicationId() {
		return applicationId;
	}

	/**
	 * 绑定DC服务，连接完成后执行回调。
	 * 
	 */
	protected static class DcConn {

		private Context context = null;
		private String callBackAction = null;
		private IDcCallBack callBack = null;

		public DcConn(Context context, IDcCallBack callBack) {
			super();
			this.context = context;
			this.callBack = callBack;
			init();
		}

		public DcConn(Context context, String callBackAction) {
			super();
			this.context = context;
			this.callBackAction = callBackAction;
			init();
		}

		public void init() {
			// When already bound, the callback runs synchronously on the caller's thread.
			if (dcService == null) {
				// The action and target package come from conf.properties, falling back to these
				// defaults; binding uses the application context.
				Intent mIntent = new Intent(ConfUtil.get("serviceActionName", "com.gardavex.service.DcService"));
				mIntent.setPackage(ConfUtil.get("package", "com.symeza.dc"));
				boolean flag = context.getApplicationContext().bindService(mIntent, serviceConnection, Context.BIND_AUTO_CREATE);
				if (flag) {
					Log.d(DcCore.TAG, context.getApplicationContext().getClass().getName() + " bindService success!");
				} else {
					Log.d(DcCore.TAG, context.getApplicationContext().getClass().getName() + " bindService failed!");
				}

			} else {
				callBack();
			}
		}

		private ServiceConnection serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.d(DcCore.TAG, "onServiceConnected");
				// An existing binder is kept, but this connection's callback still runs.
				if (dcService == null) {
					dcService = IDcService.Stub.asInterface(service);

					if (DcApplication.getInstance() != null) {
						DcApplication.getInstance().putCache("DcCore.dcService", dcService);
					}
				}
				callBack();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.d(DcCore.TAG, "onServiceDisconnected");
				// Clearing both the static and the cache makes invoke return the 999 failure until
				// a new connection arrives.
				dcService = null;
				if (DcApplication.getInstance() != null) {
					DcApplication.getInstance().putCache("DcCore.dcService", null);
				}
			}

		};

		final void callBack() {

			// Each constructor sets only one of the two, and a string action is checked first.
			if (callBackAction != null) {
				// 再次检查SDK登录情况
				DcAuth.auth(context, callBackAction);
			} else if (callBack != null) {
				callBack.action();
			}
			// The launch log message is "package,versionName,token", for example
			// "com.example,1.0,guest".
			String token = DcAuth.getToken();

			if (token == null) {
				token = "guest";
			}
			DcLog.a("launch", context.getPackageName(), context.getPackageName() + "," + ApkUtil.getApkVersionName(context) + "," + token);

		}
	}

}
