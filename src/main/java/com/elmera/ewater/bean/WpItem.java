/*
 * Purifier device record. Flags and coordinates are strings while the dates are long values, and
 * toString prints every field.
 */
package com.elmera.ewater.bean;

/**
 * 净水器Item对应的Entity
 * 
 */

public class WpItem {
	public String id;
	public String wpSerialNo;// 序列号
	public String priceId;// 产品型号ID
	public String wpOtherName;// 净水器的名字
	public String wpAppScene; // 净水器的安装位置
	/**
	 * isBind and isDefault are Strings, not booleans, so test them with equals against the
	 * expected code.
	 */
	public String isBind; // 是否绑定
	public String isDefault;// 是否默认
	/**
	 * The coordinates are strings, so parse them before any distance or map math.
	 */
	public String wpLongitude;// 经度
	public String wpLatitude;//  纬度
	public String wpLocationDesc;// 定位的地址
	public long bindDate; // 绑定时间
	public long createDate;// 净水器创建的时间

	@Override
	public String toString() {
		return "WpItem [id=" + id + ", wpSerialNo=" + wpSerialNo
				+ ", priceId=" + priceId + ", wpOtherName=" + wpOtherName
				+ ", wpAppScene=" + wpAppScene + ", isBind=" + isBind
				+ ", isDefault=" + isDefault + ", wpLongitude=" + wpLongitude
				+ ", wpLatitude=" + wpLatitude + ", wpLocationDesc="
				+ wpLocationDesc + ", bindDate=" + bindDate + ", createDate="
				+ createDate + "]";
	}
}
