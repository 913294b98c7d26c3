/*
 * Paged message-center response holding a list of MessageInfoBean entries.
 */
package com.elmera.ewater.bean;

import java.util.List;

/**
 * 消息中心对应的Entity
 */

public class MessageList {
	public String result_code;
	public List<MessageInfoBean> result_data;
	public ResultPageBean result_page;

	/**
	 * 消息中心
	 * 
	 */
	public class MessageInfoBean {
		public long createDate;// 创建时间
		public String id;
		/**
		 * Primitive boolean, so a message reads as unread (false) when the value is never set.
		 */
		public boolean isRead;// 是否阅读过
		public String memberId;  
		public String messageContent;// 消息内容
		public String messageTitle;// 消息的标题

	}

}
