/*
 * Personal-center response; only the inner CenterBean implements Serializable, not this wrapper.
 */
package com.elmera.ewater.bean;

import java.io.Serializable;

/**
 * 用户个人中心的Entity
 * 
 */
public class UserCenterBean {

	public String result_code;
	public CenterBean result_data;

	public class CenterBean implements Serializable {
		/**
		 * An explicit UID means CenterBean does not fall back to a computed one.
		 */
		private static final long serialVersionUID = -467268439448582630L;
		public String nickname;
		public String photoUrl;
		public int wpNumber; // 净水器的数量
		public double accountBalance; // 个人账号的余额
		public String activityInfo;// 充值活动详情
		public int installableNum;// 可安装净水器的数量
		public int unreadMessageNum;// 系统中未读的消息的数量
	}

}
