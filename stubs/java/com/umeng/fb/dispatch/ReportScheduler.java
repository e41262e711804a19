// Stand-in for the Umeng "fb" promotion SDK's ReportScheduler (outside ad/promotion service):
// names the service that carries out the page's downloads.
package com.umeng.fb.dispatch;

public class ReportScheduler {

	public static Class<?> getStatServiceClass() {
		return StatService.class;
	}
}
