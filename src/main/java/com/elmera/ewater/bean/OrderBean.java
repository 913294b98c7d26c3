/*
 * Order record that keeps amounts, delivery address and its item list as public fields. toString
 * prints the scalar fields but leaves out orderItems.
 */
package com.elmera.ewater.bean;

import java.util.List;

/**
 * 订单现有状态对应的Entity
 * 
 */

public class OrderBean {
	public String id;
	public String orderCode;// 订单编号
	public String memberId;// 下单人id
	public double amountPrivilege;// 优惠的金额
	public double amountOrder;// 订单实付金额
	public double amountRefund;// 退款金额
	public long createDate;// 开始时间
	/**
	 * Status and type are doubles, so a code of 2 shows as 2.0 in toString and in any string
	 * conversion.
	 */
	public double orderStatus;
	public String addrConsignee;// 收货人
	public String addrPhone;// 收货人手机号
	public String addrAddr;// 详细地址
	public String addrArea;// 省市区的名字
	public String addrCode;// 邮政编码
	public String delFlag;
	public double totalPrice;// 总价格
	/**
	 * The returned quantity is also a double, while OrderItemBean.quantity is an int.
	 */
	public double quantityReturned;// 申请退货的数量
	public double amountPay;// 订单原价的金额
	public double freight;// 邮费
	public double orderType;// 订单类型
	/**
	 * Total weight is a double, while OrderItemBean.weight is a String that must be parsed before
	 * summing.
	 */
	public double weight;//  产品的总重量
	/**
	 * Stays null unless set, and toString does not print it.
	 */
	public List<OrderItemBean> orderItems;// 订单中的商品

	@Override
	public String toString() {
		return "OrderBean [addrAddr=" + addrAddr + ", addrArea=" + addrArea
				+ ", addrCode=" + addrCode + ", addrConsignee=" + addrConsignee
				+ ", delFlag=" + delFlag + ", id=" + id + ", memberId="
				+ memberId + ", orderCode=" + orderCode + ", addrPhone="
				+ addrPhone + ", amountPay=" + amountPay + ", amountOrder="
				+ amountOrder + ", amountPrivilege=" + amountPrivilege
				+ ", amountRefund=" + amountRefund + ", freight=" + freight
				+ ", orderStatus=" + orderStatus + ", orderType=" + orderType
				+ ", createDate=" + createDate + ", totalPrice=" + totalPrice
				+ ", quantityReturned=" + quantityReturned 
				+ ", weight=" + weight + "]";
	}

}
