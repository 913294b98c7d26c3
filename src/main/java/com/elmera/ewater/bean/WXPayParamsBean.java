/*
 * Response wrapping the six WeChat Pay request parameters, all kept as strings.
 */
package com.elmera.ewater.bean;

/**
 * 充值界面的微信支付的Entity
 * 
 */

public class WXPayParamsBean {
	public String result_code;
	public WXPayBean result_data;

	public class WXPayBean {
		public String partnerid;
		public String noncestr;
		/**
		 * The timestamp is a String, not a number, so it is passed on in the form it was received.
		 */
		public String timestamp;
		public String prepayid;
		public String sign;
		public String appid;
	}

}
