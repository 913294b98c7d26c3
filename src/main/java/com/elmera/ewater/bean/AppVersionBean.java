/*
 * App version record whose fields are all strings except createDate; toString prints every field
 * in one line.
 */
package com.elmera.ewater.bean;

/**
 * 获取最新的APP版本的JsonEntity
 * 
 */

public class AppVersionBean {

	/**
	 * Kept as a String, so comparing versions needs parsing first, because string order puts "10"
	 * before "9".
	 */
	public String versionCode; // 版本号
	public String systemType; // 操作系统的类型
	public String updateContent; // 更新内容
	public String updateUrl; // 更新路径
	public long createDate; // 创建时间
	public String updatePersonId;
	public String delFlag;
	public String id;

	@Override
	public String toString() {
		return "AppVersionBean [versionCode=" + versionCode + ", systemType=" + systemType + ", updateContent=" + updateContent + ", updateUrl=" + updateUrl + ", createDate=" + createDate + ", updatePersonId=" + updatePersonId + ", delFlag=" + delFlag + ", id=" + id + "]";
	}
	
	
}
