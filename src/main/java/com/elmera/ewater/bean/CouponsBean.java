/*
 * Coupon record that combines owner and validity dates with two nested detail objects, one for the
 * coupon type and one for its amount and threshold. Both nested classes are inner (non-static), so
 * creating one outside a CouponsBean needs an enclosing instance. The outer toString chains into
 * the nested toString methods.
 */
package com.elmera.ewater.bean;

/**
 * 优惠卷
 * 
 */

public class CouponsBean {
	public String id;
	public long createDate; // 创建时间
	public long endDate; // 结束日期
	public long startDate; // 开始日期
	/**
	 * Primitive boolean, so it reads false when never set.
	 */
	public boolean isUsed; // 显示是否被使用
    public String memberId;
	public String privilegeId;// 优惠券ID
	public ActivityPrivilegeType activityPrivilegeType; // 优惠券的类型详情
	public ActivityPrivilege activityPrivilege; // 优惠券的详情

	public class ActivityPrivilege {
		public String privilegeContent; // 优惠券详情的描述
		/**
		 * Amount and threshold are doubles, so comparing an order total against useCondition is
		 * subject to binary rounding.
		 */
		public double privilegeAmount; // 优惠券与其金额对应
		public double useCondition; // 使用的优惠卷的条件(金额)

		@Override
		public String toString() {
			return "ActivityPrivilege [privilegeAmount=" + privilegeAmount
					+ ", privilegeContent=" + privilegeContent + ", useCondition=" + useCondition + "]";
		}

	}

	public class ActivityPrivilegeType {
		public String code; // 优惠券的种类的编号
		public String description; // 优惠券的种类的描述
		public String name; // 优惠券的种类的名字

		@Override
		public String toString() {
			return "ActivityPrivilegeType [code=" + code + ", description="
					+ description + ", name=" + name + "]";
		}
	}

	@Override
	public String toString() {
		// Omits id; each nested object prints through its own toString, or as null when absent.
		return "CouponsBean [createDate=" + createDate + ", endDate=" + endDate
				+ ", startDate=" + startDate + ", isUsed=" + isUsed
				+ ", memberId=" + memberId + ", privilegeId=" + privilegeId
				+ ", activityPrivilegeType=" + activityPrivilegeType
				+ ", activityPrivilege=" + activityPrivilege + "]";
	}

}
