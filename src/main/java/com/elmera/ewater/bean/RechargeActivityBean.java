/*
 * Response that carries one recharge activity in an inner ActivityBean.
 */
package com.elmera.ewater.bean;

/**
 * 获取充值活动对应的Entity的Json
 * 
 */

public class RechargeActivityBean {
	public String result_code;
	public ActivityBean result_data;

	/**
	 * 充值活动对应的Entity
	 * 
	 */
	public class ActivityBean {
		public String actExplain;// 充值活动详情
		public String actTitle;// 充值活动的模板
		public long endDate;// 活动结束时间
		public double giveCondition;// 充值活动中的充值门槛
		public String id;
		/**
		 * Whole-number percent; at 10, a recharge of 200 gives a gift of 20 under the rule in the
		 * field comment.
		 */
		public int actPercent;//赠送金额是充值金额的百分比
		public long startDate;// 活动开始时间
	}
}
