/*
 * Shows a referral screen that loads the user's referral history and lets them share a referral
 * link to WeChat friends, WeChat Moments, QQ, QZone, Weibo or SMS. init reads the link from the
 * on-screen text view, builds the share image and registers the WeChat API. It then points the
 * back icon and all six share icons at onClick, creates the list adapter and starts the history
 * request. The response listener fills the adapter and shows either the history panel or the
 * no-data panel. onClick builds one Umeng ShareAction per platform, or a direct Weibo SDK request
 * when Weibo is not installed, and Umeng reports the outcome back through onCancel, onError and
 * onResult.
 */
package com.elmera.ewater.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elmera.ewater.R;
import com.elmera.ewater.adapter.BaseAdapterHelper;
import com.elmera.ewater.adapter.QuickAdapter;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;
import com.elmera.ewater.bean.RecommendHistory;
import com.elmera.ewater.utils.AccessTokenKeeper;
import com.elmera.ewater.utils.GsonUtil;
import com.elmera.ewater.utils.SpUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.List;

/**
 *
 * @Description: 推荐有礼
 */
public class ACT_Recommend extends YiActivity implements View.OnClickListener, UMShareListener{
	//分享图片地址
	private final String shareImageUrl="http://files.vendor.example/share/share.jpg";
	/**
	 * init uses these injected views directly, so they must already be bound to the act_recommend
	 * layout when init runs.
	 */
	@ViewInject(R.id.iv_weixin)
	ImageView iv_weixin;//微信好友
	@ViewInject(R.id.iv_sms)
	ImageView iv_sms;//短信分享
	@ViewInject(R.id.iv_weibo)
	ImageView iv_weibo;
	@ViewInject(R.id.iv_weixin_circle)
	ImageView iv_weixin_circle;//微信朋友圈
	@ViewInject(R.id.iv_qq_friends)
	ImageView iv_qq_friends;//QQ好友
	@ViewInject(R.id.iv_qq_zone)
	ImageView iv_qq_zone;//QQ空间
	@ViewInject(R.id.rl_recommend_history)
	RelativeLayout rl_recommend_history;//推荐历史
	@ViewInject(R.id.lv_news_recommended)
	ListView lv_news_recommended;//推荐记录
	@ViewInject(R.id.rl_no_recommend_data)
	RelativeLayout rl_no_recommend_data;//没有推荐记录
	@ViewInject(R.id.iv_act_recommend_back)
	ImageView backIcon;
	@ViewInject(R.id.tv_recommend_link)
	TextView tv_recommend_link;
	private IWXAPI api;//微信api
	/**
	 * Read once in init, so later changes to tv_recommend_link's text do not reach the shares.
	 */
	private String linkUrl;//分享链接
	private UMImage image;//分享图片
	/**
	 * Created in init but attached to the list only after a non-empty history arrives.
	 */
	private QuickAdapter<RecommendHistory.RecommendBean> mAdapter;
	
	@Override
	protected int getLayoutId() {
		return R.layout.act_recommend;
	}
	
	@Override
	public void init() {
		// The shared target link comes from the layout's text rather than from code, so changing
		// the displayed link changes the shared URL.
		linkUrl = tv_recommend_link.getText().toString();
		image = new UMImage(mContext, shareImageUrl);//网络图片
		// The same id goes to createWXAPI and registerApp; api is used later only to check that
		// WeChat is installed before a WeChat friends share.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		backIcon.setOnClickListener(this);
		iv_qq_friends.setOnClickListener(this);
		iv_qq_zone.setOnClickListener(this);
		iv_weixin.setOnClickListener(this);
		iv_weixin_circle.setOnClickListener(this);
		iv_weibo.setOnClickListener(this);
		iv_sms.setOnClickListener(this);
		//设置Adapter
		mAdapter = new QuickAdapter<RecommendHistory.RecommendBean>(mContext,R.layout.item_recommend_history) {
			@Override
			protected void convert(BaseAdapterHelper helper,final RecommendHistory.RecommendBean item) {
				helper.setText(R.id.tv_recommend_content, "你已成功推荐"+item.memberInfo.phone+"用户加入易水香");
				if (item.rcStatus!=null) {
					if (item.rcStatus.equals("0")) {
						helper.setText(R.id.tv_recommend_status, "待结算");
					}else if(item.rcStatus.equals("1")){
						helper.setText(R.id.tv_recommend_status, "已返现");
					}else{
						helper.setText(R.id.tv_recommend_status, "未装机");
					}
				}
			}
		};
		//查询推荐记录
		getRecommendList();
	}
	
	/**
	 * 
	 * @Description: 获取推荐记录
	 */
	private void getRecommendList() {
		// The stored token is passed as a query parameter; the request only runs once mQueue
		// receives it, and its result arrives in the listeners below.
		StringRequest request = new StringRequest(Method.GET, "https://mobile.vendor.example/mobile/activity/findActivityCommission?"
				+"token="+SpUtil.getInstance(mContext).getToken(),new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// If parsing yields null or result_code is anything other than HANDLE_SUCCESS,
				// nothing happens, and neither the history panel nor the no-data panel becomes
				// visible.
				RecommendHistory bean = GsonUtil.fromJson(response, RecommendHistory.class);
				if (bean!=null) {
					if (bean.result_code.equals("HANDLE_SUCCESS")) {
						List<RecommendHistory.RecommendBean> recommendBeanList = bean.result_data;
						// A null or empty list shows the no-data panel instead of the history
						// panel.
						if (recommendBeanList!=null&&recommendBeanList.size()>0) {
							//存在推荐记录
							rl_recommend_history.setVisibility(View.VISIBLE);
							//Adapter填充数据
							mAdapter.addAll(recommendBeanList);
							// The adapter is attached only here, after addAll, so the list stays
							// without an adapter until records exist.
							lv_news_recommended.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
						}else{
							//不存在推荐记录
							rl_no_recommend_data.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Every Volley failure, whether a timeout or a server error, ends in this toast
				// alone, and both panels stay hidden.
				showToastShort("网络异常");
			}
		});
		mQueue.add(request);
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on the id of the tapped view, matching the listeners that init set.
		switch (v.getId()) {
		//回退事件
		case R.id.iv_act_recommend_back:
			finish(ANIM_TYPE.RIGHT_OUT);
			break;
			//微信分享-朋友圈
		case R.id.iv_weixin_circle:
			// The Moments, QQ, QZone, WeChat friends and installed-Weibo shares all send the same
			// title, text, target link and image; their results come back to this activity's
			// UMShareListener methods.
			new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(this)
			.withTitle("易水香净水器").withText("易水香净水器让您用得舒心、喝得放心。http://shop.vendor.example/weixin/share")
			.withTargetUrl(linkUrl).withMedia(image).share();
			break;
			//QQ好友分享
		case R.id.iv_qq_friends:
			new ShareAction(this).setPlatform(SHARE_MEDIA.QQ).setCallback(this)
			.withTitle("易水香净水器").withText("易水香净水器让您用得舒心、喝得放心。http://shop.vendor.example/weixin/share")
			.withTargetUrl(linkUrl).withMedia(image).share();
			break;
			//QQ空间分享
		case R.id.iv_qq_zone:
			new ShareAction(this).setPlatform(SHARE_MEDIA.QZONE).setCallback(this)
			.withTitle("易水香净水器").withText("易水香净水器让您用得舒心、喝得放心。http://shop.vendor.example/weixin/share")
			.withTargetUrl(linkUrl).withMedia(image).share();
			break;
			//微信分享-好友
		case R.id.iv_weixin:
			//是否安装微信客户端
			if (api.isWXAppInstalled()) {
				// Only the WeChat friends share checks for the installed app first; the other
				// Umeng shares go straight to share().
				new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(this)
				.withTitle("易水香净水器").withText("易水香净水器让您用得舒心、喝得放心。http://shop.vendor.example/weixin/share")
				.withTargetUrl(linkUrl).withMedia(image).share();
			}else{
				showToastShort("请下载微信客户端");
			}
			break;
			//微博分享
		case R.id.iv_weibo:
			// The Weibo API is created and registered anew on every tap.
			IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");
			mWeiboShareAPI.registerApp();
			boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
			// Without the Weibo app, the message is built by hand and sent through the Weibo SDK
			// using AuthInfo and any saved token; with the app, the else branch uses Umeng's SINA
			// platform instead.
			if (!isInstalledWeibo) {
				showToastShort("安装新浪微博客户端，分享更便捷哦!");
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				TextObject textObject = new TextObject();
				textObject.title="易水香净水器";
				textObject.text="易水香净水器让您用得舒心、喝得放心。http://shop.vendor.example/weixin/share";
				textObject.actionUrl=linkUrl;
				weiboMessage.textObject=textObject;
				//图片分享对象
				ImageObject imageObject = new ImageObject();
				imageObject.imagePath=shareImageUrl;
				weiboMessage.imageObject=imageObject;
				//初始化微博分享的消息请求
				SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
				// The current time in milliseconds serves as this request's transaction id.
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.multiMessage = weiboMessage;
				//初始化微博授权
				AuthInfo authInfo = new AuthInfo(mContext, "YOUR_WEIBO_APP_KEY", "http://www.sina.com", 
						"email,direct_messages_read,direct_messages_write,"+"friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
						+"follow_app_official_microblog,"+"invitation_write");
				Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mContext);
				// Stays empty when no access token has been saved, and is passed to sendRequest
				// either way.
				String token ="";
				if (accessToken != null) {
					token = accessToken.getToken();
				}
				mWeiboShareAPI.sendRequest(mContext, request, authInfo, token, null);
			}else{
				//sina平台分享
				new ShareAction(this).setPlatform(SHARE_MEDIA.SINA).setCallback(this)
				.withTitle("易水香净水器").withText("易水香净水器让您用得舒心、喝得放心。http://shop.vendor.example/weixin/share")
				.withTargetUrl(linkUrl).withMedia(image).share();
			}
			break;
			//短信分享
		case R.id.iv_sms:
			// The SMS share carries only title and text, with no target link or image.
			new ShareAction(this).setPlatform(SHARE_MEDIA.SMS).setCallback(this)
			.withTitle("易水香净水器").withText("易水香净水器让您用得舒心、喝得放心。http://shop.vendor.example/weixin/share").share();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCancel(SHARE_MEDIA platform) {
		showToastShort("分享被取消了！");
	}
	@Override
	public void onError(SHARE_MEDIA platform, Throwable t) {
		showToastShort("分享失败！");
	}
	@Override
	public void onResult(SHARE_MEDIA platform) {
		// Only SMS skips the success toast; every other platform shows 分享成功 when Umeng reports a
		// result.
		if (!platform.name().equals("SMS")) {
			showToastShort("分享成功！");
		}
	}
	
}
