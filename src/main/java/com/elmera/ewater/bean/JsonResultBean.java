/*
 * Generic response envelope: T sets the type of result_data, with code, token and paging alongside
 * it.
 */
package com.elmera.ewater.bean;

/**
 * 一级标签对应的Json字符串所对应的Entity
 * 
 */

public class JsonResultBean<T> {
	public String result_code;
	public T result_data;
	public String result_token;
	public ResultPageBean result_page;
}
