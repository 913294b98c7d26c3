/*
 * Turns status codes from bill, withdrawal and referral records into display text. Unknown string
 * codes show as given, or as empty for null. Unknown audit codes show nothing. Any referral status
 * other than 0 or 1 reads 未装机.
 */
package com.elmera.ewater.util;

/**
 * 账单与提现的状态码转为显示文字
 */
public class DataManager {

	/** 购水的支付状态：0未支付，1已支付，其余原样显示 */
	public String describePaymentStatus(String paymentStatus) {
		if ("0".equals(paymentStatus)) {
			return "未支付";
		} else if ("1".equals(paymentStatus)) {
			return "已支付";
		}
		return paymentStatus == null ? "" : paymentStatus;
	}

	/** 提现的审核状态，与提现记录页相同 */
	public String describe(int auditStatus) {
		// For example, 3 gives 申请不通过. Negative values, or values above 4, give an empty string.
		switch (auditStatus) {
		case 0:
			return "已提交";
		case 1:
			return "申请通过";
		case 2:
			return "交易成功";
		case 3:
			return "申请不通过";
		case 4:
			return "交易失败";
		default:
			return "";
		}
	}

	/** 充值的支付类型：1微信支付，2支付宝支付，3余额支付 */
	public String describe(String paymentType) {
		if ("1".equals(paymentType)) {
			return "微信支付";
		} else if ("2".equals(paymentType)) {
			return "支付宝支付";
		} else if ("3".equals(paymentType)) {
			return "余额支付";
		}
		return paymentType == null ? "" : paymentType;
	}

	/** 推荐人类型：0普通会员，1VIP会员(同会员的typeVip) */
	public String describeReferrerType(String referrerType) {
		if ("0".equals(referrerType)) {
			return "普通会员";
		} else if ("1".equals(referrerType)) {
			return "VIP会员";
		}
		return referrerType == null ? "" : referrerType;
	}

	/** 推荐状态，与推荐有礼页相同：0待结算，1已返现，其余未装机 */
	public String describeRcStatus(String rcStatus) {
		if ("0".equals(rcStatus)) {
			return "待结算";
		} else if ("1".equals(rcStatus)) {
			return "已返现";
		}
		// Also reached for null, because equals on the literals accepts it.
		return "未装机";
	}
}
