package com.elmera.ewater.bean;

/**
 * 推荐活动的佣金记录
 */
public class ActivityCommissionBean {
	public double commission; // 佣金
	public String referrerType; // 推荐人类型
	public int rcNumber; // 推荐数量
	public long createDate;
	public String rcStatus; // 推荐的状态
}
