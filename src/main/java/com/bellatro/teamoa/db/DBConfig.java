/*
 * Holds the names for the app's local SQLite database: the file name and schema version passed to
 * DatabaseHelper's constructor, the table names, and the column names, grouped by table under
 * section comments. Every member is a public static final String or int, so each is a compile-time
 * constant that Java copies into any class that reads it. After changing a value, every class that
 * uses it has to be recompiled, or it keeps the old string. Many columns in different tables share
 * one string, such as "name", "type", "latitude" or "status", so a constant names a column but not
 * its table.
 */
package com.bellatro.teamoa.db;

/**
 * Has only static constants and no instance state, so it is read through the class name and never
 * needs an object.
 */
public class DBConfig {
	// 数据库名称
	public static final String DB_NAME = "team_crm.db";
	// 数据库版本
	public static final int DB_VERSION = 1;

	/* 所有表名 */
	public static final String T_TEAM_MEMBER = "t_team_member";// 团队成员
	/**
	 * Changing one of these table names does not rename a table that already exists on a device.
	 * DatabaseHelper creates tables only when the database file is first made, and its upgrade
	 * step does nothing.
	 */
	public static final String T_TEAM = "t_team";// 团队
	public static final String T_BIZ = "t_biz";// 商机
	public static final String T_BIZ_CARD = "t_biz_card";// 名片
	public static final String T_BIZ_STATE = "t_biz_state";// 销售进度
	/**
	 * This is a separate table from T_PHONECALL_RECORD ("t_phonecall_record") below. The two
	 * strings must stay different, or both constants would point at one table.
	 */
	public static final String T_CALLRECORD = "t_call";
	public static final String T_CHECKIN = "t_checkin";// 签到
	public static final String T_CUSTOMER = "t_customer";// 联系人
	public static final String T_CUSTOMER_BIZ = "t_customer_biz";// 客户商机映射
	public static final String T_TASK = "t_task";// 任务
	public static final String T_DEPARTMENT = "t_department";// 部门
	public static final String T_MEMBER_DEPART = "t_member_depart";// 成员部门关联
	public static final String T_PHONECALL_RECORD = "t_phonecall_record";// 通话记录
	/*---------------------------------  运营 --------------------------*/
	public static final String T_PRODUCT = "t_product"; // 产品表
	public static final String T_CUSTOMER_PRODUCT = "t_customer_product"; //联系人和产品的关联绑定
	public static final String T_BIZ_PRODUCT = "t_biz_product"; //商机和产品的关联绑定
	public static final String T_BIZ_REMARK = "t_biz_remark";//商机报备
	/*---------------------------------  商机运营电话 --------------------------*/
	public static final String T_STATISTICAL_PHONE = "t_statistical_phone"; //电话统计
	
	/*----------------------------------信息存档 --------------------------*/
	public static final String T_RECORD = "t_record"; //信息存档主表
	/**
	 * Rows of t_report carry the REPORT_ columns further down, next to the base id, uid and
	 * timestamp columns.
	 */
	public static final String T_REPORT = "t_report"; //报告
	public static final String T_PLAN = "t_plan"; //计划
	public static final String T_Document = "t_document";//文档
	public static final String T_Traindoc = "t_traindoc";//培训文档
	
	//-----------------------------------------机会表----------------------------
	public static final String T_RESOURCE = "t_resource";
	
	//-----------------------------------------评论表----------------------------
	public static final String T_COMMENT = "t_comment";
	
	//-----------------------------------------字典表----------------------------
	public static final String T_DICT = "t_dict";
	
	//-----------------------------------------自定义表单----------------------------
	public static final String T_DYNAFORM = "t_dyna_form";
	
	/*----------------------------------跟进记录--------------------------*/
	public static final String T_FOLLOWRECORD = "t_follow_record";
	//-----------------------------------------假勤----------------------------
	public static final String NOTIFY_TABLE = "notify_table"; //假勤通知改变表
	 
	
	
	/* 基础字段 */
	public static final String BASE_ID = "id"; // 主键
    /**
     * BASE_UID and BASE_CID are the same strings as CALL_RECOED_UID and CALL_RECOED_COMPANY_ID,
     * and BASE_CID also equals DEPART_COMPANY_ID, so these columns have the same name across those
     * tables.
     */
    public static final String BASE_UID="uid";                     //用户id
    public static final String BASE_CID="company_id";                     //公司id
	/**
	 * The base timestamps are camelCase ("createTime", "updateTime"), while the call record and
	 * department groups use snake_case ("create_time", "update_time"). The two spellings name
	 * different columns and can't be swapped.
	 */
	public static final String BASE_CREATETIME = "createTime"; // 创建时间
	public static final String BASE_UPDATETIME = "updateTime"; // 更新时间
	public static final String BASE_SYNC_STATE = "syncState"; // 标记数据是否与服务器同步
                                                         // 0-未上传 1-已上传
	
	/* 显示日报 */
	public static final String REPORT_CONTENT = "content"; //工作日记
	public static final String REPORT_CHECKINTOTAL = "checkinTotal"; //签到统计
	public static final String REPORT_TELTOTAL = "telTotal"; //电话统计
	/**
	 * The same "type" string is also used by OPPORTUNITY_TYPE, OPPERTUNITY_RECORD_TYPE, DICT_TYPE
	 * and DYNA_TYPE. Only in the report table do the 1/2/3 codes in this comment apply.
	 */
	public static final String REPORT_TYPE = "type"; //1 日总结 2 周总结 3 月总结
	
	
	/* 外键 */
	public static final String FOREIGN_CUSTOMER_ID = "customer_id";
	/**
	 * "biz_id" is also TASK_BIZ_ID, and the next constant's "member_id" is also BIZ_MEMBER_ID.
	 * Check-ins don't use this string for their opportunity link; they use "businessId".
	 */
	public static final String FOREIGN_BIZ_ID = "biz_id";
	public static final String FOREIGN_MEMBER_ID = "member_id";
	public static final String FOREIGN_DEPARTMENT_ID = "depart_id"; //部门id
	public static final String FOREIGN_PRODUCT_ID = "product_id"; //产品id
	public static final String FOREIGN_PRODUCT_SIZE = "product_size";//产品数量
	
	
	/* 名片列表 */
	public static final String BIZ_CARD_CHINESENAME = "chineseName"; // 姓名
	public static final String BIZ_CARD_MOBILEPHONE = "mobilePhone"; // 手机号
	public static final String BIZ_CARD_OTHERPHONE1ST = "otherPhone1st"; // 其他电话1
	public static final String BIZ_CARD_OTHERPHONE2ND = "otherPhone2nd"; // 其他电话2
	public static final String BIZ_CARD_OTHERPHONE3RD = "otherPhone3rd"; // 其他电话3
	public static final String BIZ_CARD_OFFICEPHONE = "officePhone"; // 办公室电话
	public static final String BIZ_CARD_HOMEPHONE = "homePhone"; // 家庭电话
	public static final String BIZ_CARD_FAXPHONE = "faxPhone"; // 传真
	public static final String BIZ_CARD_COMPANY = "company"; // 公司
	/**
	 * The card stores its first email as "emailAddress", while CUSTOMER_EMAILADDRESS is "email1".
	 * Code that copies a card into a customer has to map between the two constants rather than
	 * reuse one string.
	 */
	public static final String BIZ_CARD_EMAILADDRESS = "emailAddress"; // 邮件地址1
	public static final String BIZ_CARD_EMAIL2ND = "email2nd"; // 邮箱地址2
	public static final String BIZ_CARD_EMAIL3RD = "email3rd"; // 邮箱地址3
	public static final String BIZ_CARD_CARDPIC = "cardPic"; // 名片照片
	public static final String BIZ_CARD_ENGLISHNAME = "englishName"; // 英文名
	public static final String BIZ_CARD_LOCALSTATE = "localState"; // 本地状态(全球
																// 中国。。。。)
	public static final String BIZ_CARD_BIRTHDAY = "birthday"; // 生日
	public static final String BIZ_CARD_QQ = "qq"; // qq
	public static final String BIZ_CARD_HOMEPAGE = "homePage"; // 主页
	public static final String BIZ_CARD_DEPARTMENT = "department"; // 部门
	public static final String BIZ_CARD_JOB = "job"; // 工作职位
	public static final String BIZ_CARD_COMPANY_ADDRESS = "companyAddress"; // 公司地址
	public static final String BIZ_CARD_COMPANY_WEBSITE = "companyWebsite"; // 公司网址
	public static final String BIZ_CARD_REMARK = "remark"; // 备注

	/* 商机 */
	public static final String BIZ_NAME = "name"; // 商机名称
	public static final String BIZ_CHARGER = "charger"; // 负责人
	public static final String BIZ_PRICE = "price"; // 价格
	public static final String BIZ_IMPORTANT = "important"; // 重要性
	public static final String BIZ_CUSTOM_FIELD = "customField"; // 自定义字段
	/**
	 * This is a column inside the opportunity table, not the T_BIZ_REMARK table ("t_biz_remark").
	 * The two constants have similar names but different uses.
	 */
	public static final String BIZ_REMARK = "remarkContent"; // 备注
	public static final String BIZ_MARKET_ID = "marketId"; //市场id
	/**
	 * This is the same "member_id" string as FOREIGN_MEMBER_ID.
	 */
	public static final String BIZ_MEMBER_ID = "member_id"; // 成员id

	// 进度信息
	public static final String BIZ_STATE_NAME = "name"; // 进度名称
	public static final String BIZ_STATE_CODE = "code"; // 进度代码
	public static final String BIZ_STATE_OLD_CODE = "oldcode"; // 重新计算后的进度代码

	/* 联系人表字段 */
	public static final String CONTACTS_GROUP_ID = "groupId"; // 团队ID
	public static final String CONTACTS_DEPARTMENT = "department"; // 部门
	public static final String CONTACTS_JOB = "job"; // 职位
	public static final String CONTACTS_AVATAR = "avatarUrl"; // 照片URL
	public static final String CONTACTS_SEX = "sex"; // 性别
	public static final String CONTACTS_DATE = "date"; // 出生日期
	public static final String CONTACTS_BIRTHDAY = "birthday"; // 生日
	public static final String CONTACTS_PHONE_TYPE = "phoneType"; // 电话类型
	public static final String CONTACTS_MOBILE_TYPE = "mobileType"; // 手机类型
	public static final String CONTACTS_HOMEPHONE = "homePhone"; // 家庭电话
	public static final String CONTACTS_OTHERPHONE1ST = "otherPhone1st"; // 其他电话一
	public static final String CONTACTS_OTHERPHONE2ND = "otherPhone2nd"; // 其他电话二
	public static final String CONTACTS_OTHERPHONE3RD = "otherPhone3rd"; // 其他电话三
	public static final String CONTACTS_EMAIL2ND = "email2nd"; // 电子邮箱二
	public static final String CONTACTS_EMAIL3RD = "email3rd"; // 电子邮箱三
	public static final String CONTACTS_QQ = "qq"; // QQ
	/**
	 * "homepage" and CONTACTS_ENGLISHNAME's "englishname" differ from the card's "homePage" and
	 * "englishName" only in case. SQLite matches column names without regard to case, but Java
	 * string comparisons and map keys do not, so use the constant of the table in question.
	 */
	public static final String CONTACTS_HOMEPAGE = "homepage"; // 主页
	public static final String CONTACTS_COMPANYWEBSITE = "companyWebsite"; // 公司网站
	public static final String CONTACTS_ENGLISHNAME = "englishname"; // 英文名
	public static final String CONTACTS_EXT = "ext"; // 所属的字母
	public static final String CONTACTS_COMPANYADDRESS = "companyAddress"; // 公司地址
	public static final String CONTACTS_COUNTRY = "country"; // 国家
	public static final String CONTACTS_PROVINCE = "province"; // 省
	public static final String CONTACTS_CITY = "city"; // 城市
	public static final String CONTACTS_EXT_FILED = "extField"; // 自定义字段
	public static final String CONTACTS_REMARK = "remark"; // 备注
	public static final String CONTACTS_CUSTOMER_FROM = "customerFrom"; // 客户来源
	public static final String CONTACTS_FILING_STATUS = "filingStatus"; // 联系人状态:是否过了审批
	public static final String CONTACTS_LATITUDE = "latitude";//纬度
	public static final String CONTACTS_LONGITUDE = "longitude";//经度
	public static final String CONTACTS_REGRESS_TIME = "regressTime";//截止时间
	/**
	 * This is the same "companyAddressDetail" string as DYNA_FILED_COMPNAY_ADDRESS_DETAIL in the
	 * dynamic form group.
	 */
	public static final String CONTACTS_COMPANY_ADDRESS_DETAIL = "companyAddressDetail";//公司详细地址
	

	/* 团队成员表 */
	public static final String MEMBER_NAME = "name"; // 姓名
	/**
	 * Three department spellings exist: "departmentId" here, "depart" for MEMBER_DEPARTMENT, and
	 * "depart_id" for FOREIGN_DEPARTMENT_ID. Each names a different column.
	 */
	public static final String MEMBER_DEPARTMENT_ID = "departmentId";//部门ID
	public static final String MEMBER_DEPARTMENT = "depart"; // 部门
	public static final String MEMBER_SEX = "sex"; // 性别
	public static final String MEMBER_GROUP_ID = "groupId"; // 团队ID
	public static final String MEMBER_GROUP_NAME = "groupName";// 团队名字
	public static final String MEMBER_MOBILE = "mobile"; // 手机号
	public static final String MEMBER_TELEPHONE = "telephone"; // 固定电话
	public static final String MEMBER_FAX = "fax"; // 传真
	public static final String MEMBER_EMAIL = "email"; // Email
	public static final String MEMBER_STATUS = "status"; // 员工状态
	public static final String MEMBER_LAST_UPDATE_TIME = "lastUpdateTime"; // 更新时间
	public static final String MEMBER_SORT_NAME = "sortname";
	public static final String MEMBER_LEVEL = "level";
	public static final String MEMBER_EASEMOBUSERNAME = "easemobUserName";
	public static final String MEMBER_COMPANY_DOMAIN = "companyDomain";//公司域

	/* 定位 */
	public static final String LOCATION_MAP_TYPE = "mapType"; // 地图类型 : 百度 谷歌
	public static final String LOCATION_INFO = "location_info"; // 位置信息
	public static final String LOCATION_TIME = "time"; // 定位时间

	/* 签到 */
	public static final String CHECKIN_BIZ_NAME = "bizName"; // 商机名称
	/**
	 * The check-in table stores its opportunity reference as "businessId", not FOREIGN_BIZ_ID's
	 * "biz_id", so check-ins are joined to opportunities through this constant.
	 * FOLLOW_RECORD_BUSINESS_ID uses the same string.
	 */
	public static final String CHECKIN_BIZ_ID = "businessId"; // 商机ID
	public static final String CHECKIN_LATITUDE = "latitude"; // 纬度
	public static final String CHECKIN_LONGITUDE = "longitude"; // 经度
	public static final String CHECKIN_ADDRESS = "address"; // 位置
	public static final String CHECKIN_CHECKIN_TIME = "signTime"; // 签到时间
	public static final String CHECKIN_DETAIL = "detail"; // 签到内容
	public static final String CHECKIN_PHOTO_URL = "picUrl"; // 签到照片

	/* 任务表字段 */
	public static final String TASK_ASSIGN_ID = "assign_id"; // 派遣主ID，服务器返回的ID
	public static final String TASK_BIZ_ID = "biz_id"; // 业务ID
	public static final String TASK_DUTY_ID = "duty_id";
	public static final String TASK_DESC = "task_desc"; // 描述
	public static final String TASK_COMPLETESTATUS = "completeStatus"; // 状态
	public static final String TASK_TASK_TIME = "task_time"; // 任务执行时间
	public static final String TASK_REMINDTIME = "remindTime"; // 任务提醒时间
	public static final String TASK_IS_DEL = "is_del"; // 是否删除
	public static final String TASK_COMPLETED = "completed"; // 该记录的客户是否完成提交
	public static final String TASK_BIZ_SELECTED_REMIND = "selected_remind"; // 任务选择提醒的类型

	/* 查看打电话的记录 */
	public static final String CALL_RECOED_ID = "id"; // 日志ID
	/**
	 * The call record group repeats BASE_ID, BASE_UID and BASE_CID as its own constants with the
	 * same values ("id", "uid", "company_id"). The rest of the group is snake_case.
	 */
	public static final String CALL_RECOED_UID = "uid"; // 用户ID
	public static final String CALL_RECOED_COMPANY_ID = "company_id"; // 公司ID
	public static final String CALL_RECOED_CALLER = "caller"; // 主叫号码
	public static final String CALL_RECOED_CALLED = "called"; // 被叫号码
	public static final String CALL_RECOED_START_TIME = "start_time"; // 开始时间
	public static final String CALL_RECOED_END_TIME = "end_time"; // 结束时间
	public static final String CALL_RECOED_CREATE_TIME = "create_time";// 创建时间
	public static final String CALL_RECOED_CALLER_NAME = "caller_name"; // 主叫人名
	public static final String CALL_RECOED_CALLED_NAME = "called_name"; // 被叫人名
	public static final String CALL_RECOED_AVATAR_URL = "avatar_url"; // 主叫人头像Url
	public static final String CALL_RECOED_BYE_TYPE = "bye_type"; // 挂断方
	public static final String CALL_RECOED_CALL_DURATION = "call_duration";// 通话时长
	public static final String CALL_RECOED_CALL_TIMES = "call_times";// 通话次数
	public static final String CALL_RECOED_VISIT_RECORD_URL = "visit_record_url"; // 录音文件下载地址

	/* 商机运营 运营商统计表 */
	public static final String STATISTICAL_PHONE_MOBILE = "mobile"; // 电话号码
	/**
	 * Here the customer link is camelCase "customerId", unlike FOREIGN_CUSTOMER_ID's
	 * "customer_id". OPPORTUNITY_CUSTOMER_ID and OPPERTUNITY_RECORD_CUSTOMERID use the same
	 * "customerId".
	 */
	public static final String STATISTICAL_PHONE_CUSTOMERID = "customerId"; // 用户ID
	public static final String STATISTICAL_PHONE_COMPANYID = "companyId";//公司ID

	/* 商机运营 产品表 */
	public static final String PRODUCT_NAME = "product_name"; // 产品名称
	public static final String PRODUCT_DESC = "product_desc"; // 描述
	public static final String PRODUCT_PIC_URL = "product_pic_url"; // 图片地址

	
	/* 信息存档 日志 */
	public static final String PLAN_CONTENT = "content"; // 内容
	/* 任务提醒表 */
	public static final String TABLE = "table"; // 表名
	
	/* 信息文档 */
	public static final String ME_DOCUMENT_NAME ="docName";      //文档名字
	public static final String ME_DOCUMENT_TYPE ="docType";		//文档类型
	public static final String ME_DOCUMENT_URL = "docUrl";
	/**
	 * The document table uses lower-case "isdel". The opportunity, dict and dyna groups use
	 * "isDel", tasks use "is_del" and departments use "del_flag", so each table's delete flag
	 * needs its own constant.
	 */
	public static final String ME_DOCUMENT_IS_DEL = "isdel";
	public static final String ME_DOCUMENT_CREATE_USER_ID = "createUserId";
	public static final String ME_DOCUMENT_SIZE = "docSize";
	
	// ----------------------------------机会信息表----------------------------
	public static final String OPPORTUNITY_COMPANY = "company";
	public static final String OPPORTUNITY_CUSTOMER_ID = "customerId";
	public static final String OPPORTUNITY_TYPE = "type";
	public static final String OPPORTUNITY_RESOURCE_ID = "resourceId";
	public static final String OPPORTUNITY_ISDEL = "isDel";
	public static final String OPPORTUNITY_STATUS = "status";
	public static final String OPPORTUNITY_OPERTIME = "operTime";
	/**
	 * Despite the constant's name, the stored column is "userName".
	 */
	public static final String OPPORTUNITY_CHNAME = "userName";
	public static final String OPPORTUNITY_AVATAR = "avatar";
	public static final String OPPORTUNITY_CARD_PIC = "cardPic";
	public static final String OPPORTUNITY_MOBILE = "mobilephone";
	public static final String OPPORTUNITY_EMAIL = "email";
	public static final String OPPORTUNITY_MESSAGE = "companyId";

	/* CUSTOMER */
	public static final String CUSTOMER_OFFICEPHONE = "officePhone";
	/**
	 * "email1" is the customer's first email column. The other customer columns here mostly reuse
	 * the card's camelCase names, such as "mobilePhone", "officePhone" and "cardPic".
	 */
	public static final String CUSTOMER_EMAILADDRESS = "email1";
	public static final String CUSTOMER_MOBILEPHONE = "mobilePhone";
	public static final String CUSTOMER_CARDPIC = "cardPic";
	public static final String CUSTOMER_CHINESENAME = "chineseName";
	public static final String CUSTOMER_FAXPHONE = "faxPhone";
	public static final String CUSTOMER_COMPANY = "company";
	/**
	 * The link to a business card is snake_case "biz_card_id", while "contactId" on the next line
	 * is camelCase.
	 */
	public static final String CUSTOMER_BIZ_CARD_ID = "biz_card_id";
	public static final String CUSTOMER_CONTACTID = "contactId";
	
	/* 操作记录 */
	public static final String OPPERTUNITY_RECORD_OPERTTIME = "operTime";//操作时间
	public static final String OPPERTUNITY_RECORD_TYPE = "type"; // 操作类型
	public static final String OPPERTUNITY_RECORD_CUSTOMERID = "customerId";// customerId
	public static final String OPPERTUNITY_RECORD_CREATETIME = "createTime";// 创建时间
	
	/* 跟进记录 */
	public static final String FOLLOW_RECORD_TYPE = "followType"; // 跟进类型
	public static final String FOLLOW_RECORD_CONTENT = "recordContent";//跟进内容
	public static final String FOLLOW_RECORD_USERID = "createUserId";// 创建者ID
	public static final String FOLLOW_RECORD_USER_NAME = "createUserName";//创建者姓名
	public static final String FOLLOW_RECORD_BUSINESS_ID = "businessId";//资源表（t_resource）ID
	public static final String FOLLOW_RECORD_ADRESS = "address";//位置信息
	public static final String FOLLOW_RECORD_NAME = "followName";//联系人
	public static final String FOLLOW_RECORD_PICURL = "picUrl";//照片URL
	
	
	

	/* Dict字典 */
	public static final String DICT_TYPE = "type";
	/**
	 * The constant name is kept as it stands; the column it gives is plain "name", the same as
	 * BIZ_NAME and MEMBER_NAME.
	 */
	public static final String DICT_IS_NAME = "name";
	public static final String DICT_IS_DEL = "isDel";
	
	/* Dyna自定义表 */
	public static final String DYNA_TYPE = "type"; // 自定义表单类型
	public static final String DYNA_LABEL = "label"; // 字段名称
	public static final String DYNA_IS_USE  = "isUse"; // 是否可用
	public static final String DYNA_IS_EMPTY = "isEmpty"; // 是否为空
	public static final String DYNA_IS_BASE = "isBase";	// 是否是系统字段
	public static final String DYNA_IS_ENABLED = "isEnabled";	//是否启用
	public static final String DYNA_IS_DEL = "isDel";	//是否删除
	/* 角色权限 */
	public static final String PERMISSION = "permission"; // 团队成员表中的标识角色权限	
	
	/* 部门表 */
	public static final String IS_ROOT = "is_root"; //是否为根节点
	
	/**
	 * This is the same "id" as BASE_ID. The department group is snake_case throughout, with its
	 * own creator, timestamp and delete columns.
	 */
	public static final String DEPART_ID = "id";
	/**
	 * Departments refer to a parent department through "parent_id". IS_ROOT and "node_level" sit
	 * alongside it in the same table.
	 */
	public static final String DEPART_PARENT_ID = "parent_id";
	public static final String DEPART_DEPT_NAME = "dept_name";
	public static final String DEPART_NODE_LEVEL = "node_level";
	public static final String DEPART_COMPANY_ID = "company_id";
	public static final String DEPART_SORT = "sort";
	/**
	 * DEPART_SORT is the same "sort" string as DYNA_FILED_SORT, but the two belong to different
	 * tables.
	 */
	public static final String DEPART_SORT_DEPARTNAME = "sort_departname";
	public static final String DEPART_CREATE_BY = "create_by";
	public static final String DEPART_CREATE_TIME = "create_time";
	public static final String DEPART_UPDATE_BY = "update_by";
	public static final String DEPART_UPDATE_TIME = "update_time";
	public static final String DEPART_DEL_FLAG = "del_flag";
	
	
	/* 推送通知 */
	public static final String NOTIFY_PUSH_TIME = "notify_push_time";
	public static final String NOTIFY_PUSH_TYPE = "notify_push_type";
	public static final String NOTIFY_PUSH_FROM_ID = "notify_push_from_id";
	public static final String NOTIFY_PUSH_DEST_ID = "notify_push_dest_id";
	public static final String NOTIFY_PUSH_CONTENT = "notify_push_content";
	public static final String NOTIFY_PUSH_OPERATE_TIME = "notify_push_operate_time";
	public static final String NOTIFY_PUSH_MAIN_ID = "notify_push_main_id";
	public static final String NOTIFY_PUSH_DETAIL_ID = "notify_push_detail_id";

	/* 评论表 */
	public static final String COMMENT_DAILY_ID = "dailyId"; // 日报ID
	public static final String COMMENT_CREATE_BY = "createBy"; // 评论人ID
	public static final String COMMENT_COMMENT = "comment"; // 评论内容
	public static final String COMMENT_DAILY_TIME = "dailyTime"; // 日志时间
	public static final String COMMENT_GRADE = "grade"; // 日志等级
	
	
	
	/* 动态表单 */
	public static final String DYNA_FILED_NAME = "fieldName"; //字段名
	/**
	 * "status" is also MEMBER_STATUS and OPPORTUNITY_STATUS; the table decides what its value
	 * means.
	 */
	public static final String DYNA_FILED_STATUS = "status"; //字段状态
	public static final String DYNA_FILED_ITEMS = "fieldItems"; //字段元素[值及值相对应的名称]
	public static final String DYNA_FILED_FORM_TYPE = "formtype"; //动态表单类型
	public static final String DYNA_FILED_SORT = "sort"; //排序码
	public static final String DYNA_FILED_COMPNAY_ADDRESS_DETAIL = "companyAddressDetail";  //公司详细地址
	/**
	 * This is the same "latitude"/"longitude" pair used by CHECKIN_ and CONTACTS_.
	 */
	public static final String DYNA_FILED_LATITUDE = "latitude";  //纬度地址
	public static final String DYNA_FILED_LONGITUDE = "longitude";//经度地址
	/**
	 * This is the same "groupId" as CONTACTS_GROUP_ID and MEMBER_GROUP_ID.
	 */
	public static final String DYNA_FILED_GROUP_ID = "groupId"; //所属团队

}
