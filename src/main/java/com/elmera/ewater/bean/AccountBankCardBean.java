/*
 * Plain data holder for one bank card, made of public mutable fields with no checks; toString is
 * its only behaviour.
 */
package com.elmera.ewater.bean;

public class AccountBankCardBean {

	public String id; // 主键
	public String cardNo;// 卡号
	public String bankLogoUrl;// 银行Logo
	public String bankName;// 发卡行
	public int cardType;// 卡片类型 1 借记卡 2 信用卡(capCard); 3 农村及 4 社保卡
	public String cardholder;// 持卡人
	public String identityCardNo;// 身份证
	public String phone;// 手机号
	public String validDate; // 卡的有效期
	public String cvcCode; // CVC码

	@Override
	public String toString() {
		// Joins every field in declaration order; string concatenation prints null fields as the
		// text null instead of throwing.
		return "AccountBankCardBean [id=" + id + ", cardNo=" + cardNo
				+ ", bankLogoUrl=" + bankLogoUrl + ", bankName=" + bankName
				+ ", cardType=" + cardType + ", cardholder=" + cardholder
				+ ", identityCardNo=" + identityCardNo + ", phone=" + phone
				+ ", validDate=" + validDate + ", cvcCode=" + cvcCode + "]";
	}

}
