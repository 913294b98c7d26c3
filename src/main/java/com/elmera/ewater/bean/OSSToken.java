/*
 * Holds temporary upload credentials as four strings; expiration stays a raw string and is not
 * parsed.
 */
package com.elmera.ewater.bean;

/**
 * 向阿里云服务器上传信息时,请求返回对应的Entity
 * 
 */

public class OSSToken {

	public String securityToken;
	public String accessKeyId;
	public String expiration;
	public String accessKeySecret;

}
