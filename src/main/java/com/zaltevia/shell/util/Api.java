/*
 * Holds the endpoint paths the app requests, as relative strings with no host and no leading
 * slash. They are grouped under api/user, api/common, api/shop, api/article, api/activity and
 * api/circle. Two upload paths sit outside api/, and Image is a query suffix rather than a path.
 */
package com.zaltevia.shell.util;

public class Api {

    /**
     * These fields are public static but not final: any class reads them directly, and assigning
     * to one changes the path that every later reader gets.
     */
    public static String URL_LOGIN = "api/user/login";
    public static String URL_GET_VERTIFICATIONCODE = "api/user/getVcode";//获取验证码
    public static String URL_SEND_VERTIFICATIONCODE = "api/user/sendVcode";//发送验证码并验证
    public static String URL_GET_USERINFOR = "api/user/findUserById";//获取用户信息
    public static String URL_UPDATE_USERINFO = "api/user/update";//更新用户信息
    public static String URL_UPDATE_ADDRESS = "api/user/saveOrUpdateAddress";//添加/修改地址信息
    public static String URL_BUSINESS_COOPERATION = "api/common/addBusinessCooperation";//商家合作
    public static String URL_FEEDBACK = "api/common/addFeedback";//意见反馈
    public static String URL_SHAP_LIST = "api/shop/list";//获取商户列表
    public static String URL_GET_INFOBYID = "api/shop/getInfoById";//获取商家信息
    public static String URL_FIND_COMMENTBYSHOPID = "api/shop/findShopGoodsCommentByShopId";//获取点评
    public static String URL_FIND_MESSAGE = "api/shop/findShopLeavingMessageByShopId";//留言
    /**
     * This field is named with RUL_, as RUL_ADDBROSER is, so a search over URL_ names misses both.
     */
    public static String RUL_ADD_MESSAGE = "api/shop/createShopLeavingMessageByShopId";//添加留言
    public static String URL_COLLECTIONSHOP = "api/shop/collectionShop";//收藏商家 取消收藏 商家收藏列表 用一个接口
    /**
     * Reservations are made under api/shop but listed under api/user in
     * URL_RESERVATION_SHOP_LISTBYID, and URL_DELETE_YUYUE removes one under api/shop again.
     */
    public static String URL_RESERVATION_SHOP = "api/shop/reservationShop";//商家预约功能   **
    public static String URL_GET_SHOPLISTBYKEY = "api/shop/getShopListByKey";//获取搜索页的 商品列表
    /**
     * This path differs from URL_GETSHOPLISTBYICID's by one letter (getShopListByICPID against
     * getShopListByICID), and the two take different kinds of ID.
     */
    public static String URL_GET_SHOPLISTBYICPID = "api/shop/getShopListByICPID";//根据商圈ID获取聚合条件商家列表
    /**
     * This is the shop order path. Activity orders use api/activity/createOrder in
     * URL_GET_ACTIVITY_CREATEORDER, and URL_FACE_ORDER has its own createFaceOrder path.
     */
    public static String URL_CREATEORDER ="api/shop/createOrder";//创建订单
    public static String URL_GETSHOPLISTBYICID ="api/shop/getShopListByICID";//根据社区ID获取聚合条件商家列表
    public static String URL_UPDATE_AVATAR ="api/user/updateAvatar";//修改头像
    /**
     * This path ends in findAll, as URL_FIND_ALL_CICEL's does; only the api/article prefix
     * separates them.
     */
    public static String URL_FINDALL ="api/article/findAll";//生活百科
    public static String URL_FINBYKEYANDDCID ="api/activity/findByKeyAndDCID";//获取搜索页的活动列表
    public static String URL_FINDBY_KEY ="api/activity/findByKey";//活动列表
    public static String URL_GET_DETAILBYID ="api/activity/getDetailByID";//获取活动信息详情
    public static String URL_COLLECTIONACTIVITY ="api/activity/collectionActivity";//用户收藏活动 取消收藏 收藏列表  用1个接口
    public static String URL_FINBSCORELOGBYUSERID ="api/user/findScoreLogByUserId";//获取积分记录
    public static String URL_GET_CONECTIONSHOP ="api/shop/getConnectionShop";//获取相关商家
    public static String URL_GET_CONNECTIONACTIIVTY ="api/activity/getConnectionActivity";//获取相关活动
    public static String URL_RESERVATION_SHOP_LISTBYID ="api/user/getReservationShopListByID";//用户已经预约的商家列表
    public static String URL_GET_ACTIVITY_CREATEORDER ="api/activity/createOrder";//创建活动订单
    public static String URL_GET_SHOPCOMMENT ="api/shop/comment";//评价
    /**
     * Neither upload path has the api/ prefix, so both resolve at the root of whatever base they
     * are joined to.
     */
    public static String URL_LOAD_IMG ="uploadPhone";//手机-单图
    public static String URL_LOAD_IMAGES ="uploadMulti";//手机--多图
    public static String URL_FINDORDER_IDANDSTATUS ="api/user/findOrderByUserIDAndStatus";//获取订单
    public static String URL_FINDHOT_KEYBORD ="api/shop/findHotKeyword";//搜索关键词
    public static String URL_BINDING ="api/user/binding";//绑定手机号
    public static String URL_LOGINTHIRD ="api/user/loginThird";//获取三方登陆信息
    public static String URL_DELETEORDER ="api/user/delOrder";//删除订单
    public static String URL_ORDER_PAY ="api/shop/pay";//付款
    public static String URL_GETSIGN ="api/user/getSignQuantity";//获取签到数量
    public static String URL_SIGN ="api/user/sign";//签到
    public static String RUL_ADDBROSER ="api/article/addBrowse";//添加浏览量接口
    public static String URL_ADDCOMMENT_HOT ="api/article/addComment";//生活百科给点评接口
    public static String URL_COLLECTION_HOT_ACTIVE ="api/article/collectionHotArticle";//用户收藏接口  取消收藏 收藏列表  用1个接口
    public static String URL_GET_COMMENT_LIST="api/article/getCommentList";//热门文章点评列表接口
    /**
     * This uses the same getOrderByTradeNo method as the next field but under api/shop, so pick by
     * whether the order belongs to a shop or an activity.
     */
    public static String URL_ORDERBY_TRADENO_SHOP ="api/shop/getOrderByTradeNo";//根据订单号查询商家订单详细信息(支付成功页面)
    public static String URL_ORDERBY_TRADENO ="api/activity/getOrderByTradeNo";//根据订单号查询活动订单详细信息(支付成功页面)
    public static String URL_CREATE_ACTIVE_COMMENT="api/activity/createActivityLeavingMessageByActivityId";//留言接口
    public static String URL_FIND_ACTIVE_COMMENT="api/activity/findActivityLeavingMessageByActivityId";//获取留言列表
    public static String URL_REFUSE_MONEY="api/user/refund";//退款
    public static String URL_COLLECTION_HOT="api/article/findCollectionHotArticleList";//获取收藏列表
    public static String URL_MY_COMMENT="api/user/myComment";//获取我的点评列表
    public static String URL_MY_SHOPLEAVIND_MESSAGE="api/user/myShopLeavingMessage";//获取商家留言列表
    public static String URL_MY_ACTIVITY_LEAVIND_MESSAGE="api/user/myActivityLeavingMessage";//获取活动留言列表
    public static String URL_SHARE_COIN="api/user/share";//分享拿金币
    public static String URL_DELETE_YUYUE ="api/shop/delReservation";//删除预约
    public static String URL_SEND_APPLYADMISSION ="api/user/applyAdmission";//提交入驻申请书
    public static String URL_GETCOUNT_COMMENT ="api/user/myCount";//获取我的数量统计
    public static String URL_CREATE_CORRECTION ="api/shop/createCorrection";//提交更正内容
    public static String URL_GOOD_SHOP ="api/shop/getGoodsById";//商品详情
    public static String URL_GET_MORESHOP ="api/shop/getMoreShop";//更多商品
    public static String URL_FACE_ORDER ="api/shop/createFaceOrder";//面对面支付
    /**
     * This is not an endpoint. It begins with ?, so it is appended to an address as a query
     * string.
     */
    public static String Image = "?x-oss-process=image/quality,Q_20/resize,w_400";//压缩图片格式列表
    /**
     * Shop likes go to api/shop/likesShop, while URL_GOOD sends circle article likes to
     * api/circle/likes.
     */
    public static String URL_GET_THUMB ="api/shop/likesShop";//商家点赞
    public static String URL_FIND_ALL_CICEL ="api/circle/findAll";//圈子列表
    public static String URL_GOOD ="api/circle/likes";//文章点赞
    public static String URL_ADD_CICLE ="api/circle/addCircle";//添加圈子文章
    public static String URL_CICLE_DETAILS ="api/circle/getCircleById";//圈子详情
    public static String URL_CICLE_REPLY ="api/circle/getReplyByCircleId";//获取圈子回复
    public static String URL_REPLAY ="api/circle/reply";//回复
    public static String URL_MYCIRLE ="api/user/myCircle";//我的的圈子
    public static String URL_MYCIRCLE_REPLY ="api/user/myCircleReply";//我的评论列表
    /**
     * The two reply-delete paths differ in the server method, delCircleReplyPost versus
     * delCircleUserReply. delCirclePost in URL_DELETE_CICLE_POST is a third, separate delete.
     */
    public static String URL_DELETE_REPLYPOST ="api/circle/delCircleReplyPost";//删除圈子评论帖子(商家回复)
    public static String URL_DELETE_CIRCLE_USER_REPLY ="api/circle/delCircleUserReply";//删除圈子评论(用户自己回复的)
    public static String URL_DELETE_CICLE_POST ="api/circle/delCirclePost";//删除圈子帖子
    public static String URL_MY_UNREAD_CIRCLE ="api/user/myUnreadCircle";//圈子消息未读

}
