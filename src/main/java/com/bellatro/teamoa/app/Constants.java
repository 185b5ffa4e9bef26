/*
 * Holds the app's shared fixed values: key names, image category tags, request and type codes,
 * server error codes, and resource-id arrays. Only the two storage paths are computed, read from
 * Environment once when the class is first initialised. Several arrays line up by position with
 * the numeric codes declared beside them, with a code's entry at index code−1, so reordering
 * either side changes which entry a code reaches.
 */
package com.bellatro.teamoa.app;

import android.os.Environment;

import com.bellatro.teamoa.R;

public class Constants {

	public static final String LOGO = "logo.jpg";

	/**
	 * 用于获取短信验证码的参数名
	 */
	public static final String EXTRA_SMS_CODE = "sms_code";

	/**
	 * Static but not final, so this is not a compile-time constant: any class can reassign it, and
	 * readers see whatever value was last stored.
	 */
	public static int SIGN_MESSAGE_GET_TOKEN = 0x0000;

	public static final String TAG = "BizEditActivity";

	public static final String PREFRENCE_PROFILE = "profile";

	public static final String SHOULD_SHOW_GUIDE = "show_guide";
	public static final String LAST_VERSION = "last_version";
	public static final String NEW_VERSION_URL = "new_version_url";
	public static final String HAS_NEW_VERSION = "has_new_version";

	public static final String TASK_SHOW_BIRTHDAY = "task_show_birthday";
	public static final String TASK_BIRTHDAY_REMIND = "task_birthday_remind";
	public static final String TASK_EVENT_REMIND = "task_event_remind";

	public static final String IMAGE_TYPE_CHECKIN_PHOTOT = "checkin";
	public static final String IMAGE_TYPE_AVATAR_PHOTO = "avatar";
	public static final String IMAGE_TYPE_BIZ_CARD = "businessCard";
	public static final String IMAGE_TYPE_MEMBER_AVATAR = "memberAvatar";
	public static final String IMAGE_TYPE_CACHE_TEMP = "temp";
	public static final String IMAGE_TYPE_WORK_SHARE = "workShare";

	/**
	 * These two capture codes, the request codes from REQUEST_CODE_ADD_BIZ to
	 * REQUEST_CODE_BIZ_CHECKIN, and the card codes below use each value from 1 through 11 exactly
	 * once, so a result handler switching on the request code can tell them apart.
	 */
	public static final int TAKE_CAPTURE_FROM_CAMERA = 0x01;
	public static final int TAKE_CAPTURE_FROM_GALLERY = 0x02;

	/**
	 * In decimal these are 816, 817 and 818, well above the small request codes, so they cannot
	 * collide with 1 through 11.
	 */
	public static final int REQUEST_CODE_SHORTCUT_BIZ = 0x330;
	public static final int REQUEST_CODE_SHORTCUT_BIZCARD = 0x331;
	public static final int REQUEST_CODE_SHORTCUT_CUSTOMER = 0x332;

	public static final int REQUEST_CODE_ADD_BIZ = 3;
	public static final int REQUEST_CODE_ADD_CUSTOMER = 8;
	public static final int REQUEST_CODE_EDIT_CUSTOMER = 9;
	public static final int REQUEST_CODE_BIZ_FOLLOW = 10;
	public static final int REQUEST_CODE_BIZ_CHECKIN = 11;

	/**
	 * EDIT_CARD, CUSTOMER_SCAN and REQUEST_CODE_ADD_CARD fill values 5, 4 and 6, the gaps left
	 * between the add-business code 3 and the add-customer code 8.
	 */
	public static final int REQUEST_CODE_FOR_CARD = 7;
	public static final int EDIT_CARD = 5;// 编辑扫描后的数据
	public static final int CUSTOMER_SCAN = 4;// 编辑扫描后的数据
	public static final int REQUEST_CODE_ADD_CARD = 6;// 新增名片

	public static final String IS_SCAN = "is_scan";

	/**
	 * 名片识别接口路径
	 */
	public static final String RECOGNITION_URL = "businesscard/analyzeCard";

	/**
	 * Evaluated once during static initialisation, so the path reflects external storage at that
	 * moment and stays fixed for the rest of the process. Reading a final String literal from this
	 * class is inlined at compile time and does not trigger that initialisation.
	 */
	public static final String SD_CARD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Plain concatenation onto the root. For example, a root of "/sdcard" gives
	 * "/sdcard/9tong/tnote/cache"; the directory is not created here.
	 */
	public static final String TEAM_NOTE_CACHE_PATH = SD_CARD_PATH
			+ "/9tong/tnote" + "/cache";

	/**
	 * 商机跟进业务进展状态ID
	 */
	public static final String BIZ_STATE_ID = "bizstateId";
	public static final String BIZ_MARKET_ID = "marketId";

	/**
	 * 商机跟进业务进展状态图标
	 */
	public static final int[] bizstateNumberImageIds = new int[] {
			R.color.ld_1, R.color.ld_2, R.color.ld_3, R.color.ld_4,
			R.color.ld_5, R.color.ld_6, R.color.ld_7, R.color.ld_8,
			R.color.ld_9, R.color.ld_10, R.color.ld_11, R.color.ld_12,
			R.color.ld_13, R.color.ld_14, R.color.ld_15, R.color.ld_16,
			R.color.ld_17, R.color.ld_18, R.color.ld_19, R.color.ld_20,
			R.color.ld_20, R.color.ld_20, R.color.ld_20 };
	/**
	 * Has the same 23 entries as the array above it. Indexes 0 to 18 map to ld_1 to ld_19, and
	 * indexes 19 to 22 all map to ld_20, so states 19 to 22 share one colour. Any index below 0 or
	 * above 22 throws ArrayIndexOutOfBoundsException.
	 */
	public static final int[] bizstateNumbercolorIds = new int[] { R.color.ld_1,
			R.color.ld_2, R.color.ld_3, R.color.ld_4, R.color.ld_5,
			R.color.ld_6, R.color.ld_7, R.color.ld_8, R.color.ld_9,
			R.color.ld_10, R.color.ld_11, R.color.ld_12, R.color.ld_13,
			R.color.ld_14, R.color.ld_15, R.color.ld_16, R.color.ld_17,
			R.color.ld_18, R.color.ld_19, R.color.ld_20, R.color.ld_20,
			R.color.ld_20, R.color.ld_20 };

	public static final String SOURCE_SHORTCUT = "Shortcut";

	/**
	 * A MIME wildcard that matches every image subtype, such as image/png or image/jpeg.
	 */
	public final static String IMAGE_TYPE = "image/*";
	public static final String IMAGE_JPG_SUFFIX = ".jpg";
	public static final String IMAGE_JPEG_SUFFIX = ".jpeg";
	public static final String IMAGE_PNG_SUFFIX = ".png";

	public static final String FORM_KEY = "form_key";

	/**
	 * The form type codes are all distinct: -1, 1 through 9, and -2 for FORM_TYPE_OTHER. The two
	 * negative values sit outside the 1 to 9 run.
	 */
	public static final int FORM_TYPE_USER_ICON = -1;
	public static final int FORM_TYPE_TEXT = 1;
	public static final int FORM_TYPE_RADIO = 2;
	public static final int FORM_TYPE_CHECKBOX = 3;
	public static final int FORM_TYPE_TEXTAREA = 4;
	public static final int FORM_TYPE_INT = 5;
	public static final int FORM_TYPE_NUM = 6;
	public static final int FORM_TYPE_DATE = 7;
	public static final int FORM_TYPE_DIVIDER = 8;
	public static final int FORM_TYPE_PHONE = 9;

	public static final int FORM_TYPE_OTHER = -2;

	/**
	 * 各业务模块表单KEY值
	 */
	public static final String CHAT = "chat";// 即时消息
	public static final String CALENDAR = "calendar";// 任务管理
	public static final String CONTACTS = "contacts";// 联系人
	public static final String COMPANY = "company";// 企业信息
	public static final String REPORT = "report";// 汇报
	public static final String ME = "me";// 我

	public static final String BIZ_IMPORTANT = "important";// 角标类型

	public static final String CONTACTS_MEMBERS = "members";// 通讯录界面的成员列表

	public static final String CONTACTS_CUSTOMER = "customer";// 通讯录界面的客户列表

	/**
	 * 搜索类型
	 */
	public static final String SEARCH_TYPE_BIZCARD = "bizcard";
	public static final String SEARCH_TYPE_C = "c";
	public static final String SEARCH_TYPE_I = "i";

	/**
	 * 联系人列表字段常量
	 */
	public static final String MOBILE_PHONE = "mobilephone";// 手机号

	public static final String AVATAR_URL = "avatarurl";// 头像

	public static final String GROUP_ID = "groupId";

	/**
	 * 企业信息字段常量
	 */
	public static final String CH_NAME = "chName"; // 中文名
	public static final String EN_NAME = "enName";// 英文名
	public static final String COMPANY_ADDRESS = "companyaddress";// 所在城市
	public static final String COMPANY_ADDRESS_DETAIL = "companyAddressDetail";// 详细地址

	public static final String EMAIL1 = "email1";// 邮箱

	/**
	 * 轻量级业务表单字段
	 */
	public static final String BIZ_NAME = "bizName";// 项目名称
	public static final String BIZ_MONEY = "bizMoney";// 合同金额
	public static final String BIZ_PRODUCT_NAME = "productName";// 产品名称
	public static final String BIZ_UID = "uid";// 客户ID

	/**
	 * 商机跟进
	 */
	public static final String BIZ_FOLLOW_BUSINESS_ID = "biz_follow_business_id";// 业务ID
	public static final String BIZ_FOLLOW_BUSINESS_ADDRESS = "biz_follow_business_address";// 客户地址
	public static final String BIZ_FOLLOW = "biz_follow_type";// 操作商机类型

	public static final String BIZ_CIDS = "cids";// 任务关联的联系人

	public static final String RELATE_BIZ = "relate_biz";// 关联商机

	public static final String DEST_NAME = "destName";// 目标

	/**
	 * The follow-up operation codes run consecutively from 1001 to 1008 with no gaps. Subtracting
	 * 1001 gives a zero-based position from 0 to 7.
	 */
	public static final int BusinessFollowOpTypeCode_CheckIn = 1001;// 签到
	public static final int BusinessFollowOpTypeCode_DutyChange = 1002;// 项目负责人变更
	public static final int BusinessFollowOpTypeCode_StateChange = 1003;// 项目状态变更
	public static final int BusinessFollowOpTypeCode_UnImportant = 1004;// 取消重点跟进
	public static final int BusinessFollowOpTypeCode_Important = 1005;// 设为重点跟进
	public static final int BusinessFollowOpTypeCode_NewTask = 1006;// 新任务
	public static final int BusinessFollowOpTypeCode_RelateCustomer = 1007;// 创建/更换客户
	public static final int BusinessFollowOpTypeCode_NewBusiness = 1008;// 创建项目
	public static final String DEST_ID = "destId";// 目标

	/**
	 * Starts and ends with a slash, so a root without a trailing slash and a bare file name join
	 * with no extra separators. For example, root + this + "a.pdf".
	 */
	public static final String DOWNLOAD_FILE_PATH = "/MyDocument/File/";

	public static final String BIZ = "biz";// 业务申报Action

	/** 错误编码 */
	public static final int LOCATION_SUCCESS = 0;

	/**
	 * 审批类型
	 */
	public static final int APPROVE_LEAVE = 0x01; // 请假审批
	public static final int APPROVE_REIMBURSEMENT = 0x02; // 报销审批
	public static final int APPROVE_EVECTION = 0x03; // 出差审批
	public static final int APPROVE_BORROW = 0x04; // 借款审批
	public static final int APPROVE_NORMAL = 0x05; // 通用审批
	public static final int APPROVE_USE = 0x06; // 物品领用

	/**
	 * Six names, one for each approval type code. Type code 3, APPROVE_EVECTION, reads index 2.
	 * Because the codes start at 1, indexing with the code itself lands one entry late, and code 6
	 * would throw.
	 */
	public static final String[] APPROVE_TYPES = new String[] { "请假审批",
			"报销审批", "出差审批", "借款审批", "普通审批", "物品领用审批"};

	/**
	 * Eight leave names with no matching numeric codes in this class, so the position in the array
	 * is their only identifier.
	 */
	public static final String[] LEAVE_TYPE = new String[] { "事假", "病假",
			"年假", "调休", "婚假", "陪产假", "路途假", "其他" };

	/**
	 * Five labels. Status codes 1 to 4 map at code−1, so APPROVE_STATUS_SUCCESS (3) reads index 2.
	 * Index 4 has no named status code here.
	 */
	public static final String[] APPROVE_STATUS = new String[] { "申请审批",
			"审批中", "审批通过", "拒绝", "已撤销" };

	/**
	 * Same length and order as APPROVE_STATUS; only the first label differs.
	 */
	public static final String[] APPROVE_MY_SEND_STATUS = new String[] { "待审批",
			"审批中", "审批通过", "拒绝", "已撤销" };

	/**
	 * 审批状态
	 */
	public static final int APPROVE_STATUS_START = 0x01; // 申请审批
	public static final int APPROVE_STATUS_GOING = 0x02; // 审批中
	public static final int APPROVE_STATUS_SUCCESS = 0x03; // 审批通过
	public static final int APPROVE_STATUS_FAILED = 0x04; // 拒绝

	/**
	 * 审批操作
	 */
	public static final int APPROVE_ARGEE = 3; // 同意
	/**
	 * The agree and refuse actions share values 3 and 4 with APPROVE_STATUS_SUCCESS and
	 * APPROVE_STATUS_FAILED, so an int alone cannot show which of the two groups it came from.
	 */
	public static final int APPROVE_REFUSE = 4; // 拒绝

	/**
	 * Five drawables, the same length as APPROVE_STATUS, so one code−1 index reaches both the
	 * label and the icon.
	 */
	public static final int[] APPROVE_STATUS_IMG = new int[] {
			R.drawable.approve_success, R.drawable.approve_going,
			R.drawable.approve_success, R.drawable.approve_failed,
			R.drawable.approve_return};

	/**
	 * 参与人角标图标
	 */
	public static final int[] bizFollowImages = new int[] { R.drawable.follow_1,
			R.drawable.follow_2, R.drawable.follow_3, R.drawable.follow_4,
			R.drawable.follow_5, R.drawable.follow_6 };

	/**
	 * 获取推送列表
	 */
	public static final Integer[] PUSH_LIST = new Integer[]{
			Constants.PUSH_TYPE_MY_APPROVE,
			Constants.PUSH_TYPE_WORK_SHARE_COMMENT,
			Constants.PUSH_TYPE_WORK_RESULT_COMMENT,
			Constants.PUSH_TYPE_WORK_RESULT_REPLY,
			Constants.PUSH_TYPE_APPROVE_SUCCESS,
			Constants.PUSH_TYPE_APPROVE_FAILED
	};

	/**
	 * 获取推送标为已读列表
	 */
	public static final Integer[] PUSH_DEL_LIST = new Integer[]{
			Constants.PUSH_TYPE_MY_APPROVE,
			Constants.PUSH_TYPE_WORK_SHARE_COMMENT,
			Constants.PUSH_TYPE_WORK_RESULT_COMMENT,
			Constants.PUSH_TYPE_WORK_RESULT_REPLY,
			Constants.PUSH_TYPE_APPROVE_SUCCESS,
			Constants.PUSH_TYPE_APPROVE_FAILED,
			Constants.PUSH_TYPE_WORK_SHARE_DEL,
			Constants.PUSH_TYPE_WORK_RESULT_DEL
	};

	/**
	 * 推送类型
	 */
	public static final int PUSH_TYPE_MY_SEND = 1;// 我发送的
	/**
	 * PUSH_LIST and PUSH_DEL_LIST refer to these constants before they are declared. That compiles
	 * because the references are qualified with Constants, and, as compile-time constants, their
	 * values are inlined, so the lists hold the real numbers rather than zeros. The delete list is
	 * the fetch list plus codes 12 and 13.
	 */
	public static final int PUSH_TYPE_MY_APPROVE = 2;// 待我审批
	public static final int PUSH_TYPE_WORK_SHARE = 3;// 员工分享
	public static final int PUSH_TYPE_WORK_RESULT = 4;// 工作成果
	public static final int PUSH_TYPE_WORK_DOC = 5;// 文档审批
	public static final int PUSH_TYPE_TRAIN = 6;// 培训计划
	public static final int PUSH_TYPE_WORK_SHARE_COMMENT = 7;// 员工分享评论
	public static final int PUSH_TYPE_WORK_RESULT_COMMENT = 8;// 工作成果评论
	public static final int PUSH_TYPE_WORK_RESULT_REPLY = 9;// 工作成果回复
	public static final int PUSH_TYPE_APPROVE_SUCCESS = 10;// 审批通过
	public static final int PUSH_TYPE_APPROVE_FAILED = 11;// 审批不通过
	public static final int PUSH_TYPE_WORK_SHARE_DEL = 12;// 员工分享删除
	public static final int PUSH_TYPE_WORK_RESULT_DEL = 13;// 工作成果删除
	public static final int PUSH_TYPE_PLAN_RESULT_COMMENT = 14;// 日程计划总结被评论
	/**
	 * The push codes run from 1 through 15 without gaps. PUSH_TYPE_NAMES holds 15 string ids in
	 * the same order, so a code's name is at index code−1. For example, code 7 gives
	 * push_type_work_share_comment at index 6.
	 */
	public static final int PUSH_TYPE_PLAN_RESULT_REPLY = 15;// 日程计划总结被回复

	/**
	 * 推送对应名称
	 */
	public static final Integer[] PUSH_TYPE_NAMES = new Integer[] {
			R.string.push_type_my_send, R.string.push_type_my_approve,
			R.string.push_type_work_share, R.string.push_type_work_result,
			R.string.push_type_work_doc, R.string.push_type_train,
			R.string.push_type_work_share_comment,
			R.string.push_type_work_result_comment,
			R.string.push_type_work_result_reply,
			R.string.push_type_approve_success,
			R.string.push_type_approve_failed,
			R.string.push_type_work_share_del,
			R.string.push_type_work_result_del,
			R.string.push_type_plan_comment,
			R.string.push_type_plan_reply
	};

	/**
	 * 忘记密码时账号不存在
	 */
	public static final String FORGET_PASSWORD_NO_EXIST = "account.not.exist";
	/**
	 * 超出请求的次数
	 */
	public static final String FORGET_PASSWORD_OUT_NUMBER = "obtain.verifycode.outnumber";
	/**
	 * 手机号或邮箱格式不正确
	 */
	public static final String FORGET_PASSWORD_FORMAT_INCORRECT = "mobile.format.incorrect";


	/**
	 * 根据错误码匹配文字(忘记密码错误编码)
	 */
	public static final String[] FORGET_PASSWORD_ERRORS = new String[]{
			"用户不存在！",
			"手机号码或邮箱格式不正确！",
			"超出请求次数！"
	};

	/**
	 * 登录时公司不可用
	 */
	public static final String LOGIN_COMPANY_NO = "company.error";
	/**
	 * 登录时用户不可用
	 */
	public static final String LOGIN_USER_NO = "user.is.disabled";
	/**
	 * 登录时公司非VIP
	 */
	public static final String LOGIN_COMPANY_NOT_VIP = "company.isnot.vip";

	/**
	 * 根据错误码匹配文字(登录错误编码)
	 */
	public static final String[] LOGIN_ERRORS = new String[]{
			"不在公司的vip有效时间内！",
			"公司状态为不可用！",
			"用户状态为不可用！"
	};
}
