package com.elmera.ewater.bean;

/**
 * 耗材统计
 */

public class CateStatistics {
	/**
	 * Held as text, in litres, so parse it before doing arithmetic.
	 */
	public String totalClearwater;// 总处理量 L
	public String wpOtherName;// 耗材名称
	public String wpItemId;
}
