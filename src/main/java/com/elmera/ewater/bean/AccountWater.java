/*
 * Data holder for one purchase record: its date, amount and payment status.
 */
package com.elmera.ewater.bean;

/**
 * 购水(商品购买)的交易记录
 */
public class AccountWater {
	public long createDate;
	public double tradeAmount;
	public String paymentStatus; // 支付状态
}
