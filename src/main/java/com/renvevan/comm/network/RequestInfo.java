/*
 * Catalogs the app's server endpoints as enum constants, each pairing a request path or address
 * with a Chinese description. Most paths are relative segments grouped by a prefix per product
 * line (/stock, /stf, /spif, /ag, /au, /public). A few are full addresses built from string
 * resources when the enum is first loaded. Callers read the path through getOperationType, which,
 * while AppConstants.encryptEnabled is set, returns a "Mask" variant for seven login, registration
 * and password paths. Both fields have setters, and because each constant is a single shared
 * instance, a change made through them is seen by every user of that constant.
 */
package com.renvevan.comm.network;

import com.renvevan.qfgj.R;

import java.util.ArrayList;

import unnamed.AppConstants;
import unnamed.ResourceUtils;

/**
 *
 * @Description:请求信息
 */
public enum RequestInfo {
        /**
         * While encryption is enabled, getOperationType returns "/user/loginMask" for this
         * constant instead of "/user/login".
         */
        LOGIN("/user/login", "请求登录"),
        PROTOCOL_LIST("/agreement/getUserAgreementListAndSignTime","获取协议列表"),
        PROTOCOL_UNSIGNED("/agreement/getuserunsignedagreement","获取未签署协议列表"),
        PROTOCOL_SIGN("/agreement/signagreement","用户签署协议"),
        PROTOCOL_CONTENT("/agreement/getagreementinfo","获取用户协议信息"),
        MSG_LIST("/message/getmessagelist","站内信列表"),
        MSG_CONTENT("/message/getmsgcontent","站内信查询"),
        MSG_PREPARE("/message/prereadmassmsg", "站内信预处理 /*登录后*/"),
        /**
         * The description duplicates MSG_LIST's, so getName cannot be used to tell constants
         * apart.
         */
        MSG_NEW_COUNT("/message/getmessagelistCnt","站内信列表"),
        LOGOUT("/user/logoff", "退出登录"),
        GET_VERIFY_IMG("/user/getsecuritycodePic", "获取登陆验证图片"),
        CHECK_VERIFY("/user/verifysecuritycode", "验证码校验"),
        USER_INFO("/user/getuserinfo","获取用户信息"),
        /**
         * This path is on the masked list in getOperationType, giving "/user/changepasswordMask"
         * while encryption is enabled.
         */
        CHANGE_PWD("/user/changepassword","用户修改密码"),
        DOUBLE_LIMIT("/quota/increasequota","用户配额加倍申请"),
        SHOW_PRODUCTS("/public/get_show_products","获取展示的产品"),
        IS_TRADE_TIME("/public/is_trade_time","查询当前是否为交易时间"),
        QQTD_DISPLAY("/public/other_display","确权通道"),
        USER_QUOTA("/public/get_user_quota","用户所有额度查询"),
        RISK_LIMIT("/quota/quotaGet","查询授信接口"),
        PROFITS("/user/profits","获取用户累计盈利收益"),
        DULPLOGIN_CHECK("/user/login_repeat","重复登陆查询"),
        /**
         * This path is on the masked list, so with encryption enabled callers receive
         * "/user/checkpasswordMask".
         */
        PWD_CHECK("/user/checkpassword","密码校验"),
        /**
         * Enum constructor arguments are evaluated during class initialization, so this resource
         * string is read once, on first use of RequestInfo, and then stays fixed unless
         * setOperationType replaces it. "prod/bind" is appended as is, with no separator added
         * here.
         */
        BIND_PROD(ResourceUtils.getString(R.string.service_bind)  + "prod/bind", "绑定操盘宝"),
        /**
         * The empty-string prefix forces string concatenation, so the constant holds exactly the
         * resolved resource text with nothing appended.
         */
        FUTURES_SIMULATION("" + ResourceUtils.getString(R.string.service_h5), "期指模拟盘"),
        ABOUT_HELP(ResourceUtils.getString(R.string.service_h5)  + "futures/getHelpList", "帮助与反馈"),
        CHECK_BUY_QUALIFICATION("/public/check_buy_qualification", "点买资格校验"),
        PROD_QUERY("/user/prodQuery", "查询操盘宝 余额"),
        MOBILE_CHECK("/user/mobileCodeCheck", "手机验证码校验"),
        /**
         * This path is masked while encryption is enabled. The similar "/user/mobileCodeRegCheck"
         * below is not on the list and is returned unchanged.
         */
        MOBILE_REGISTER("/user/mobileRegister", "手机注册"),
        MOBILE_REGISTER_CHECK("/user/mobileCodeRegCheck", "手机验证码校验(老用户注册)"),
        /**
         * SET_PWD_NICK further down carries the same path string. Masking compares strings, not
         * constants, so both get "/user/mobileRegisterPawNicMask" while encryption is enabled.
         */
        OLD_SET_PWD_NICK("/user/mobileRegisterPawNic", "手机(老用户注册)-设置安全密码和昵称"),
        /**
         * This path is on the masked list and becomes "/user/mobileRegisterPawMask" while
         * encryption is enabled.
         */
        OLD_SET_PWD("/user/mobileRegisterPaw", "手机(老用户注册)-设置安全密码"),
        FORGET_MOBILE_CODE_GET("/user/sendUidMobileCode", "找回密码用户手机验证码发送"),
        FORGET_MOBILE_CHECK("/user/uidMobileCodeCheck", "找回密码用户手机验证码校验"),
        /**
         * This path is on the masked list and becomes "/user/resetPasswordMask" while encryption
         * is enabled.
         */
        FORGET_RESET_PWD("/user/resetPassword", "找回密码用户重置密码"),
        SET_NICKNAME("/user/setnickname", "设置昵称"),
        CHECK_LOGO("/user/checklogin", "判断是否为登陆状态"),
        S_TPO_DB_UPDATE("/stock_list","数据库更新"),
        S_BROKER_DB_UPDATE("/broker_list","更新券商信息"),
        /**
         * STF_HQ uses the identical "/v1/tpo/price" path, so the two constants yield the same
         * string from getOperationType and differ only by identity and description.
         */
        S_HQ("/v1/tpo/price","股票行情"),
        S_BUY_ORDER("/stock/buy_order","确认点买"),
        S_CANCEL_ORDER("/stock/cancel_buy_order","取消点买单"),
        S_HOT_STOCK("/Newestinfo/getHotStock","热门股"),
        //股票点买：轮询接口
        S_BUY_STATUS("/stock/buy_status","点买进度"),
        //方案查询
        S_STOCK_SCHEME_V2("/stock/schemes_v2", "方案查询"),
        //查询可选点买-V2
        S_STOCK_SCHEME_V2_DETAIL("/stock/schemes_v2_detail", "股票可选方案查询"),
        S_PER_ORDER("/stock/pre_buy_order","获取点买单"),
        S_AVAIL_STOCK("/stock/avail_stocks","可买股数查询"),
        //股票点卖：轮询接口
        S_SELL_STATUS("/stock/sell_status","点卖进度"),
        S_DEFER_STATUS("/stock/defer_status","递延进度"),
        S_DEFER_INFO("/agreement/getdeferInfo", "获取递延规则"),
        /**
         * Built from the H5 base resource at class initialization, with "/stock/disallowList"
         * appended.
         */
        S_DISALLOW_LIST(ResourceUtils.getString(R.string.service_h5) + "/stock/disallowList", "今日禁买与禁止递延个股"),
        /**
         * STF_SFUNDB_STATUS shares this "/v1/tpo/status" path.
         */
        S_STOCK_STATUS("/v1/tpo/status","股票停牌"),
        //股票交易查询超时交易单明细
        S_TIMEOUT_ORDER("/stock/timeout_orders","查询超时单"),
        //股票交易查询交易策略失败交易单明细
        S_FAIL_ORDER("/stock/fail_orders","查询失败单"),
        //股票交易查询点买未回报交易单明细
        S_BUY_UNREPORT("/stock/no_report_buys","查询点买未回报单"),
        //股票交易查询点买待回报交易单明细
        S_BUY_UNRESPONSE("/stock/no_response_buys","查询点买待回报单"),
        //点买触发价更新
        S_BUY_TIGGER_CHANGE("/stock/change_buy_price","点买触发价更新"),
        //点卖触发价更新
        S_SELL_TIGGER_CHANGE("/stock/change_sell_price","点卖触发价更新"),
        //股票交易查询待处理交易单列表
        S_TODO_ORDERS("/stock/todo_orders","待处理交易列表"),
        //股票交易查询待处理交易单明细
        S_TODO_ORDER_STATE("/stock/profit","查询待处理产品状态"),
        //股票点卖：确认点卖
        S_SELL_ORDER("/stock/sell_order","确认点卖"),
        //股票点卖：申请递延
        S_DEFER_ORDER("/stock/defer_order","申请递延"),
        //股票点卖：递延校验
        S_DEFER_VERIFY("/stock/pre_defer_order","递延校验"),
        //修正单列表
        S_DISSENT_CORRECTIONS("/public/amendments","修正单列表"),
        //股票点卖未回报
        S_SELL_UNREPORT("/stock/no_report_sells","点卖未回报"),
        //点卖：查询用户异议
        S_DISSENT_ORDERS("/public/user_dissent_orders","用户异议列表"),
        //查询产品异议确认单
        S_DISSENT_PRUDOCT_ORDERS("/public/dissent_orders","产品异议列表"),
        S_DISSENT_CORRECTION_PAY("/public/amendments_pay","支付结算修正单"),
        //点卖：创建异议申报
        S_DISSENT_COMMIT("/public/dissent_order","创建异议申报"),

        /**
         * STF_FORBID is the /stf counterpart of this check.
         */
        S_FORBID("/stock/check_disallow_stock","股票是否禁买股"),
        //----查询已结算的产品列表
        S_SETTLEMENT_ORDERS("/stock/settlements","查询已结算产品列表"),
        //----查询交易单明细
        S_ORDER_DETAIL("/stock/details/","查询交易单明细"),
        //----历史股
        S_HISTORY_STOCK("/newestinfo/gethistorybuylist", "历史股"),
        /**
         * This and the next two constants query the same sell-info operation under the /stock, /ag
         * and /au prefixes respectively.
         */
        S_GET_SELL_INFO("/stock/get_sell_info", "股票查询用户点卖操作信息（即时点卖）"),
        AG_GET_SELL_INFO("/ag/get_sell_info", "白银查询用户点卖操作信息（即时点卖）"),
        AU_GET_SELL_INFO("/au/get_sell_info", "黄金查询用户点卖操作信息（即时点卖）"),
        STF_SFUNDB_SCHEME("/stf/schemas","方案查询"),
        STF_PER_ORDER("/stf/pre_buy_order","获取点买单"),
        STF_CANCEL_ORDER("/stf/cancel_buy_order","取消点买单"),
        STF_BUY_ORDER("/stf/buy_order","确认点买"),
        STF_BUY_STATUS("/stf/buy_status","点买进度"),
        STF_BUY_TIGGER_CHANGE("/stf/change_buy_price","点买触发价更新"),
        STF_SELL_ORDER("/stf/sell_order","确认点卖"),
        STF_SELL_TIGGER_CHANGE("/stf/change_sell_price","点卖触发价更新"),
        STF_SELL_STATUS("/stf/sell_status","点卖进度"),
        STF_DEFER_VERIFY("/stf/pre_defer_order","递延校验"),
        STF_DEFER_ORDER("/stf/defer_order","申请递延"),
        STF_DEFER_STATUS("/stf/defer_status","递延进度"),
        STF_FORBID("/stf/check_disallow_stock","股票是否禁买股"),
        STF_ALLOW_FORBID("/stf/check_allow_stock","股票是否点买股"),
        //查询可买股数
        STF_AVAIL_STOCK("/stf/avail_stocks","可买股数查询"),
        //查询点买未回报
        STF_BUY_UNREPORT("/stf/no_report_buys","查询点买未回报单"),
        //查询点买待回报交易单明细
        STF_BUY_UNRESPONSE("/stf/no_response_buys","查询点买待回报单"),
        //点卖：查询待处理交易列表
        STF_TODO_ORDERS("/stf/todo_orders","待处理交易列表"),
        //股票查询待处理交易单明细
        STF_TODO_ORDER_STATE("/stf/profit","查询待处理产品状态"),
        //股票查询交易策略失败交易单明细
        STF_FAIL_ORDER("/stf/fail_orders","查询失败单"),
        //股票查询已结算产品列表
        STF_SETTLEMENT_ORDERS("/stf/settlements","查询已结算产品列表"),
        //股票查询交易单明细
        STF_ORDER_DETAIL("/stf/details/","查询交易单明细"),
        //股票查询分级基金检索用列表
        STF_FUND_LIST("/stf/fund_list","查询分级基金检索用列表"),
        //股票查询超时交易单明细
        STF_TIMEOUT_ORDER("/stf/timeout_orders","查询超时单"),
        /**
         * Reuses the stock status path from S_STOCK_STATUS rather than an /stf path.
         */
        STF_SFUNDB_STATUS("/v1/tpo/status","股票停牌"),
        /**
         * Same path string as S_HQ.
         */
        STF_HQ("/v1/tpo/price","股票行情"),
        //查询点卖未回报
        STF_SELL_UNREPORT("/stf/no_report_sells","点卖未回报"),
        //点买品种调整记录
        STF_DISALLOW_LIST(ResourceUtils.getString(R.string.service_h5) + "/stf/allowList", "点买品种调整记录"),
        //期指盘口行情
        GET_HANDICAP("gethq", "期指盘口"),
        //获取期指分时
        GET_MINUTE("getmins", "期指分时"),
        /**
         * Like GET_HANDICAP and GET_MINUTE above, this path and the next have no leading slash.
         */
        GET_K("get_kline", "期指K线"),
        GET_HQ("gethqs","行情"),

        /**
         * The /v1/if prefix parallels the /v1/tpo quote paths used by the stock constants.
         */
        F_HQ("/v1/if/price","股票行情"),
        F_POOL_FUTURE("/v1/if/poolstock","获取当前期指产品"),
        //方案查询-V2
        F_FUTURE_SCHEME_V2("/spif/schemes_v2", "期指方案查询"),
        //查询可选点买-V2
        F_FUTURE_SCHEME_V2_DETAIL("/spif/schemes_v2_detail", "期指可选方案查询"),
        F_PER_ORDER("/spif/pre_buy_order","获取点买单"),
        F_CANCEL_ORDER("/spif/cancel_buy_order","取消点买单"),
        F_BUY_ORDER("/spif/buy_order","确认点买"),
        //点买：轮询接口
        F_BUY_STATUS("/spif/buy_status","点买进度"),
        F_BUY_TIGGER_CHANGE("/spif/change_buy_price","点买触发价更新"),
        //点卖：确认点卖
        F_SELL_ORDER("/spif/sell_order","确认点卖"),
        F_SELL_TIGGER_CHANGE("/spif/change_sell_price","点卖触发价更新"),
        F_SELL_STATUS("/spif/sell_status","点卖进度"),

        //查询点买未回报
        F_BUY_UNREPORT("/spif/no_report_buys","查询点买未回报单"),
        //查询点买待回报交易单明细
        F_BUY_UNRESPONSE("/spif/no_response_buys","查询点买待回报单"),
        F_SELL_UNREPORT("/spif/no_report_sells","点卖未回报"),
        F_TODO_ORDERS("/spif/todo_orders","期指待处理交易列表"),
        F_TODO_ORDER_STATE("/spif/profit","查询待处理产品状态"),
        //期指查询超时交易单明细
        F_TIMEOUT_ORDER("/spif/timeout_orders","查询超时单"),
        //期指查询交易策略失败交易单明细
        F_FAIL_ORDER("/spif/fail_orders","查询失败单"),
        //期指查询已结算产品列表
        F_SETTLEMENT_ORDERS("/spif/settlements","查询已结算产品列表"),
        //期指查询交易单明细
        F_ORDER_DETAIL("/spif/details","查询交易单明细"),
        //----期指创建异议申报
        F_DISSENT_COMMIT("/spif/dissent_order","创建异议申报"),
        //用户异议列表
        F_DISSENT_ORDERS("/spif/user_dissent_orders","用户异议列表"),
        /**
         * The P_ constants sit under /public and /agreement rather than under a product prefix.
         */
        P_GET_POOL("/public/get_pool_code","得到当前正在贩卖的产品"),
        P_TRIGGER_RANGE("/public/trigger_price_range","触发价范围比例"),
        P_ARTICLE_LIST("/agreement/articlelist","获取协议合约列表"),
        P_ARTICLE_CONTENT("/agreement/articlecontent","获取协议合约内容"),

        /**
         * The path ends with "/", so text appended directly after it forms the next path segment.
         */
        UPDATE_PATH_GET("/update/patchGet/", "补丁管理更新接口"),
        ADD_STOCK_UPDATE("/addstockupdate/addstockupdate", "股票列表增量更新"),
        //发送手机验证码
        GET_MOBILE_CODE("/user/sendMobileCode", "发送手机验证码"),
        //设置密码昵称
        SET_PWD_NICK("/user/mobileRegisterPawNic", "设置密码昵称"),
        //白银方案查询
        A_AG_SCHEME_V2("/ag/schemes_v2", "方案查询"),
        //查询可选点买-V2
        A_AG_SCHEME_V2_DETAIL("/ag/schemes_v2_detail", "可选方案查询"),

        A_PER_ORDER("/ag/pre_buy_order","获取点买单"),
        A_CANCEL_ORDER("/ag/cancel_buy_order","取消点买单"),
        A_BUY_ORDER("/ag/buy_order","确认点买"),
        //点买：轮询接口
        A_BUY_STATUS("/ag/buy_status","点买进度"),
        A_BUY_TIGGER_CHANGE("/ag/change_buy_price","点买触发价更新"),
        //点卖：确认点卖
        A_SELL_ORDER("/ag/sell_order","确认点卖"),
        A_SELL_TIGGER_CHANGE("/ag/change_sell_price","点卖触发价更新"),
        A_SELL_STATUS("/ag/sell_status","点卖进度"),

        //查询点买未回报
        A_BUY_UNREPORT("/ag/no_report_buys","查询点买未回报单"),
        A_SELL_UNREPORT("/ag/no_report_sells","点卖未回报"),
        A_TODO_ORDERS("/ag/todo_orders","待处理交易列表"),
        A_TODO_ORDER_STATE("/ag/profit","查询待处理产品状态"),
        //白银方案查询-超时单
        A_TIMEOUT_ORDER("/ag/timeout_orders","查询超时单"),
        //白银方案查询-失败单
        A_FAIL_ORDER("/ag/fail_orders","查询失败单"),
        //白银方案-已结算产品列表
        A_SETTLEMENT_ORDERS("/ag/settlements","查询已结算产品列表"),
        //白银方案-交易单明细
        A_ORDER_DETAIL("/ag/details","查询交易单明细"),

        A_BUY_UNRESPONSE("/ag/no_response_buys","查询点买待回报单"),
        /**
         * The gold (/au) group starts here. Its scheme lookup uses "/au/schemas", not the
         * schemes_v2 pair used by /ag.
         */
        AU_SCHEME("/au/schemas", "期指方案查询"),
        AU_PER_ORDER("/au/pre_buy_order","获取点买单"),
        AU_CANCEL_ORDER("/au/cancel_buy_order","取消点买单"),
        AU_BUY_ORDER("/au/buy_order","确认点买"),
        //点买：轮询接口
        AU_BUY_STATUS("/au/buy_status","点买进度"),
        AU_BUY_TIGGER_CHANGE("/au/change_buy_price","点买触发价更新"),
        //点卖：确认点卖
        AU_SELL_ORDER("/au/sell_order","确认点卖"),
        AU_SELL_TIGGER_CHANGE("/au/change_sell_price","点卖触发价更新"),
        AU_SELL_STATUS("/au/sell_status","点卖进度"),

        //查询点买未回报
        AU_BUY_UNREPORT("/au/no_report_buys","查询点买未回报单"),
        AU_SELL_UNREPORT("/au/no_report_sells","点卖未回报"),
        AU_TODO_ORDERS("/au/todo_orders","期指待处理交易列表"),
        AU_TODO_ORDER_STATE("/au/profit","查询待处理产品状态"),
        //黄金查询超时单
        AU_TIMEOUT_ORDER("/au/timeout_orders","查询超时单"),
        //黄金查询失败单
        AU_FAIL_ORDER("/au/fail_orders","查询失败单"),
        //黄金方案-已结算产品列表
        AU_SETTLEMENT_ORDERS("/au/settlements","查询已结算产品列表"),
        //黄金方案-交易单明细
        AU_ORDER_DETAIL("/au/details","查询交易单明细"),
        AU_BUY_UNRESPONSE("/au/no_response_buys","查询点买待回报单"),

        /**
         * The three URL constants that follow end with "?session_id=", leaving the session value
         * to be concatenated directly after the returned path.
         */
        PUBLIC_HOLD_TIME("/public/hold_time","持仓时间"),
        //充值URL
        DEPOSIT_URL("/user/deposit?session_id=", "充值"),
        //提现URL
        WITHDRAW_URL("/user/withdraw?session_id=", "提现"),
        //交易流水URL
        ACCOUNTFLOW_URL("/user/accountflow?session_id=", "交易流水"),
        //操盘宝充值、提现、交易流水URL
        PROD_URL("cpb/gotoCpb", "操盘宝充值、提现、交易流水"),
        //积分账号余额
        MYACCOUNT_MOUNT_URL("/Myaccount/getmyaccountamount", "积分账号余额"),
        //积分账号流水
        MYACCOUNT_FLOW_URL("/Myaccount/getmyaccountflow", "积分账号流水"),
        //图片验证
        MOBILE_SEND_CODE_FOR_AUTH("/mobile/sendmobilecodeforauth", "图片验证"),
        //短信验证码验证
        MOBILE_CHECK_CODE("/mobile/checkmobilecode", "短信验证码验证"),
        //新手机短信验证码
        MOBILE_SEND_CODE("/mobile/sendmobilecode", "新手机短信验证码"),
        //绑定新手机
        MOBILE_DO_SEND_CODE("/mobile/dosendmobilecode", "绑定新手机"),
        //上次登陆
        LAST_LOGIN_URL("/user/getLastLoginInfo", "上次登陆"),
        //设置推送Id
        USER_DEVICE("/device/setuserdevice", "设置推送ID"),
        //H5消息详情
        H5_MESSAGE_DETAIL("agreement/showinformation/", "H5消息详情"),
        //H5协议详情
        H5_AGREEMENT_DETAIL("agreement/showagreementinfo/", "H5协议详情"),
        //我的客服
        CUSTOM_SERVICE(ResourceUtils.getString(R.string.service_h5) + "callcenter/callService","我的客服"),
        //意见反馈
        CUSTOM_FEEDBACK(ResourceUtils.getString(R.string.custom_feedback_url),"意见反馈"),
        //联合注册
        SIGNUP(ResourceUtils.getString(R.string.singup_url),"联合注册"),
        //确权通道
        QQTD_URL(ResourceUtils.getString(R.string.qqtd_url),"确权通道"),

        //合约落地
        ARTICLE_SAVE("/agreement/articleSave","合约落地");



    /**
     * 请求路径
     */
    private String operationType;

    /**
     * Human-readable description returned by getName. It is mutable through setName.
     */
    private String name;

    /**
     * Enum constructors are implicitly private, so these pairs are the only instances that exist.
     * Neither argument is checked for null.
     */
    RequestInfo(String operationType, String name) {
        this.operationType = operationType;
        this.name = name;
    }

    /**
     * Returns the description as stored. It is never masked or altered.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the stored path, or the path with "Mask" appended when encryption is enabled and the
     * path exactly matches one of seven listed strings. For example, with encryptEnabled true,
     * MOBILE_REGISTER yields "/user/mobileRegisterMask", while MOBILE_CHECK yields
     * "/user/mobileCodeCheck" unchanged.
     */
    public String getOperationType() {
        if (AppConstants.encryptEnabled) {
            // The list is rebuilt on every call while encryption is enabled. The flag is read per
            // call, so toggling it changes results immediately without touching any constant.
            ArrayList<String> list = new ArrayList<String>();

            list.add("/user/mobileRegister"); //手机注册
            list.add("/user/mobileRegisterPawNic"); //手机(老用户注册)-设置安全密码和昵称
            list.add("/user/mobileRegisterPaw"); //手机(老用户注册)-设置安全密码

            list.add("/user/login");
            list.add("/user/changepassword");
            list.add("/user/resetPassword");
            list.add("/user/checkpassword");

            // The comparison is exact and case-sensitive and runs against the current field value.
            // A path changed through setOperationType to one of these strings becomes masked, and
            // a listed path altered in any way stops being masked.
            for (String s : list) {
                if (s.equals(this.operationType)) {
                    // The suffix is appended to the full stored path. A constant whose path
                    // carried a query string would get "Mask" after the query.
                    return this.operationType + "Mask";
                }
            }

        }
        // Reached when encryption is disabled or no listed path matched. The field is returned
        // unchanged, including a null set through setOperationType.
        return this.operationType;
    }

    /**
     * Each constant is a process-wide singleton, so a new description affects every later getName
     * call on it everywhere.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Replaces the path for every user of this constant. The next getOperationType call also
     * re-evaluates masking against the new value.
     */
    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }
}
