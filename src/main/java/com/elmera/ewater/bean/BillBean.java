package com.elmera.ewater.bean;

/**
 * 账单条目
 */
public class BillBean {
	public String id; // 账单(交易明细)id，详情页的accountTdId
	public String dataCode; // 账单类型：0001购水 0002提现 1001充值 1002佣金
	public String tradeDesc; // 交易描述
	public String tradeAmount; // 交易金额
	public long createDate;
	public String incomeExpenses; // "1"为收入，其余为支出
}
