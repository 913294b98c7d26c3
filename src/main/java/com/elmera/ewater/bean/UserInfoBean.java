/*
 * Login response holding the user record and the token returned with it.
 */
package com.elmera.ewater.bean;

/**
 * 登陆所返回的用户的信息
 * 
 */

public class UserInfoBean {// resultToken==登陆时的token

	public String result_code;
	public InfoBean result_data;
	public String result_token;

	public class InfoBean {
		public String id;
		public String username;
		public String phone; // 用户的手机号
		/**
		 * Primitive booleans, so isModUusername and isLocked read false when never set.
		 */
		public boolean isModUusername;
		public String sex; // 性别
		public String nickname; // 昵称
		public String photoUrl;
		public String invitationCode; // 邀请码
		public String typeVip; // 是否为VIP
		public boolean isLocked;
	} 
}
