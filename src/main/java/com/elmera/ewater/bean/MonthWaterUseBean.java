package com.elmera.ewater.bean;

/**
 * 月处理量统计
 */

public class MonthWaterUseBean {
	/**
	 * A boxed Double can be null, and unboxing null throws NullPointerException.
	 */
	public Double monthClearwater;// 月处理量 L
	public String monthNum;// 月份的数字number
}
