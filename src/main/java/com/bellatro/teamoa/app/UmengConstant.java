/*
 * Holds string keys for page and event statistics, grouped in the nested UMENG_EVENT class. Every
 * value is spelled exactly like its field name, so a key seen in the statistics can be traced back
 * by searching the code for that text. The class carries only constants and keeps no state.
 */
package com.bellatro.teamoa.app;

/**
 * 友盟使用的常量
 *
 */
public final class UmengConstant {
    /**
     * Umeng页面统计使用的常量
     *
     */
    public static final class UMENG_EVENT {
        public static final String Home = "Home";//首页
        public static final String Myself = "Myself";//我的
        public static final String Contacts = "Contacts";//联系人

        public static final String Registration = "Registration";//注册
        //签退
        public static final String Signout = "Signout";

        public static final String Myworkdocuments = "Myworkdocuments";//我的工作单据

        //我的业务
        public static final String Preliminarycommunication = "Preliminarycommunication";//初步接洽
        /**
         * Business stage events, listed from first contact through completed sale.
         */
        public static final String Initialfeedback = "Initialfeedback";//初次反馈
        public static final String Meetvisits = "Meetvisits";//会议拜访
        public static final String Continuetofollowup = "Continuetofollowup";//继续跟进
        public static final String Formaloffer = "Formaloffer";//正式报价
        public static final String Salescompletion = "Salescompletion";//销售完成

        public static final String Addcardforcustomers = "Addcardforcustomers";//给客户加卡片

        //我的工作计划
        public static final String Myworkplan = "Myworkplan";

        public static final String ICTenterprises = "ICTenterprises";
        public static final String ICTenterprisesteam = "ICTenterprisesteam";

        //设置
        public static final String Currentversion = "Currentversion";

        /**
         * Action keys with no group comment of their own: the funnel, creating contacts, calling,
         * messaging, work reports, reminders, and changing or capturing images.
         */
        public static final String Businessfunnel = "Businessfunnel";
        public static final String Newcontact = "Newcontact";
        public static final String Call = "Call";
        public static final String SendaMessage = "SendaMessage";
        public static final String Client = "Client";
        public static final String Newworkreport = "Newworkreport";
        public static final String BirthdayReminder = "BirthdayReminder";
        public static final String Calendarreminder = "Calendarreminder";
        public static final String Replacingtheimage = "Replacingtheimage";
        public static final String ScanningBusinessCards = "ScanningBusinessCards";
        public static final String Photograph = "Photograph";
        //团队管理
        public static final String Management = "Management";
        /********日程********/
        public static final String Showbirthday = "Showbirthday";
        /**
         * Schedule settings for showing or hiding birthdays, and for turning off birthday or
         * schedule reminders.
         */
        public static final String Notshowbirthday = "Notshowbirthday";
        public static final String Donotremindbirthday = "Donotremindbirthday";
        public static final String Donotremindschedule = "Donotremindschedule";


        /********我的*****业务****/
        public static final String NewBusiness="NewBusiness";
        /**
         * Creation, claiming and search actions under the business section.
         */
        public static final String NewCustomer="NewCustomer";
        public static final String Receiveopportunities="Receiveopportunities";
        public static final String Searchforcontacts="Searchforcontacts";

        /**
         * Same action as NewCustomer, but the prefix names the page it starts from, so the home
         * entry point is counted separately.
         */
        public static final String HomeNewCustomer="HomeNewCustomer";

        /**
         * Home-page counterpart of NewBusiness, kept as its own key for the same reason.
         */
        public static final String HomeNewBusiness="HomeNewBusiness";

        /**
         * Contacts-page counterpart of NewCustomer.
         */
        public static final String ContactNewCustomer="ContactNewCustomer";

        /**
         * Short keys for business views; their values repeat the field names exactly, like every
         * other key here.
         */
        public static final String Business="Business";
        public static final String Chance="Chance";
        public static final String Deal="Deal";
        public static final String Lost="Lost";

        //检索
        public static final String GlobalSearch="GlobalSearch";

        //新建日程
        public static final String NewSchedule="NewSchedule";

        /**
         * Remaining keys, kept in alphabetical order. They cover cards, contact import, group
         * chat, reports, performance and transfers.
         */
        public static final String AddfromContacts = "AddfromContacts";
        public static final String BusinessCards = "BusinessCards";
        public static final String Download = "Download";
        public static final String Edificator = "Edificator";
        public static final String FieldStatistics = "FieldStatistics";
        public static final String Filter = "Filter";
        public static final String GroupChat = "GroupChat";
        public static final String GroupInformation = "GroupInformation";
        public static final String Importfromcontacts = "Importfromcontacts";
        public static final String Keyreminder = "Keyreminder";
        public static final String ScanbusinesscardsAdd = "ScanbusinesscardsAdd";
        public static final String Schedule = "Schedule";
        public static final String Selectfromalbum = "Selectfromalbum";
        public static final String Sendcard = "Sendcard";
        public static final String Sendmessages = "Sendmessages";
        public static final String Team = "Team";
        public static final String TeamSalesReport = "TeamSalesReport";
        public static final String Test = "Test";
        public static final String TopPerformance = "TopPerformance";
        public static final String Transferservice = "Transferservice";
        public static final String View = "View";

    }
}
