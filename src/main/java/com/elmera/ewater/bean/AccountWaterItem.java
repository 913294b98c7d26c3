/*
 * Data holder for one goods line: its name and quantity.
 */
package com.elmera.ewater.bean;

/**
 * 购水交易中的商品
 */
public class AccountWaterItem {
	public String goodsName;
	public int goodsNumber; // 毫升
}
