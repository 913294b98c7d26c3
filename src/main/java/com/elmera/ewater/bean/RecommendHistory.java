/*
 * Paged referral history response whose entries each nest a member that holds only a phone.
 */
package com.elmera.ewater.bean;

import java.util.List;

/**
 * 推荐的历史记录对应的Entity
 * 
 */

public class RecommendHistory {

	public String result_code;
	public List<RecommendBean> result_data;
	public ResultPageBean result_page;

	/**
	 * 推荐信息的Entity
	 * 
	 */
	public class RecommendBean {
		public String rcStatus;// 推荐的状态
		/**
		 * The inner classes are non-static, so each MemberInfoBean is tied to an enclosing
		 * RecommendBean.
		 */
		public MemberInfoBean memberInfo;

		/**
		 * 推荐人的Entity
		 */
		public class MemberInfoBean {
			public String phone;
		}

	}

}
