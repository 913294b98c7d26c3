/*
 * Response wrapping one AccountBean of three double amounts: balance, withdrawable amount and
 * invoiceable amount.
 */
package com.elmera.ewater.bean;

/**
 * 用户的账号收费情况的Entity
 * 
 */

public class UserAccountBean {
	public String result_code;
	public AccountBean result_data;

	/**
	 * 用户账号的Entity
	 * 
	 */
	public class AccountBean {
		public double uwAmount;// 用户的余额
		public double usableAmount;// 可用的提现金额
		public double invoiceAmount;// 可开具的发票金额
	}

}
