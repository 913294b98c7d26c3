/*
 * Shows the signed-in member's messages in a pull-to-refresh list with swipe-to-delete, fetched
 * one page at a time from the server using the stored token. init sets up the list and adapter,
 * fills it at once from a cached first page of JSON, then asks for page 1 if the network is
 * available. pageNum is shared state: refresh and each successful mark-read set it to 1, load-more
 * increments it, and a failed request steps it back. mDatas and the adapter are kept as parallel
 * copies that always get the same adds, removals and clears, so one index addresses both.
 */
package com.elmera.ewater.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.adapter.BaseAdapterHelper;
import com.elmera.ewater.adapter.QuickAdapter;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.JsonResultBean;
import com.elmera.ewater.bean.MessageList;
import com.elmera.ewater.utils.AndroidUtil;
import com.elmera.ewater.utils.DateUtil;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.elmera.ewater.widget.MyToast;
import com.elmera.ewater.widget.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.elmera.ewater.widget.swipemenulistview.RefreshTime;
import com.elmera.ewater.widget.swipemenulistview.SwipeMenu;
import com.elmera.ewater.widget.swipemenulistview.SwipeMenuCreator;
import com.elmera.ewater.widget.swipemenulistview.SwipeMenuItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ACT_MessageCenter extends YiActivity implements View.OnClickListener,PullToRefreshSwipeMenuListView.IXListViewListener {
	@ViewInject(R.id.iv_act_message_back)
	ImageView backImageView;
	@ViewInject(R.id.xlistview)
	PullToRefreshSwipeMenuListView mListView;
	/**
	 * Its rows mirror mDatas, and every change is applied to both lists together.
	 */
	private QuickAdapter<MessageList.MessageInfoBean> mAdapter;
	private List<MessageList.MessageInfoBean> mDatas=new ArrayList<>();
	@ViewInject(R.id.tv_set_all_message_readed)
	TextView tv_set_all_message_readed;	
	/**
	 * Page number sent with the next list request, starting at 1.
	 */
	private int pageNum=1;//加载此页数据
	@Override
	protected int getLayoutId() {
		return R.layout.act_message_center;
	}

	@Override
	public void init() {
		backImageView.setOnClickListener(this);
		mListView.setPullRefreshEnable(true);
		// Load-more stays off until getMessageList receives a non-empty page.
		mListView.setPullLoadEnable(false);
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(this);
		mAdapter=new QuickAdapter<MessageList.MessageInfoBean>(mContext,R.layout.item_message_list) {
			@Override
			protected void convert(BaseAdapterHelper helper,
					MessageList.MessageInfoBean item) {
				// Unread items get the unread dot and black text, while read items get the read
				// dot and gray text.
				if(!item.isRead){
					helper.getView(R.id.iv_message_dot).setBackgroundResource(R.drawable.unread);
					helper.setTextColor(R.id.tv_message_content, getResources().getColor(R.color.black_text_color));
					helper.setTextColor(R.id.tv_message_date, getResources().getColor(R.color.black_text_color));
				}else{
					helper.getView(R.id.iv_message_dot).setBackgroundResource(R.drawable.read);
					helper.setTextColor(R.id.tv_message_content, getResources().getColor(R.color.gray_text_color) );
					helper.setTextColor(R.id.tv_message_date, getResources().getColor(R.color.gray_text_color) );
				}
				helper.setText(R.id.tv_message_content, item.messageContent);
				// createDate is formatted as a long timestamp to minute precision.
				helper.setText(R.id.tv_message_date, DateUtil.getFormatLongTime(item.createDate, "yyyy-MM-dd HH:mm"));
			}
		};
		
		mListView.setAdapter(mAdapter);
		//设置侧滑删除
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.backgroud_title)));
				deleteItem.setWidth(AndroidUtil.dip2px(mContext, 70));
				deleteItem.setTitle("删除");
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTitleSize(18);
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setMenuCreator(creator);
		mListView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The swipe-menu position is used directly as the index into mDatas, and
				// deleteMessage removes that same index from both lists on success.
				String messageId = mDatas.get(position).id;
				deleteMessage(messageId,position);
			}
		});
		mListView.setOnSwipeListener(new PullToRefreshSwipeMenuListView.OnSwipeListener() {
			
			@Override
			public void onSwipeStart(int position) {
				
			}
			
			@Override
			public void onSwipeEnd(int position) {
				
			}
		});
		//设置item，标记单条已读
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions count the list's header views, so the header count is subtracted
				// first; with one header, clicking position 3 selects mDatas index 2.
				MessageList.MessageInfoBean infoBean = mDatas.get(position-mListView.getHeaderViewsCount());
				// Only unread items send a request, and on success the list reloads page 1 so the
				// read state comes from the server.
				if(!infoBean.isRead){					
					setThisMessageReaded(infoBean.id);
				}
			}
		});
		//刷新时间
		String formatDateTime = DateUtil.getFormatDateTime(new Date(), "MM-dd HH:mm");
		RefreshTime.setRefreshTime(mContext, formatDateTime);
		mListView.setRefreshTime(RefreshTime.getRefreshTime(mContext));
		//初始化页面数据
		final String jsonStr = mCache.getAsString("messageList_jsonStr");
		if(!TextUtils.isEmpty(jsonStr)){
			pageNum=1;
			final MessageList listBean=GsonUtil.fromJson(jsonStr, MessageList.class);
			mDatas.addAll(listBean.result_data);
			mAdapter.addAll(listBean.result_data);
			mAdapter.notifyDataSetChanged();
		}
		//获取消息列表
		if(AndroidUtil.isNetworkValid(mContext)){
			pageNum=1;
			getMessageList();		
		}else{
			MyToast.show(mContext, "当前网络不可用，请检查设置！", R.drawable.network_error, MyToast.TOP_MARGIN, false);
		}
		
	}
	/**
	 * 标记某一条消息已读
	 * @param messageId
	 */
	private void setThisMessageReaded(String messageId) {
		// The token and message id are appended to the query string as they are.
		StringRequest request=new StringRequest(Request.Method.GET,"https://mobile.service.example/service-mobile/member/message/setMessageToRead?token="+SpUtil.getInstance(mContext).getToken()+"&messageId="+messageId,new Response.Listener<String>() {
			@Override
			public void onResponse(String jsonStr) {
				JsonResultBean bean=GsonUtil.fromJson(jsonStr, JsonResultBean.class);
				if(bean.result_code.equalsIgnoreCase("HANDLE_SUCCESS")){
					// Reloads from page 1, which replaces the whole list.
					pageNum=1;
					getMessageList();
				}
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToastShort("网络异常");
			}
		});
		mQueue.add(request);
	}

	private void deleteMessage(String messageId,final int position) {
		StringRequest request=new StringRequest(Request.Method.GET,"https://mobile.service.example/service-mobile/member/message/deleteMessage?token="+SpUtil.getInstance(mContext).getToken()+"&messageId="+messageId,new Response.Listener<String>() {
			@Override
			public void onResponse(String jsonStr) {
				JsonResultBean bean=GsonUtil.fromJson(jsonStr, JsonResultBean.class);
				if(bean.result_code.equalsIgnoreCase("HANDLE_SUCCESS")){
					// Removes the same index from both lists; position is the value captured when
					// the swipe-menu item was clicked.
					mDatas.remove(position);
					mAdapter.remove(position);
					mAdapter.notifyDataSetChanged();
					showToastShort("删除成功!");
				}else{
					showToastShort("删除失败!");
				}
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToastShort("网络异常，删除失败!");
			}
		});
		mQueue.add(request);
	}

	/**
	 * 获取消息列表
	 */
	private void getMessageList() {
		StringRequest request=new StringRequest(Request.Method.GET,
				"https://mobile.service.example/service-mobile/member/message/findMemberMessageList?token="+SpUtil.getInstance(mContext).getToken()+"&pageNum="+pageNum,new Response.Listener<String>() {
			@Override
			public void onResponse(final String jsonStr) {
				// A null parse result skips all handling and goes straight to stopRefresh.
				final MessageList listBean=GsonUtil.fromJson(jsonStr, MessageList.class);
				if(listBean!=null){
					if(listBean.result_code.equals("HANDLE_SUCCESS")){
						final List<MessageList.MessageInfoBean> messageList = listBean.result_data;
						if(messageList!=null&&messageList.size()>0){
							// Any non-empty page turns load-more back on, and the checks below may
							// turn it off again.
							mListView.setPullLoadEnable(true);
							// Page 1 replaces whatever is shown, whether cached rows or pages
							// loaded earlier.
							if(pageNum==1 && mDatas.size()>0){
								mDatas.clear();
								mAdapter.clear();
							}
							// A short page is treated as the last one; with pageSize 10 and 7
							// items returned, load-more is turned off but the 7 items are still
							// added.
							if(messageList.size()<listBean.result_page.pageSize){
								mListView.setPullLoadEnable(false);
							}
							// The count is compared before adding; with total 20 and 20 rows
							// already held, the new page is dropped and the method returns early.
							if(mDatas.size()==listBean.result_page.total){
								showToastShort("数据已全部加载完毕");
								mListView.setPullLoadEnable(false);
								return;
							}
							mDatas.addAll(messageList);
							mAdapter.addAll(messageList);
							mAdapter.notifyDataSetChanged();
							if(pageNum==1){
								// Only the first page's raw JSON is cached, and init reads it back
								// under the same key.
								mCache.put("messageList_jsonStr", jsonStr);
							}
							// The listener is set again after each non-empty page; it sends
							// mark-all only if at least one loaded item is unread.
							tv_set_all_message_readed.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									for(MessageList.MessageInfoBean bean:mDatas){
										if(!bean.isRead){
											setAllMessageReaded();	
											break;
										}
									}
									
								}
							});
						}else{
							// An empty page turns off load-more and leaves the rows already shown
							// in place.
							mListView.setPullLoadEnable(false);
							showToastShort("暂无消息");
						}
					}
				}
				// Ends the refresh animation after a success or a non-success result code.
				mListView.stopRefresh();
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// Undoes the increment from onLoadMore so a retry asks for the same page; page 1
				// is never decremented.
				if(pageNum>1){
					--pageNum;
				}
				showToastShort("网络异常");
			}
		});
		mQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_act_message_back:
			finish(ANIM_TYPE.RIGHT_OUT);
			break;

		default:
			break;
		}
	}

	/**
	 * 标记所有消息已读
	 */
	private void setAllMessageReaded() {
		StringRequest request=new StringRequest(Request.Method.GET,"https://mobile.service.example/service-mobile/member/message/allSetToRead?token="+SpUtil.getInstance(mContext).getToken(),new Response.Listener<String>() {
			@Override
			public void onResponse(String jsonStr) {
				JsonResultBean bean=GsonUtil.fromJson(jsonStr, JsonResultBean.class);
				if(bean.result_code.equalsIgnoreCase("HANDLE_SUCCESS")){
					showToastShort("全部已读设置成功");
					// Reloads page 1 so every row shows its new read state.
					pageNum=1;
					getMessageList();
				}
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToastShort("网络异常");
			}
		});
		mQueue.add(request);
	}
	@Override
	public void onRefresh() {
		// A refresh always restarts at page 1, which getMessageList treats as a full replace.
		pageNum=1;
		getMessageList();
	}
	@Override
	public void onLoadMore() {
		if(AndroidUtil.isNetworkValid(mContext)){
			// Incremented before the request; the error listener steps it back if the request
			// fails.
			++pageNum;
			getMessageList();			
		}else{
			showToastShort("当前网络不可用，请检查设置");
		}
	}
}
