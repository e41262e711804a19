package com.gardavex;

/**
 * 注册应用回调接口
 */
public interface IDcCallBack {
	/**
	 * 回调动作
	 * 
	 */
	public void action();
}
