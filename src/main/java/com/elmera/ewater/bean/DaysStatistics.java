package com.elmera.ewater.bean;

/**
 * 每日用水量
 */

public class DaysStatistics {
	public double dayClearwater;// 日处理量 l
	/**
	 * The date is kept as text, unlike the long timestamps in other beans.
	 */
	public String sumDate;// 日期
}
