/*
 * Holds shared constants: request URLs formed by appending a path to HOST, request tags equal to
 * their own names, handler message codes, task state codes 0 to 7 with display texts, and payment
 * method codes. Province, City, SubCity, Route and the text fields are not final and can be
 * reassigned at runtime.
 */
package com.wellebex.tool;

/**
 * 接口返回码,
 */
public class Constant {
	/**接口**/
	public final static String HOST="http://service.example/";
	/**登陆接口**/
	public final static String LOGON_URL=HOST+"m_login.do";
	/** 【个人中心】中 我(任务发布者)的发布任务 列表**/
	public final static String PUBLIST_URL=HOST+"mb_query.do";
	/**抢单信息**/
	public final static String REQQTAG_BROSETASK="REQQTAG_BROSETASK";
	/**flag 请求任务成功返回码，为int类型-可用在请求其他员结果时**/
	public final static String REQQTAG_TASKOK="REQQTAG_TASKOK";
	public final static String REQQTAG_TASKFAULTE="REQQTAG_TASKFAULTE";
	/**任务浏览-flag 这些都的为String类型**/
	public final static String  REQQTAG_LOOKTASK="REQQTAG_LOOKTASK";
	/**零钱充值-flag (0)**/
	public final static String PREPAY_URL=HOST+"m_add.do";//充值
	public final static String  SWEIDU="30.735637160000003";//纬度
	public final static String  SJINDU="120.76973183";//经度
	/**零钱转账(2)(flag MApplJSON)**/
	public final static String ACCEPTED_URL=HOST+"mb_query.do";
	/**个人中心-接受的任务列表(flag)**/
	public final static String  REQQTAG_ACCEPTEDTASKLIST="REQQTAG_ACCEPTEDTASKLIST";
	public final static String PHONEMNUM_URL=HOST+"m_add.do";
	/**个人中心-已发布的任务列表 **/
	public final static String  REQQTAG_PUBLICEDTASKLIST="REQQTAG_PUBLICEDTASKLIST";
	
	/**个人中心-历史已发布的任务列表，flag**/
	 public static final String  REQQTAG_HISPUBLICEDTASKLIST="REQQTAG_HISPUBLICEDTASKLIST";
	/**flag**/
	 public static final String  REQQTAG_HISACCEPTEDTASKLIST="REQQTAG_HISACCEPTEDTASKLIST";
	 
	/**个人中心***/
	 public static final int  Basecode=1;
	 /**
	  * LOOKTASK_URL, BROWSE_URL and ACCOUNTINFOR_URL share PUBLIST_URL's path, and the m_add.do
	  * URLs likewise coincide, so the URL alone does not tell these requests apart.
	  */
	 public static final String LOOKTASK_URL=HOST+"mb_query.do";//查询任务详情（eg任务进度（最大最小价格）金额（是完成时返回），多少人接）
	 public static final String TASKPUB_URL=HOST+"m_add.do";//发布任务
	 public static final String TASKAC_URL=HOST+"m_add.do";//接受任务
	 public static final String TASKMESS_URL=HOST+"m_add.do";//接受任务
	 public static final String BROWSE_URL=HOST+"mb_query.do";//浏览任务
	 public static final String ACCOUNTINFOR_URL=HOST+"mb_query.do";//积分账号信息
	 public static final String CHANGEPASS_URL=HOST+"mb_editpw.do";//修改密码
	 public static final String ZHUCE_URL=HOST+"mb_regeist.do";//注册 
	/**新增收货信息***/
	public final static String 	ADDRESSUPDATA_URL=HOST+"m_add.do";
	public final static String  GETPASSWORD_URL=HOST+"m_findpad.do";
	
	public final static String  LATLNG_OFFSET_URL=HOST+"m_offset.do";//经纬度偏移
	
/**-------------------错误码----------------------------**/
	 public final static int NETERR_REQ=1004;//网络错误请求码
	 public final static int GPSSUCCESS_REQ=1003;//gps定位成功
	 public final static int ALIXOK_REQ=1002;//支付宝请求码
	 
/**任务状态码**/
	public final static int Task_State_Provide=0;//拆红包
	 public final static int Task_State_Agree=1;//打赏中（已拆红包）
	 public final static int  Task_State_Paid=2;//定金（已支付）
	 public final static int Task_State_CheckSuc=3;//已完成
	 public final static int Task_State_Cancel=4;//任务取消
	 public final static int Task_State_CheckFail=5;
	 public final static int Task_State_Finished=6;//已结束（支付宝支付）
	 public final static int Task_State_Expired=7;//任务过期
	/**任务状态 描述**/
	public static String  Stip_0="悬赏中";//（0）
	public static String  Stip_1="达成协议";
	public static String  Stip_2="定金已付";
	public static String Stip_3="任务完成";
	 public static String Stip_4="任务取消";
	 public static String Stip_5="任务验收未通过";
	 public static String Stip_6="达成协议,等待您付款";
	 public static String Stip_7="任务验收通过";
	 public static String Stip_8="已付款，等待您完成任务";
	 public static String Stip_9="任务验收未通过";
	 public static String Stip_10="任务已过期";
	 public static String Stip_11="任务验收未通过";//（7）
	 public static String STimeOver="已结束";
	 
	/***登陆地址信息***/
	 public static String  Province="";//省
	 /**
	  * Province is read by CommTool.setLocation, which starts a location lookup only while it is
	  * empty.
	  */
	 public static String  City="";
	 public static String  SubCity="";
	 public static String  Route="";
	public static final int TASK_LOGONN=2;
	/**支付类型**/
	public final static String PAYMETHORD_CASH="0";//现金支付
	public final static String PAYMETHORD_ONLINE="1";//线上支付
	//支付宝回调
	public final static String server_url="https://msp.alipay.com/x.htm";
	
	/***支付宝支付描述**/
	public static   String[] alixpubm={"悬赏中","达成协议，等待您付款","已付款 ，待接任务人完成任务","任务已结束","您已取消任务","任务验收未通过","收款完成，任务结束","已过期"};//支付宝支付（发布者）
	public static   String[] alixrecm={"悬赏中","达成协议，待发布人付款","已付款 ，待您完成任务","任务已结束","任务已被取消","您的任务验收未通过","收款完成，任务结束","已过期"}; //-------------------------------接受者
	
	/**现金支付描述**/
	public static String[] cashpubm={"悬赏中","达成协议，待您当面交易","已付款 ，待接任务人完成任务","任务已结束","您已取消任务","任务验收未通过","收款完成，任务结束","已过期"};//现金支付（发布者）
	public static String[] cashrecm={"悬赏中","达成协议，待您当面交易","已付款 ，待您完成任务","任务已结束","任务已被取消","您的任务验收未通过","收款完成，任务结束","已过期"};//现金支付(接受者)
}
