/*
 * Factory contract for obtaining a MOPAStatis report, which the caller fills with setParam and
 * then runs.
 */
package com.symeza.dc.statistic;

public interface MOPIStatisFactory {
	public MOPAStatis createStatis();
}
