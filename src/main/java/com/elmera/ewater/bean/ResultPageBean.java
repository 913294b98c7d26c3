/*
 * Paging info of a list reply: current page, page size, page count and total records. toString
 * prints all four.
 */
package com.elmera.ewater.bean;

/**
 * 分页信息(result_page)
 */
public class ResultPageBean {
	public int pageNum; // 当前页
	public int pageSize; // 每页条数
	public long pages; // 总页数
	public long total; // 总条数

	@Override
	public String toString() {
		return "ResultPageBean [pageNum=" + pageNum + ", pageSize=" + pageSize
				+ ", pages=" + pages + ", total=" + total + "]";
	}
}
