/*
 * Collects the server endpoints of the mobile client as string constants. Apart from BASE_URL
 * itself and COMMON_URL, every entry is BASE_URL followed by a path that starts with a slash. The
 * paths are grouped by the segment after the base, such as /member, /sms, /order, /account, /mydm,
 * /activity, /ass, /common and /cd. The class holds no state and has no methods, so callers read
 * the fields directly. The only link between entries is their shared prefix.
 */
package com.elmera.ewater.config;

/**
 * Every field is a static final String whose initializer is a constant expression, because joining
 * two string constants with + gives a compile-time constant. The Java compiler therefore copies
 * each value into every class that reads it. After changing BASE_URL or any path, each class that
 * uses these fields has to be recompiled, or it keeps the old address.
 */
public class URLConfig {
    /**
     * Root that every endpoint below is appended to. It ends without a slash and each path begins
     * with one, so FAST_LOGIN resolves to BASE_URL + "/member/fastLogin" with a single separator.
     * Adding a trailing slash here would put a doubled slash into every endpoint. Changing the
     * host or context path here moves all endpoints at once.
     */
    public static final String BASE_URL = "https://mobile.watersvc.example/water-mobile";
    //	点击我的返回参数
    public static final String USER_CENTER = BASE_URL + "/common/findCommonArgs";
    //快捷登录
    public static final String FAST_LOGIN = BASE_URL + "/member/fastLogin";
    //检查短信验证码的正确性
    public static final String CHECK_SMS_CODE = BASE_URL + "/sms/checkedSmsCode";
    //注册
    public static final String REGIST = BASE_URL + "/member/register";
    //查询会员信息
    public static final String GET_USER_INFO = BASE_URL + "/member/findMemberInfo";
    //保存用户信息
    public static final String SAVA_USER_INFO = BASE_URL + "/member/modifyMemberInfo";
    //退出
    public static final String EXIT = BASE_URL + "/member/exit";
    //OSS秘钥信息
    public static final String GET_OSSTOKEN = BASE_URL + "/member/getOssToken";
    //查询会员发票列表
    public static final String INVOICE_LIST = BASE_URL + "/member/invoice/findMemberInvoiceList";
    //添加发票
    public static final String ADD_INVOICE = BASE_URL + "/member/invoice/addInvoice";
    //验证发票代码是否有效
    public static final String CHECK_INVCODE = BASE_URL + "/member/checkedInvCodeIsValid";
    //检查手机号码的合法性和是否可被注册
    public static final String CHECK_PHONE = BASE_URL + "/member/checkedPhoneRegistered";
    //获取手机短信验证码
    public static final String GETSMSCODE = BASE_URL + "/sms/getSmsCode";
    //查询会员消息列表
    public static final String MESSAGE_LIST = BASE_URL + "/member/message/findMemberMessageList";
    //设置消息已读
    public static final String SET_MESSAGE_READED = BASE_URL + "/member/message/setMessageToRead";
    //设置所有消息已读
    public static final String SET_ALL_MESSAGE_READED = BASE_URL + "/member/message/allSetToRead";
    //删除消息
    public static final String DELETE_MESSAGE = BASE_URL + "/member/message/deleteMessage";
    //检查登录
    public static final String CHECK_LOGIN = BASE_URL + "/member/checkedIsLogin";
    //查询我的地址列表
    public static final String QUERY_MYADDRLIST = BASE_URL + "/member/addr/findAddrList";
    //删除地址
    public static final String DELETE_ADDRESS = BASE_URL + "/member/addr/deleteAddr";
    //添加地址
    public static final String ADD_ADDRESS = BASE_URL + "/member/addr/addAddr";
    //编辑地址
    public static final String EDIT_ADDRESS = BASE_URL + "/member/addr/updateAddr";
    //提交下单请求
    public static final String ADD_NORMAL_ORDER = BASE_URL + "/order/addNormalOrder";
    //取消普通订单
    public static final String CANCEL_NORMAL_ORDER = BASE_URL + "/order/cancelOrder";
    //查询我的订单
    public static final String GET_ORDER_LIST = BASE_URL + "/order/findOrderList";
    //修改会员手机号
    public static final String MODIFY_PHONE = BASE_URL + "/member/modifyMemberPhone";
    //查询阳光包
    public static final String QUERY_ACCOUNT = BASE_URL + "/account/findAccountBalance";
    //获取预付款订单支付数据
    public static final String ADD_ADVANCE_ORDER = BASE_URL + "/order/addAdvanceOrder";
    //结构化支付相关参数
    public static final String GET_PAY_PARAS = BASE_URL + "/account/structurePayParas";
    //结构化支付相关参数
    public static final String ORDER_PAY_PARAMS = BASE_URL + "/account/structureOrderPayParams";

    //获取绑定的银行卡列表
    public static final String GET_CACHE_ACCOUNT_INFO = BASE_URL + "/account/bc/findAllBankCard";
    //添加银行卡
    public static final String ADD_BANK_CARD = BASE_URL + "/account/bc/addBankCard";
    //提现操作
    public static final String GET_CACHE = BASE_URL + "/account/wctd/withdrawCash";
    //获取现金提现记录(全部记录)
    public static final String GET_CACHE_HISTORY = BASE_URL + "/account/wctd/findWithdrawCashTd";

    //充值记录
    public static final String GET_RECHARGE_HISTORY = BASE_URL + "/account/findRechargeReord";
    //向默认手机号发送短信验证码
    public static final String GET_VERTIFY_CODE_OF_DEFAULT_PHONE = BASE_URL + "/sms/getSmsCodeByDefault";
    //向默认手机号发送短信验证码
    public static final String GET_SMS_CODE_BY_DEFAULT = BASE_URL + "/sms/getSmsCodeByDefault";
    //设置支付密码
    public static final String SET_PAY_PASSWORD = BASE_URL + "/account/setPayPassword";
    //修改支付密码
    public static final String MODIFY_PAY_PASSWORD = BASE_URL + "/account/modifyPayPassword";
    //是否设置了支付密码
    public static final String IS_SET_PAY_PASSWORD = BASE_URL + "/account/isSetPayPassword";
    //查询设备水机列表
    public static final String GET_MACHINE_LIST = BASE_URL + "/mydm/findWpItems";
    //持久化保存水机设备别名
    public static final String CHANGE_MACHINE_NICKNAME = BASE_URL + "/mydm/modiWpOtherName";
    //打开水机开关
    public static final String OPEN_SWITCH = BASE_URL + "/mydm/openWpSwitch";
    //根据序列号激活物联网设备
    public static final String ACTIVITE_EQUIPMENT = BASE_URL + "/mydm/activateWp";
    //用户的耗材使用情况数据接口
    public static final String GET_WATER_USE_DATA = BASE_URL + "/account/uw/findStatistics";
    //查询单台设备的售水量统计
    public static final String GET_SINGLE_MACHINE_STATIS = BASE_URL + "/account/uw/findSingleStatistics";
    //按天查询设备的统计情况
    public static final String GET_DAY_WATER_USE_DATA = BASE_URL + "/account/uw/findDaysStatistics";
    //按月查询设备的统计情况
    public static final String GET_MONTH_WATER_USE_DATA = BASE_URL + "/account/uw/findMonthsStatistics";
    //新增优惠活动接口
    public static final String FIND_RECHARGE_ACTIVITY = BASE_URL + "/account/findRechargeActivity";
    //增加余额到账户接口：使用优惠券接口
    public static final String USE_RECHARGE_COUPON = BASE_URL + "/account/increaseAmountToAccount";

    //版本更新
    public static final String GET_NEW_APP_VERSION = BASE_URL + "/ass/findAppVersion";
    //优惠券列表
    public static final String COUPONS_LIST = BASE_URL + "/activity/findAllPrivilege";
    //意见反馈
    public static final String FEED_BACK = BASE_URL + "/ass/makeSuggestions";
    //活动提成历史记录
    public static final String RECOMMEND_HISTORY = BASE_URL + "/activity/findActivityCommission";
    //获取已绑定水机数量
    public static final String GET_MY_EQUIPMENT_NUM = BASE_URL + "/mydm/findWpNumber";
    //删除优惠券接口
    public static final String DELETE_COUPON = BASE_URL + "/activity/deletePrivilege";
    //通过银行卡号返回其所属银行
    public static final String FIND_BANK_BIN = BASE_URL + "/cd/findBankBin";
    //重设水机的wifi
    public static final String DO_WIFI_CONNECTION = BASE_URL + "/mydm/doWiFiConnection";
    //发送水机状态命令
    public static final String HANDLE_MACHINE = BASE_URL + "/mydm/wpOperateCommand";
    //查询设备最新的历史状态
    public static final String GET_WATER_STATE_OF_MACHINE = BASE_URL + "/mydm/findNewestWpStatus";


    /**
     * Separate host that is not built from BASE_URL, so repointing BASE_URL leaves it unchanged
     * and it must be edited on its own. It uses the http scheme while BASE_URL uses https. It also
     * ends without a slash, so whatever is appended to it must supply its own leading slash.
     */
    public static final String COMMON_URL = "http://images.watersvc.example";// 公共前缀


}
