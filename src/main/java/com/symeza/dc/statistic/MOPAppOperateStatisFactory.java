/*
 * Factory that returns a new MOPAppOperateStatis on every createStatis call.
 */
package com.symeza.dc.statistic;

public class MOPAppOperateStatisFactory implements MOPIStatisFactory {
	
	public static MOPAppOperateStatisFactory mInstance;
	
	@Override
	public MOPAStatis createStatis() {
		return new MOPAppOperateStatis();
	}

}
