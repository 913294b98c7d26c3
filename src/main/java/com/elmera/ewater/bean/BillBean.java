package com.elmera.ewater.bean;

/**
 * 账单条目
 */
public class BillBean {
	public String tradeDesc; // 交易描述
	public String tradeAmount; // 交易金额
	public long createDate;
	public String incomeExpenses; // "1"为收入，其余为支出
}
