/*
 * Wraps a result code, a list of AddressBean and paging data from one list response.
 */
package com.elmera.ewater.bean;

import java.util.List;

/**
 * 获取地址列表相应的JsonEntity
 * 
 */

public class AddressListBean {
	public String result_code;
	public List<AddressBean> result_data;
	public ResultPageBean result_page;
}
