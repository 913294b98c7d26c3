/*
 * Recharge detail record of trade identifiers, amounts and payment info; toString prints every
 * field.
 */
package com.elmera.ewater.bean;

/**
 * 充值明细对应的Entity
 */

public class RechargeBean {
	public String id;
	public String memberId;
	public String accountId;// 个人账号ID
	public String tradeNumber;// 交易号
	public String tradeSubject;// 交易名称
	public String tradeBody;// 交易订单内容
	public String incomeExpenses;// 收支情况
	/**
	 * Amounts are doubles, so sums such as actualAmount + giveAmount can carry binary rounding
	 * error.
	 */
	public double actualAmount;// 实际充值金额
	public double giveAmount;// 赠送金额
	public double balanceAmount;// 余额
	public String paymentTarget;// 支付目标账号
	/**
	 * The payment type is a String code, so compare it with equals against "1", "2" or "3", not
	 * with ==.
	 */
	public String paymentType;// 支付类型(1 微信支付 2支付宝支付 3余额支付)
	public long createDate;// 充值时间
	public String thirdTradeNo;// 第三方交易号
	public String tradeNo;// 交易号

	@Override
	public String toString() {
		return "RechargeBean [id=" + id + ", memberId=" + memberId
				+ ", accountId=" + accountId + ", tradeNumber=" + tradeNumber
				+ ", tradeSubject=" + tradeSubject + ", tradeBody=" + tradeBody
				+ ", incomeExpenses=" + incomeExpenses + ", actualAmount="
				+ actualAmount + ", giveAmount=" + giveAmount
				+ ", balanceAmount=" + balanceAmount + ", paymentTarget="
				+ paymentTarget + ", paymentType=" + paymentType
				+ ", createDate=" + createDate + ", thirdTradeNo="
				+ thirdTradeNo + ", tradeNo=" + tradeNo + "]";
	}
}
