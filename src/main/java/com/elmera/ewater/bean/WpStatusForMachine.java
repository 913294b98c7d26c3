/*
 * Purifier status snapshot with two TDS readings, four filter lives, and power and wifi flags;
 * toString prints every field.
 */
package com.elmera.ewater.bean;

/**
 * 在设备界面中扫描绑定的Entity
 */

public class WpStatusForMachine {

	public String id;
	public int clearwaterTds;// 纯水Tds
	public int tapwaterTds; // 自来水Tds值
	/**
	 * Each filter life is an int with no range enforced here.
	 */
	public int fePpLife; // 前置滤芯的寿命
	public int feC1Life; // C1滤芯寿命
	public int feRoLife; // RO滤芯的寿命
	public int feC2Life; // 后置滤芯寿命
	/**
	 * The power flag is a String while the wifi flag is an int, so each needs its own kind of
	 * comparison.
	 */
	public String isSwitchPower; // 是否开关机
	public int isWifi; // 是否连接wifi
	public long createDate;

	@Override
	public String toString() {
		return "WpStatusForMachine [id=" + id + ", clearwaterTds="
				+ clearwaterTds + ", tapwaterTds=" + tapwaterTds
				+ ", fePpLife=" + fePpLife + ", feC1Life=" + feC1Life
				+ ", feRoLife=" + feRoLife + ", feC2Life=" + feC2Life
				+ ", isSwitchPower=" + isSwitchPower + ", isWifi=" + isWifi
				+ ", createDate=" + createDate + "]";
	}

}
