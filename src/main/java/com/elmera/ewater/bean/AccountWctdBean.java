/*
 * Withdrawal application record made only of public fields.
 */
package com.elmera.ewater.bean;

/**
 * 申请提现对应的Entity
 */

public class AccountWctdBean {
	public String wcAmount;
	public String wcCost;
	/**
	 * Boxed Double, so it can be null, unlike the primitive fields beside it.
	 */
	public Double surplusBalance;
	public long startTime;
	public long endTime;
	public String subject;
	public int auditStatus;
	public long handleTime;
	public long createDate;
	public String failureExplain;
}
