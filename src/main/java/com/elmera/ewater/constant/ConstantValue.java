/*
 * Gathers the app's shared names and codes in one class with no methods. These are string keys
 * such as "isLogin" or "deviceId", action strings, third-party login settings, and integer
 * request, result and type codes. It also holds one timing value, CACHE_SHORT_TIMEOUT, which is 5
 * * 60 * 1000 = 300000 milliseconds. Every member is a final constant except isDownloading, a
 * mutable static flag that any class can read and set. That flag is the one piece of shared state
 * here.
 */
package com.elmera.ewater.constant;

/**
 * 常量类
 */
public class ConstantValue
{
    //第三方登录所需要的app id
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";// 微信appId
    //isLogin登录
    public static final String LOGIN = "isLogin";
    //gender性别
    public static final String GENDER = "gender";
    //nickname昵称
    public static final String NICKNAME = "nickname";
    //user_icon_url用户头像
    public static final String ICON_URL = "user_icon_url";
    //vertify_code验证码
    public static final String VERTIFY_CODE = "vertifyCode";
    //isDefaultDiveces设置默认设备
    public static final String ISDEFAULT_DEVICE = "isDefaultDiveces";
    //device_id设备id
    public static final String DEVICE_ID = "deviceId";
    //device_Number设备编号
    public static final String DEVICE_NUMBER = "deviceNumber";
    //device_NickName设备昵称
    public static final String DEVICE_NICKNAME = "deviceNickName";
    //phone电话
    public static final String PHONE = "phone";
    //address地址
    public static final String ADDRESS = "selected_address";//消费者默认地址
    /**
     * Key text "consigneeAddressBean", distinct from ADDRESS ("selected_address"). The two values
     * must stay different wherever both are used as keys in one map, or one entry would replace
     * the other.
     */
    public static final String BEAN_ADDRESS = "consigneeAddressBean";
    /**
     * Like BEAN_ADDRESS, its value is camel case, unlike the snake-case keys such as
     * "address_detail" nearby.
     */
    public static final String BEAN_USER_INFO = "userInfoBean";
    //address_detail详细地址
    public static final String ADDRESS_DETAIL = "address_detail";
    //last_latitude上次定位纬度
    public static final String LATITUDE = "last_latitude";
    //last_longitude上次定位经度
    public static final String LONGITUDE = "last_longitude";
    //current_city地址名称(市名)
    public static final String CITY = "current_city";
    //欠费状态
    public static final String NOW_ACCOUNT = "nowAccount";
    //下单需字段
    public static final String FREE_INSTALL_EQUIP_DATA = "freeInstallEquipData";
    /** 是否可以提现 */
    public static final String COULD_GET_CACHE = "couldGetCache";
    /**
     * This and the next two constants break the upper-case naming used elsewhere. Each value is
     * the same text as its field name, but renaming the field in code does not change the string
     * it holds.
     */
    public static final String getCacheHistoryCaches = "getCacheHistoryCaches";
    public static final String rechargeHistoryCaches = "rechargeHistoryCaches";
    public static final String applicationOver = "applicationOver";
    //全局订单
    public static final String ORDER = "order_data";
    //选择账户
    public static final String SELECTED_ACCOUNT = "selectedAccount";
    /**
     * Both this key and the next are camel-case strings. The trailing notes mark this one as the
     * sound reminder and the next as the message reminder.
     */
    public static final String REMIND_SET_SOUNDS_REMIND = "remindSetSoundsRemind";// 声音提醒
    public static final String REMIND_SET_RECV_INFO = "remindSetRecvInfo";// 信息提醒


    /** 定位的位置常量 */
    public final static String POINT = "LanLonPoint";

    /**
     * Holds the key text "orderId" itself, not an order number.
     */
    public final static  String  ORDER_ID = "orderId";

    /**
     * Holds the key text "orderType", whereas ORDER_TYPE_FREE_INSTALL and ORDER_TYPE_MONEY_BUY
     * below are int codes, not keys.
     */
    public final static  String ORDER_TYPE = "orderType";

    /** 默认的TOKEN值为 “” */
    public final static String DEFAULT_TOKEN = "";
    /** 支付成功的ACTION */
    public final static String PAY_RESULT_ACTION = "com.epx.pay.action_result";
    /** 新浪微博的APP_KEY */
    public static final String SINA_KEY = "YOUR_SINA_APP_KEY";
    /**
     * Four literal pieces are joined at compile time into one comma-separated string with no
     * spaces. It lists eight scopes, from email through invitation_write. Each piece but the last
     * ends in a comma, so a scope appended with + needs a comma before it, or it runs into
     * invitation_write as one word.
     */
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";

    /** finish activity action */
    public static final String ACTION_FINISH = "com.epx.action.finishactivity";


    /**
     * REGION and STREET share the "addr" prefix in their values, which keeps them apart from the
     * other address keys such as "address_detail" and "selected_address".
     */
    public static final String REGION = "addrRegion";
    public static final String STREET = "addrStreet";

    /**
     * 缓存短超时时间5分钟
     */
    public static final int CACHE_SHORT_TIMEOUT = 5 * 60 * 1000;

    /**
     * 升级的URL服务器路径
     */
    public static final String UPDATE_URL = "updateUrl";

    /**
     * 要打开浏览器的地址
     */
    public static final String TO_WEB_URL = "webUrl";

    /**
     * 要打开浏览器的标题
     */
    public static final String TO_WEB_TITLE = "webTitle";

    /**
     * key="FILE_PATH",下载的应用程序压缩文件在SD卡上路径
     */
    public static final String FILE_PATH = "file_path";


    /**
     * key="DOWNLOAD_APK_OVER",下载最新APK压缩包完成
     */
    public static final String DOWNLOAD_APK_OVER = "download_new_version_apk_over";

    /**
     * 存放活动参数用户赠送的水机的个数的key
     */
    public static final String FREE_INSTALL_COUNT = "freeInstalCount";

    /**
     * 申请激活时选中的设备的类型
     */
    public static final int ORDER_TYPE_FREE_INSTALL = 0x77;//赠送安装

    /**
     * 0x75 is 117, and ORDER_TYPE_FREE_INSTALL's 0x77 is 119, so any new order type needs a value
     * different from both to be told apart. The equipment-list codes nearby follow a similar
     * odd-number pattern: 0xB3 is 179 and 0xB5 is 181, with 175 and 177 used as the result and
     * request codes.
     */
    public static final int ORDER_TYPE_MONEY_BUY = 0x75;//现金购买


    //key="EQUIP_LIST_TAG",列表显示的内容类型是实际设备还是饮水的数据
    public static final String EQUIP_LIST_TAG = "equipListTag";

    //key="EQUIP_LIST_EQUIPMENT",显示的内容是设备类的数据
    public static final int EQUIP_LIST_EQUIPMENT = 0xB3;

    //key="EQUIP_LIST_WATERUSE",显示的内容是饮水类的数据
    public static final int EQUIP_LIST_WATERUSE = 0xB5;
    //点击列表中的设备,获取到设备类型后重新请求就表并返回的RESULT_CODE
    public static final int GET_EQUIP_RESULT_CODE = 175;
    //点击列表中的设备,获取到设备类型后重新请求就表并返回的RESULT_REQUEST
    public static final int GET_EQUIP_REQUEST_CODE = 177;

    /**
     * 选择账户的请求码
     */
    public static final int SELECT_ACCOUNT_REQUEST_CODE = 21;
    /**
     * 选择账户的返回码
     */
    public static final int SELECT_ACCOUNT_RESULT_CODE = 23;
    //智能管家的请求码
    public static final int GET_WATER_USE_REQUEST_CODE = 201;


    /**
     * 注册接口的临时编号
     */
    public static final String TEMP_REGISTER = "22012";
    /**
     * 快捷登录接口的临时编号
     */
    public static final String TEMP_FAST_LOGIN = "18790";
    /**
     * 修改手机号接口的临时编号
     */
    public static final String TEMP_CHANGE_PHONE = "23153";

    /**
     * 设置支付密码接口的临时
     */
    public static final String TEMP_SET_PAY_PASSWORD = "23150";

    /**
     * 绑定银行卡接口的临时
     */
    public static final String TEMP_BIND_BANK_CARD = "23415";
    /**
     * 提现接口的临时编号
     */
    public static final String TEMP_WITHDRAW_CASH = "23424";

    //选择要操作的设备的itemId
    public static final String SELECT_MACHINE_ITEM_ID = "selectMachineItemId";
    //选择要操作的设备的serNo
    public static final String SELECT_MACHINE_SERNO = "selectMachineSerNo";

    //是否正在下载新版本
    public static boolean isDownloading = false;


}
