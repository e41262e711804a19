/*
 * Operations a bound client uses to list download tasks and to pause, resume, stop or locate one
 * by id.
 */
package com.symeza.dc.download;

import java.util.List;
import java.util.Map;

public interface IGetProcess {
	public abstract List<Map<String,Object>> getProcessList();
	public abstract void pauseThread(int id);
	public abstract void restartThread(int id);
	public abstract void stopThread(int id);
	public abstract String getFilePath(int id);
}
