/*
 * Paged invoice list response that wraps MemberInvoice records, declared as an inner class so each
 * instance belongs to an enclosing InvoiceListBean.
 */
package com.elmera.ewater.bean;

import java.util.List;

/**
 * 发票对应的JsonEntity
 * 
 */

public class InvoiceListBean {

	public String result_code;
	public List<MemberInvoice> result_data;
	public ResultPageBean result_page;

	/**
	 * 发票的Entity
	 * 
	 */
	public class MemberInvoice {
		public long createDate; // 申请日期
		public String memberId;
		public String addrInfo;// 收货人的收货地址
		/**
		 * Invoice and express amounts are doubles, so sums of them can carry binary rounding
		 * error.
		 */
		public double invoiceAmount;// 发票金额
		public String id;
		public String invoiceTitle;// 发票抬头(即发票的开票人)
		public String invoiceContent;// 发票内容和金额
		public int invoiceStatus;// 发票的状态(申请中，已开票，已邮寄)
		public double expressCost;// 快递费用
	}

}
