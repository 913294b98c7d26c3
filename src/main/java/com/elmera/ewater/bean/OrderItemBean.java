package com.elmera.ewater.bean;

/**
 * 订单对应的Entity
 * 
 */

public class OrderItemBean {

	public String id;
	public String pictureUrl;
	public String orderId;
	public long createDate; // 生产日期
	public String goodsName; // 产品的名称
	/**
	 * goodsPrice is a double, so amounts like 0.1 are not held exactly.
	 */
	public double goodsPrice; // 产品的价格
	public String goodsType; // 产品的类型
	/**
	 * weight is a String here, so parse it before arithmetic; OrderBean keeps weight as a double.
	 */
	public String weight; // 产品的重量
	public int quantity; // 产品的数量
	public String goodsUrl; // 产品的url
	public String goodsId; 
	public String goodsSn;  // 产品的编号

	@Override
	public String toString() {
		return "OrderItemBean [id=" + id + ", orderId=" + orderId
				+ ", pictureUrl=" + pictureUrl + ", createDate=" + createDate
				+ ", goodsName=" + goodsName + ", goodsPrice=" + goodsPrice
				+ ", goodsType=" + goodsType + ", weight=" + weight
				+ ", quantity=" + quantity + ", goodsUrl=" + goodsUrl
				+ ", goodsId=" + goodsId + ", goodsSn=" + goodsSn + "]";
	}
}
