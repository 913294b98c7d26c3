package com.elmera.ewater.bean;

/**
 * 净水器浏览 界面的item的布局的Entity
 * 
 */

public class WaterMachineOrderBean {
	public String id;
	public String name;
	public String modal; // 净水器模式
	/**
	 * price and amount are ints, so they cannot hold fractional amounts.
	 */
	public int price; // 价格
	public int amount; // 回购金额
	public String url; // 图片地址
	public String color;
	public int number;

}
