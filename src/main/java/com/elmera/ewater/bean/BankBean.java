/*
 * Bank lookup result with four string fields; cardType is a String here, while AccountBankCardBean
 * stores it as an int.
 */
package com.elmera.ewater.bean;

/**
 * 银行
 * 
 */

public class BankBean {
	public String bankLogo;
	public String bankName;
	public String cardBin;
	public String cardType;
	@Override
	public String toString() {
		return "BankBean [bankLogo=" + bankLogo
				+ ", bankName=" + bankName + ", cardBin=" + cardBin
				+ ", cardType=" + cardType + "]";
	}
	
}
