package com.welranex.http;

/**
 * Only static final String constants and one static method, so nothing here keeps state. Constants
 * initialised from literals are inlined by the Java compiler into every class that reads them, so
 * changing a value needs those classes rebuilt too.
 */
public class HttpUrlUtil {
    /**
     * Holds the same text as URL_PRES; unlike URL_PRE, it stops at the host root without the zpay/
     * segment.
     */
    public static final String URL_Message = "http://m.service.example/";
    public static final String URL_PRES = "http://m.service.example/";
    public static final String URL_PRE = "http://m.service.example/zpay/";
    /**
     * URL_WORK and ALIPAY hold the same text as URL_PRE, but getInterUrl reads only URL_PRE, so
     * editing one of these does not move requests built by getInterUrl.
     */
    public static final String URL_WORK = "http://m.service.example/zpay/";
    /**
     * SPECIAL and download point at a different host from the zpay base, so a relative path joined
     * to them reaches that host instead.
     */
    public static final String SPECIAL = "http://pay.service.example/";
    public static final String ALIPAY = "http://m.service.example/zpay/";
    public static final String ALIPAY_CALLBACK_URL = "notify/free/aliNotify.htm"; // 支付宝回调
    public static final String QUERYBYUCODE = "alipayUserAgreement/free/queryByUCode.htm"; // 查询applid
    public static final String CREDIT_LIST = "unionpay/free/queryBindCard.htm"; // 查询绑定的银行卡
    public static final String BIND_CREDIT = "unionpay/free/realAuthBackBindId.htm"; // 绑定银行卡
    public static final String UNBIND_CREDIT = "unionpay/free/removeBind.htm"; // 解绑定银行卡
    public static final String GETBANKINFOBYCARD = "unionpay/free/getBankInfoByCard.htm"; // 查询查询卡
    public static final String QUERYOPENBANK = "unionpay/free/queryOpenBank.htm"; // 查询开通银行服务
    public static final String INTERFACE_ID_PAY_BY_BANALCE = "mpay/free/userPay.htm";// 用户支付
    public static final String download = "http://pay.service.example/appcenter/";// 下载二维码
    /**
     * Already carries the account and page parameters and ends with conCode=, so the caller
     * appends only the code value; the result still needs the base prefix.
     */
    public static final String REFOUND = "m/free/n.htm?account=j&page=app_pay_detail&conCode=";//退款用户协议
    /**
     * Not an endpoint. It begins and ends with a slash, so a file name is appended straight after
     * it; passed to getInterUrl it would give a double slash after zpay.
     */
    public final static String IMG_PATH = "/app_img/"; // 存储图片的路径
    public static final String INTERFACE_ID_MY_SPREAD_INFO = "http://m.service.example/zpay/recommend/free/queryRecommend.htm"; //我的推广信息
    public static final String TRAVELSERVICE = "travelservice/free/travelserviceview.htm"; //办理驾驶证
    public static final String QUERYTICKET = "http://m.service.example/zpay/ticket/free/queryticket.htm";//查询车钥匙类型
    public static final String CONFIGTICKET = "http://m.service.example/zpay/ticket/free/configTicket.htm";//设置车钥匙类型
    public static final String INTERFACE_ID_PAYSTATE = "mpay/free/getPayState.htm"; // 获取支付状态
    public static final String INTERFACE_ID_LOGO = "http://m.service.example/zpay/images/logo.png";

    public static final String WINXINSIGN = "wxdk/free/getMobileSign.htm";//微信签约
    public static final String QUERYSIGN = "sign/free/querySignApp.htm"; // 查询支付宝签约

    public static final String ALIPAYSIGN = "sign/free/alipaySign.htm";//支付宝签约
    public static final String ALIPAYUNSIGN = "sign/free/alipayUnSign.htm";//支付宝解约
    public static final String queryContractApp = "wxdk/free/queryContractApp.htm";//查询微信签约
    public static final String DELETECONTRACTAPP = "wxdk/free/deleteContractApp.htm";//微信解约

    /**
     * Ends with a slash rather than a page name, so a further path segment is appended after it
     * before a request is made.
     */
    public static final String INTERFACE_ID_VERSION = "version/free/jxb/"; // 检测版本
    public static final String IDOWNLOAD = "http://m.service.example/zpay/version/free/download.htm";
    /**
     * Ends with id=, so the notice id is appended as the query value; appending it before or after
     * getInterUrl yields the same full address.
     */
    public static final String INTERFACE_ID_NOTICE = "notice/free/view.htm?id="; // 公告详情
    public static final String INTERFACE_ID_REGISTER = "mobile/free/reg.htm"; // 注册
    public static final String INTERFACE_ID_ISBINDED = "http://m.service.example/zpay/mobile/free/isBinded.htm"; // 是否绑定了车到少
    public static final String INTERFACE_ID_LOGIN = "mobile/free/login.htm"; // 登陆
    public static final String INTERFACE_ID_READMESSAGE = "mobile/free/readMessage.htm";// 已读信息
    public static final String INTERFACE_ID_READMESSAGERETURNRECORD = "mobile/free/readMessageReturnRecord.htm";// 已读信息回执
    public static final String INTERFACE_ID_UNREADMESSAGE = "mobile/free/getUnReadMessageCount.htm";// 未读信息数量
    public static final String INTERFACE_ID_BINDREGID = "mobile/free/bindRegistrationId.htm";// 绑定推送注册ID
    public static final String INTERFACE_ID_UPDATEUSER = "http://m.service.example/zpay/userIdea/free/updateuserIdea.htm";// 修改预约用户
    public static final String INTERFACE_ID_ADDUSER = "http://m.service.example/zpay/userIdea/free/adduserIdae.htm";// 添加预约用户
    public static final String INTERFACE_ID_QUERYUSERIDEA = "http://m.service.example/zpay/userIdea/free/queryuserIdea.htm";// 查询预约用户
    public static final String INTERFACE_ID_SENDUSER = "http://m.service.example/zpay/mobile/free/listSendRecordsBySendUser.htm";// 查询预约用户详情

    public static final String INTERFACE_ID_BINDSTATE = "http://m.service.example/zpay/mobile/free/bindState.htm"; // 是否绑定了车到少

    public static final String INTERFACE_ID_MESSAGELOGIN = "mobile/free/loginByVerCode.htm"; // 短信登陆
    public static final String INTERFACE_ID_CHECKPAY = "mobile/free/checkPayPassword.htm"; // 验证支付密码
    public static final String INTERFACE_ID_CHANGEPASSWORD = "mobile/free/changePassword.htm";// 修改密码
    public static final String INTERFACE_ID_USERMESSAGE = "mobile/free/userMessages.htm";// 个人消息
    public static final String INTERFACE_ID_SYSTEMMESSAGE = "mobile/free/systemMessages.htm";// 系统消息
    public static final String INTERFACE_ID_DELETESYSTEMMSG = "mobile/free/deleteSystemMsg.htm";// 删除个人消息
    /**
     * GET_VALID_CODE and INTERFACE_SEND_CODE hold the same path, so both names reach the same
     * endpoint.
     */
    public static final String GET_VALID_CODE = "mobile/free/sendSms.htm";
    public static final String INTERFACE_ID_DELETENOTICE = "mobile/free/deleteNotice.htm";//删除系统消息
    public static final String INTERFACE_SEND_CODE = "mobile/free/sendSms.htm"; // 发送验证码
    public static final String INTERFACE_ID_CHANGEHEAD = "mobile/free/changeHead.htm"; // 添加修改头像
    public static final String INTERFACE_ID_ADDHIGHWAY = "http://m.service.example/zpay/mobile/free/addHighwayCondition.htm"; // 添加高速路况上报
    public static final String INTERFACE_ID_URHENCYCALL = "http://m.service.example/zpay/mobile/free/queryTel.htm"; // 查询救援热线
    public static final String INTERFACE_ID_PRODUCTLIST = "http://m.service.example/zpay/mobile/free/productList.htm"; // 产品列表
    public static final String INTERFACE_ID_REPLACESCORE = "http://m.service.example/zpay/mobile/free/replaceScore.htm";
    public static final String ISUSERINFO = "mobile/free/isUserInfo.htm";
    public static final String SETFINGERPRINT = "mobile/free/setFingerPrint.htm"; // 设置指纹

    public static final String INTERFACE_ID_FINDPASSWORD = "mobile/free/findPassword.htm"; // 找回密码
    // 获取支付类型列表
    public final static String INTERFACE_ID_PAYLIST = "mpay/free/payList.htm";
    public static final String INTERFACE_ID_PREPAYID = "notify/free/getPrepayid.htm"; // 获取交易号
    public static final String INTERFACE_ID_SETDEFAULTPAY = "mpay/free/changeDefaultPayType.htm"; // 设置默认支付方式 自主 银联
    public static final String INTERFACE_ID_GETDEFAULTPAY = "mpay/free/getDefaultPayType.htm"; // 获得默认支付方式
    public static final String INTERFACE_ID_PAYPASSWORD = "mobile/free/changePayPassword.htm"; // 设置或者更新支付密码
    public static final String INTERFACE_ID_PATH_RECORD = "mpay/free/payMsg.htm";// 支付消息
    public static final String INTERFACE_ID_BUNDCARINFO = "http://m.service.example/zpay/mobile/free/bindCarInfo.htm"; // 车牌信息
    public static final String INTERFACE_ID_CONSUME = "share/free/consume.htm"; // 免费券分享
    /**
     * Same path as INTERFACE_ID_CONSUME plus a trailing '?', so a query string follows directly,
     * e.g. appending a=1 gives share/free/consume.htm?a=1.
     */
    public static final String INTERFACE_ID_SHAREQQ = "share/free/consume.htm?"; // QQ分享
    public static final String INTERFACE_ID_HELP = "info/free/help.htm"; // 问题帮助
    public static final String AGREEMENT = "info/free/agreement.htm"; // 用户协议
    public static final String LICENCE = "info/free/payAuth.htm"; // 支付授权
    public static final String URL_ABOUTVERSION = "info/free/linkus.htm"; // 联系我们
    public static final String TESTUSERSTATE = "testUserAuth/free/testUserState.htm";// 是否试用用户
    public static final String AUTHVIEW = "testUserAuth/free/authView.htm";// 试用用户协议
    /**
     * Ends with code=, so the caller appends the code value after it.
     */
    public static final String CERTIFYRESULT = "certifyRealName/free/certifyResult.htm?code=";// 试用用户认证接口
    public static final String QUERYCETIFY = "certifyRealName/free/queryCetify.htm";// 试用用户手机认证查询接口
    public static final String CERTIFY = "certifyRealName/free/certify.htm";// 试用用户手机认证保存接口
    public static final String APPLYTEST = "mobile/free/applyTest.htm";// 试用用户保存
    public static final String INTERFACE_ID_SYSSG = "info/free/sysmsg.htm"; // 系统消息
    public static final String INTERFACE_ID_RECHARGE = "mpay/free/recharge.htm"; // 第一次充值
    public static final String INTERFACE_ID_RECHARGELIST = "mpay/free/getRechargeList.htm"; // 充值列表
    public static final String INTERFACE_ID_BALANCE = "mpay/free/getBalance.htm"; // 获取账户余额
    public static final String INTERFACE_ID_ACCOUNT = "mpay/free/getAccount.htm"; // 获取账户
    public static final String INTERFACE_ID_BIND_CAR = "http://m.service.example/zpay/mobile/free/bindPlate.htm"; // 绑定车牌
    public static final String INTERFACE_ID_BIND_CAR_LIST = "http://m.service.example/zpay/mobile/free/bindCars.htm"; // 车列表
    public static final String INTERFACE_ID_TEMP_UNBIND = "http://m.service.example/zpay/mobile/free/unBindPlate.htm"; // 解绑绑定车牌
    public static final String INTERFACE_ID_SETMESSAGE = "mobile/free/setMessageState.htm"; // 设置消息状态
    public static final String INTERFACE_ID_UPDATEFUNSTATE = "mobile/free/updateFunState.htm"; // 更新功能状态
    public static final String INTERFACE_ID_AllCONDITIONS = "http://m.service.example/zpay/fc/free/allConditions.htm"; //所有高速路况
    public static final String INTERFACE_ID_ISNSNET = "http://m.service.example/zpay/fc/free/isNSNet.htm"; // 是否在服务区
    public static final String INTERFACE_ID_CALCMONEY = "http://m.service.example/zpay/fc/free/calcMoney.htm"; // 计算费用
    public static final String USECAR = "tempCar/free/UseCar.htm"; // 使用车
    public static final String INTERFACE_ID_UPDATECAR = "http://m.service.example/zpay/tempCar/free/updateCar.htm"; // 更新车辆
    public static final String ISSUBSCRIBECAR = "useinfo/free/isSubscribeCar.htm";// 是否预约收费
    public static final String CURRENTOPENUSEINFO = "useinfo/free/currentOpenUseInfo.htm";// 当前开通预约收费
    public static final String QUERYCLOUDCARS = "http://m.service.example/zpay/tempCar/free/queryCloudCars.htm";// 当前开通预约收费和绑定的车列表
    public static final String UPDATECLOUDSTATE = "http://m.service.example/zpay/tempCar/free/updateCloudState.htm";// 更新云停车状态 0开启 1关闭
    public static final String INTERFACE_ID_REMOVEUSERCAR = "http://m.service.example/zpay/tempCar/free/removeUseCar.htm"; // 删除使用车
    public static final String QUERYRECHARGE = "svm/tr/free/queryRecharge.htm"; // 查詢充值结果
    public static final String QUERYTRADENO = "svm/tr/free/queryTradeNo.htm"; // 查詢充值是否成功
    public static final String QUERYRECHARGEBYTRADENO = "svm/tr/free/queryRechargeByTradeNo.htm"; // 查詢充值是否成功
    public static final String QUERYRECHARGELIST = "svm/tr/free/queryRechargeList.htm"; // 车到少 同步
    public static final String INTERFACE_ID_TEMP_CAR_LIST = "http://m.service.example/zpay/tempCar/free/list.htm";//临停车列表
    public static final String INTERFACE_ID_TEMP_CAR_ADD = "http://m.service.example/zpay/tempCar/free/tempCar.htm";//临停车提交
    public static final String CANCLEUSE = "http://m.service.example/zpay/tempCar/free/cancleUse.htm";//使用车界面关闭支付业务
    public static final String CHECKMSG = "tempCar/free/checkMsg.htm"; //检验手机号是否有被使用

    public static final String INTERFACE_ID_ADDINFO = "http://m.service.example/zpay/useinfo/free/addInfo.htm";
    public static final String INTERFACE_ID_QUERYINFO = "http://m.service.example/zpay/useinfo/free/queryInfo.htm";// 临时车查询

    public static final String CLOSEUSEINFO = "useinfo/free/closeUseInfo.htm"; // 是否可以关闭
    public static final String QUERYINFOREMOVAL = "useinfo/free/queryInfoRemoval.htm"; // 查询自动扣款
    public static final String CLOSEORDER = "mpay/free/closeOrder.htm"; // 主动关闭访问
    public static final String GENDYNPASSWD = "mpay/free/genDynPasswd.htm"; // 生成动态密码
    public static final String DYNPWDVERIFY = "mpay/free/dynpwdPay.htm"; // 动态密码支付
    /**
     * GETPAYCODE and PAYCODE hold the same path.
     */
    public static final String GETPAYCODE = "mpay/free/getPayCode.htm"; // 生成二维码
    public static final String PASSWORDVERIFY = "mpay/free/passwordVerify.htm"; // 密码验证码支付

    public static final String datakey = "YOUR_PAYCODE_KEY"; // 用于生存和扫描二维码 不能改
    /**
     * JsonHandler passes this, with mode 1, to DesUtil.doWork on each response body before JSON
     * parsing, in both its success and failure callbacks. A different value changes what reaches
     * the parser, and a parse failure then ends in the fixed failure text.
     */
    public static final String key = "YOUR_DES_KEY"; // 密匙 不能改
    public static final String PAYCODE = "mpay/free/getPayCode.htm"; // 生成码支付
    public static final String SCANSTATION = "card/free/scanStation.htm"; //手机快捷方式路线
    public static final String UPDATEISCONFIRM = "svm/tr/free/updateIsConfirm.htm";//修改订单状态
    public static final String TICKETPROCEDURE = "svm/tr/free/ticketProcedure.htm"; //再次获取订单信息
    /**
     * An app-scheme URI, not an HTTP path: it ends with sign_params= for the caller to append
     * signed parameters, and getInterUrl would turn it into a broken http address.
     */
    public static final String ALIPAYS_URI = "alipays://platformapi/startapp?appId=60000157&appClearTop=false&startMultApp=YES&sign_params=";
    public static final String titleView = "notice/free/titleView.htm"; // 公告列表 无图
    public static final String titleChildView = "notice/free/titleChildView.htm";// 有图

    public static final String INTERFACE_ID_BANNER_LIST = "mobile/free/notices.htm";
    public static final String INTERFACE_ID_STATIONS = "mobile/free/getOpenStations.htm";//开启高速路列表
    public static final String STATIONS = "mobile/free/stations.htm";//高速路列表
    public static final String HIGHWAY = "http://m.service.example/zpay/mobile/free/highwayConditions.htm";//高速路段
    /**
     * Absolute and ending with id=, so the caller appends the id directly and does not pass it
     * through getInterUrl.
     */
    public static final String GETAUTHCAR = "http://m.service.example/zpay/mobile/free/getAuthCar.htm?id=";//获得授权车牌
    public static final String BLUETOOTHENTER = "btp/free/blueToothEnter.htm";//蓝牙接口
    public static final String GPSADDENTER = "carNoAlgorithm/free/correctionAdd.htm";//高速路段提交
    public static final String RESET = "carNoAlgorithm/free/correctionDel.htm";//删除
    public static final String QUERYAUTHCODE = "version/free/queryAuthCode.htm";//干扰码
    //常量和url
    public static final String QUERYCITY = "svm/city/free/queryCity.htm";
    public static final String QUERYCOMMONCITY = "svm/city/free/queryCommonCity.htm";
    public static final String SETDEFAULTCITY = "svm/city/free/setDefaultCity.htm";
    public static final String QUERYCITYSERVICE = "svm/city/free/queryCityService.htm";

    //历史高速记录
    public static final String sharePageAccessRecordByUserCode = "http://m.service.example/zpay/yq/trafficRecord/queryPageTrafficByUcode.htm";
    //预约用户列表
    public static final String USER_LIST_APPOINTMENT_USER = "http://m.service.example/zpay/yq/trafficRecord/queryTraffic.htm";
    //添加位置信息
    public static final String ADD_TRACE_GPS = "http://m.service.example/zpay/yq/gps/addTraceGps.htm";
    //预约用户处理记录
    public static final String UPDATE_APPOINTMENT_STATE = "http://m.service.example/zpay/yq/trafficRecord/updateTrafficAcceptStatus.htm";

    //车到代付
    public static final String CHECKCURRENTCARSMS = "mobile/free/checkCurrentCarSms.htm"; // 获取当前车是否增加了车到代付
    public static final String SENDCURRENTCARSMS = "mobile/free/sendCurrentCarSms.htm"; // 车到代付开关;
    public static final String CHECKAPPLYTIMES = "invoice/free/checkApplyTimes.htm"; //查询单号申请次数
    /**
     * Absolute, unlike the invoice paths beside it, so it is used as is, while CHECKAPPLYTIMES,
     * PRINT, GETINVOICE and GETINVOICESIZE need the base prefix.
     */
    public static final String QUERYINVOICE = "http://m.service.example/zpay/invoice/free/queryInvoice.htm"; //查询发票
    public static final String PRINT = "invoice/free/saveInvoice.htm"; //保存发票
    public static final String GETINVOICE = "invoice/free/getInvoice.htm"; //获取发票
    public static final String GETINVOICESIZE = "invoice/free/getInvoiceSize.htm"; //获取发票数量

    //地址相关
    public static final String QUERYDEFAULT = "address/free/queryDefault.htm"; //默认地址
    public static final String QUERY = "address/free/query.htm"; //地址列表
    public static final String ADD = "address/free/add.htm"; //添加地址
    public static final String UPDATE = "address/free/edit.htm"; //编辑地址
    /**
     * Absolute, unlike the other address paths in this group, which all go through the base
     * prefix.
     */
    public static final String DELETE = "http://m.service.example/zpay/address/free/delete.htm"; //删除地址
    public static final String SETDEFAULT = "address/free/setDefault.htm"; //设置默认地址
    public static final String QUERYCAR = "svm/tr/free/queryCar.htm"; //查询车
    public static final String QUERYQUABYCAR = "svm/tp/free/queryQuaByCar.htm"; // 资格
    public static final String QUERYDEFAULTCAR = "svm/tp/free/queryDefaultCar.htm"; // 默认车

    /**
     * 拼接完整的接口地址
     */
    public static final String getInterUrl(String s) {
        return URL_PRE + s;
    }
}
