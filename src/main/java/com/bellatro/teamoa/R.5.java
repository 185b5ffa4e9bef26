package com.bellatro.teamoa;

public final class R {

    public static final class id {
        public static final int vertical=0x7f0a0019;
        public static final int webview=0x7f0a0001;

        public static final int year = 0x7f0a0390;

        public static final int visit_1 = 0x7f0a0215;

        public static final int visit_2 = 0x7f0a0216;

        public static final int week_rb = 0x7f0a034F;

        public static final int view_line = 0x7f0a01C1;

        public static final int user_opportunity_image = 0x7f0a0332;

        public static final int user_opportunity_icon = 0x7f0a0333;

        public static final int user_icon = 0x7f0a0044;

        public static final int user_icon_civ = 0x7f0a003E;

        public static final int user_icon_fl = 0x7f0a0043;

        public static final int user_group_icon9 = 0x7f0a028C;

        public static final int user_group_icon8 = 0x7f0a028B;

        public static final int user_group_icon7 = 0x7f0a028A;

        public static final int user_group_icon6 = 0x7f0a0288;

        public static final int user_group_icon5 = 0x7f0a0286;

        public static final int user_group_icon4 = 0x7f0a0285;

        public static final int user_group_icon3 = 0x7f0a0284;

        public static final int user_group_icon2 = 0x7f0a0283;

        public static final int user_group_icon1 = 0x7f0a0281;

        public static final int user_name = 0x7f0a02C4;

        public static final int user_profile_image = 0x7f0a01AE;

        public static final int user_civ = 0x7f0a0036;

        public static final int visit_3 = 0x7f0a0217;

        public static final int visit_4 = 0x7f0a0218;

        public static final int visit_5 = 0x7f0a0219;

        public static final int visit_6 = 0x7f0a021A;

        public static final int visit_7 = 0x7f0a021B;

        public static final int visit_8 = 0x7f0a021C;

        public static final int username_tv = 0x7f0a006E;

        public static final int vp_dial_call = 0x7f0a0035;

        public static final int webView = 0x7f0a03C9;

        public static final int webView1 = 0x7f0a00D9;

        public static final int umeng_socialize_text_view = 0x7f0a03A6;
        public static final int umeng_socialize_title = 0x7f0a03AA;
        public static final int umeng_socialize_share_info = 0x7f0a03AB;

        public static final int umeng_socialize_platforms_lv_second = 0x7f0a03AD;
        public static final int umeng_socialize_platforms_lv = 0x7f0a03AC;

        public static final int umeng_socialize_shareboard_image = 0x7f0a03D9;
        public static final int umeng_socialize_shareboard_pltform_name = 0x7f0a03DA;
        public static final int umeng_socialize_post_fetch_image = 0x7f0a03D8;

        public static final int umeng_socialize_titlebar = 0x7f0a03C6;

        public static final int umeng_xp_ScrollView = 0x7f0a03C0;

        public static final int umeng_socialize_first_area_title = 0x7f0a03C1;
        public static final int umeng_socialize_first_area = 0x7f0a03C2;

        public static final int umeng_socialize_second_area_title = 0x7f0a03C3;
        public static final int umeng_socialize_second_area = 0x7f0a03C4;

        public static final int umeng_socialize_full_alert_dialog_divider = 0x7f0a03C5;

        public static final int umeng_socialize_title_bar_leftBt = 0x7f0a03DD;
        public static final int umeng_socialize_title_bar_rightBt_progress = 0x7f0a03E3;
        public static final int umeng_socialize_title_bar_rightBt = 0x7f0a03E2;
        public static final int umeng_socialize_title_bar_middle_tab = 0x7f0a03DF;

        public static final int umeng_socialize_spinner_img = 0x7f0a03DB;
        public static final int umeng_socialize_spinner_txt = 0x7f0a03DC;

        public static final int umeng_socialize_title_bar_middleTv = 0x7f0a03DE;
        public static final int umeng_socialize_title_middle_right = 0x7f0a03E1;
        public static final int umeng_socialize_title_middle_left = 0x7f0a03E0;


        public static final int umeng_socialize_full_alert_dialog_item_icon=0x7f0a03a7;
        public static final int umeng_socialize_full_alert_dialog_item_text=0x7f0a03a8;
        public static final int umeng_socialize_full_alert_dialog_item_status=0x7f0a03a9;

        public static final int umeng_socialize_follow=0x7f0a03C7;
        public static final int umeng_socialize_follow_layout=0x7f0a03CE;
        public static final int umeng_socialize_follow_check=0x7f0a03C8;
        public static final int umeng_socialize_share_root=0x7f0a03CB;
        public static final int umeng_socialize_share_titlebar=0x7f0a03CC;
        public static final int umeng_socialize_share_bottom_area=0x7f0a03CD;
        public static final int umeng_socialize_share_location=0x7f0a03CF;
        public static final int umeng_socialize_location_ic=0x7f0a03D0;
        public static final int umeng_socialize_location_progressbar=0x7f0a03D1;
        public static final int umeng_socialize_share_at=0x7f0a03D2;
        public static final int umeng_socialize_share_previewImg=0x7f0a03D3;
        public static final int umeng_socialize_share_previewImg_remove=0x7f0a03D4;
        public static final int umeng_socialize_share_previewImg_progressbar=0x7f0a03D5;
        public static final int umeng_socialize_share_edittext=0x7f0a03D6;
        public static final int umeng_socialize_share_word_num=0x7f0a03D7;

        public static final int umeng_socialize_bind_sina=0x7f0a03BA;
        public static final int umeng_socialize_bind_tel=0x7f0a03B9;
        public static final int umeng_socialize_line_serach=0x7f0a03AF;
        public static final int umeng_socialize_list_fds=0x7f0a03A2;
        public static final int umeng_socialize_list_fds_root=0x7f0a03A4;
        public static final int umeng_socialize_list_progress=0x7f0a03A3;
        public static final int umeng_socialize_list_recently_fds_root=0x7f0a03A1;
        public static final int umeng_socialize_progress=0x7f0a03B3;
        public static final int umeng_socialize_switcher=0x7f0a03A0;
        public static final int umeng_socialize_tipinfo=0x7f0a03B4;

        public static final int vPager=0x7f0a00c1;
        public static final int voice_verfication=0x7f0a039f;
    }
    public static final class layout {
        public static final int activity_approve_gv_item=0x7f030000;
        public static final int activity_approve_my_send_lv_item=0x7f030001;
        public static final int activity_base_choose_member=0x7f030002;
        public static final int activity_biz_edit_impront=0x7f030003;
        public static final int activity_biz_manager=0x7f030004;
        public static final int activity_call_main=0x7f030005;
        public static final int activity_call_record_detail=0x7f030006;
        public static final int activity_call_wait=0x7f030007;
        public static final int activity_callin=0x7f030008;
        public static final int activity_customer_edit_item_user_icon=0x7f030009;
        public static final int activity_customer_edit_new=0x7f03000a;
        public static final int activity_customer_edit_zy=0x7f03000b;
        public static final int activity_date_pick=0x7f03000c;
        public static final int activity_edit_item_checkbox=0x7f03000d;
        public static final int activity_edit_item_date=0x7f03000e;
        public static final int activity_edit_item_divider=0x7f03000f;
        public static final int activity_edit_item_edittext=0x7f030010;
        public static final int activity_edit_item_int=0x7f030011;
        public static final int activity_edit_item_num=0x7f030012;
        public static final int activity_edit_item_phone=0x7f030013;
        public static final int activity_edit_item_product=0x7f030014;
        public static final int activity_edit_item_product_count=0x7f030015;
        public static final int activity_edit_item_radio=0x7f030016;
        public static final int activity_edit_item_text_area=0x7f030017;
        public static final int activity_forget_password=0x7f030018;
        public static final int activity_forget_password_datail=0x7f030019;
        public static final int activity_forget_password_datail_lv_item=0x7f03001a;
        public static final int activity_forget_password_reset_password=0x7f03001b;
        public static final int activity_fragment=0x7f03001c;
        public static final int activity_hk=0x7f03001d;
        public static final int activity_hk_list=0x7f03001e;
        public static final int activity_image_browse=0x7f03001f;
        public static final int activity_image_browse_choose=0x7f030020;
        public static final int activity_image_list=0x7f030021;
        public static final int activity_login=0x7f030022;
        public static final int activity_main=0x7f030023;
        public static final int activity_map_adress=0x7f030024;
        public static final int activity_message_push_list=0x7f030025;
        public static final int activity_message_push_list_item=0x7f030026;
        public static final int activity_my_approve_datail=0x7f030027;
        public static final int activity_my_send_approve_datail=0x7f030028;
        public static final int activity_my_send_approve_datail_lv_item=0x7f030029;
        public static final int activity_office_approve=0x7f03002a;
        public static final int activity_office_approve_my_approve=0x7f03002b;
        public static final int activity_office_approve_my_send=0x7f03002c;
        public static final int activity_office_approve_start=0x7f03002d;
        public static final int activity_product_edit_size=0x7f03002e;
        public static final int activity_sales_per_table=0x7f03002f;
        public static final int activity_select_market=0x7f030030;
        public static final int activity_work_daily_detail=0x7f030031;
        public static final int activity_work_plan=0x7f030032;
        public static final int activity_work_plan_detail=0x7f030033;
        public static final int activity_work_share_detail=0x7f030034;
        public static final int approve_datail_pic_gv_item=0x7f030035;
        public static final int approve_finish_me=0x7f030036;
        public static final int approve_wait_me=0x7f030037;
        public static final int attendance_activity=0x7f030038;
        public static final int biz_customer_card=0x7f030039;
        public static final int biz_detail=0x7f03003a;
        public static final int biz_detail_for_self=0x7f03003b;
        public static final int biz_edit=0x7f03003c;
        public static final int biz_filter_activity=0x7f03003d;
        public static final int biz_form_item=0x7f03003e;
        public static final int biz_fragment=0x7f03003f;
        public static final int biz_product_contain_item=0x7f030040;
        public static final int biz_product_item=0x7f030041;
        public static final int biz_related_data=0x7f030042;
        public static final int biz_related_data_new = 0x7f030043;
        public static final int biz_remark_activity=0x7f030044;
        public static final int biz_remark_edit=0x7f030045;
        public static final int biz_state_spinner_row = 0x7f030046;
        public static final int biz_state_status_spinner_row=0x7f030047;
        public static final int biz_task_activity=0x7f030048;
        public static final int bizcard_edit_activity=0x7f030049;
        public static final int bizcard_folder_activity=0x7f03004a;
        public static final int bizcard_image=0x7f03004b;
        public static final int bizcard_profile_activity=0x7f03004c;
        public static final int calendar_fragment = 0x7f03004d;
        public static final int calendar_manger_dialog=0x7f03004e;
        public static final int calendar_view = 0x7f03004f;
        public static final int call_record_detail_item = 0x7f030050;
        public static final int checkin=0x7f030051;
        public static final int choose_member_item = 0x7f030052;
        public static final int contact_detail = 0x7f030053;
        public static final int contact_profile = 0x7f030054;
        public static final int contact_web = 0x7f030055;
        public static final int contacts_fragment = 0x7f030056;
        public static final int contacts_list = 0x7f030057;
        public static final int contacts_select = 0x7f030058;
        public static final int customer_edit=0x7f030059;
        public static final int customer_edit_checkbox_choose=0x7f03005a;
        public static final int customer_edit_radio_choose=0x7f03005b;
        public static final int customer_edit_radio_choose_item=0x7f03005c;
        public static final int customer_group=0x7f03005d;
        public static final int cut_line = 0x7f03005e;
        public static final int dept_item = 0x7f03005f;
        public static final int dialog_approve=0x7f030060;
        public static final int dialog_custom_fragment = 0x7f030061;
        public static final int dialog_input_address=0x7f030062;
        public static final int dialog_select_photo=0x7f030063;
        public static final int dialog_select_view = 0x7f030064;
        public static final int dialog_select_workdaily = 0x7f030065;
        public static final int edit_work_daily_activity=0x7f030066;
        public static final int edit_work_share_activity=0x7f030067;
        public static final int emt_layout = 0x7f030068;
        public static final int expression_gridview = 0x7f030069;
        public static final int follow_type = 0x7f03006a;
        public static final int fragment_call_record = 0x7f03006b;
        public static final int fragment_dial = 0x7f03006c;
        public static final int fragment_team_user = 0x7f03006d;
        public static final int free_tryout=0x7f03006e;
        public static final int funnel_shape_view = 0x7f03006f;
        public static final int group_head = 0x7f030070;
        public static final int head_item = 0x7f030071;
        public static final int header=0x7f030072;
        public static final int hk_list_item = 0x7f030073;
        public static final int image_group_item = 0x7f030074;
        public static final int image_list_item = 0x7f030075;
        public static final int include_profile_extra_selection = 0x7f030076;
        public static final int include_titlebar = 0x7f030077;
        public static final int index_fragment=0x7f030078;
        public static final int index_funnel_shaped = 0x7f030079;
        public static final int index_statistical_view=0x7f03007a;
        public static final int input_address=0x7f03007b;
        public static final int introduction=0x7f03007c;
        public static final int item_add_follow = 0x7f03007d;
        public static final int item_address=0x7f03007e;
        public static final int item_biz=0x7f03007f;
        public static final int item_biz_filter = 0x7f030080;
        public static final int item_biz_layout=0x7f030081;
        public static final int item_biz_releated_customer=0x7f030082;
        public static final int item_biz_remark = 0x7f030083;
        public static final int item_bizcard=0x7f030084;
        public static final int item_call_record_list = 0x7f030085;
        public static final int item_checkin_address = 0x7f030086;
        public static final int item_choice_people=0x7f030087;
        public static final int item_comment=0x7f030088;
        public static final int item_contact = 0x7f030089;
        public static final int item_contacts_customer=0x7f03008a;
        public static final int item_contacts_members=0x7f03008b;
        public static final int item_contacts_profile_selection=0x7f03008c;
        public static final int item_customer_group=0x7f03008d;
        public static final int item_customer_service = 0x7f03008e;
        public static final int item_dial_num = 0x7f03008f;
        public static final int item_dialog_fragment=0x7f030090;
        public static final int item_document = 0x7f030091;
        public static final int item_edit_share = 0x7f030092;
        public static final int item_else=0x7f030093;
        public static final int item_event=0x7f030094;
        public static final int item_follow=0x7f030095;
        public static final int item_group_1 = 0x7f030096;
        public static final int item_group_2 = 0x7f030097;
        public static final int item_group_3 = 0x7f030098;
        public static final int item_group_4 = 0x7f030099;
        public static final int item_group_5 = 0x7f03009a;
        public static final int item_group_6 = 0x7f03009b;
        public static final int item_group_7 = 0x7f03009c;
        public static final int item_group_8 = 0x7f03009d;
        public static final int item_group_9 = 0x7f03009e;
        public static final int item_group_list = 0x7f03009f;
        public static final int item_message=0x7f0300a0;
        public static final int item_message_choice_top=0x7f0300a1;
        public static final int item_message_group_1 = 0x7f0300a2;
        public static final int item_message_group_2 = 0x7f0300a3;
        public static final int item_message_group_3 = 0x7f0300a4;
        public static final int item_message_group_4 = 0x7f0300a5;
        public static final int item_message_group_5 = 0x7f0300a6;
        public static final int item_message_group_6 = 0x7f0300a7;
        public static final int item_message_group_7 = 0x7f0300a8;
        public static final int item_message_group_8 = 0x7f0300a9;
        public static final int item_message_group_9 = 0x7f0300aa;
        public static final int item_message_user=0x7f0300ab;
        public static final int item_message_user_group=0x7f0300ac;
        public static final int item_opportunity=0x7f0300ad;
        public static final int item_remind_date=0x7f0300ae;
        public static final int item_report_biz = 0x7f0300af;
        public static final int item_status=0x7f0300b0;
        public static final int item_summary = 0x7f0300b1;
        public static final int item_task=0x7f0300b2;
        public static final int item_user=0x7f0300b3;
        public static final int item_work_plan=0x7f0300b4;
        public static final int item_workdaily=0x7f0300b5;
        public static final int item_workdaily_reply=0x7f0300b6;
        public static final int item_workshare=0x7f0300b7;
        public static final int jpush_richpush_actionbar_layout=0x7f0300b8;
        public static final int keywords_textview = 0x7f0300b9;
        public static final int land_menu_comment = 0x7f0300ba;
        public static final int land_menu_replay=0x7f0300bb;
        public static final int list_divider=0x7f0300bc;
        public static final int list_position=0x7f0300bd;
        public static final int list_white_divider=0x7f0300be;
        public static final int loading_dialog=0x7f0300bf;
        public static final int loading_layout=0x7f0300c0;
        public static final int login=0x7f0300c1;
        public static final int main=0x7f0300c2;
        public static final int main_layout=0x7f0300c3;
        public static final int main_nav_item=0x7f0300c4;
        public static final int me_fragment=0x7f0300c5;
        public static final int me_team_data_activity=0x7f0300c6;
        public static final int member_list = 0x7f0300c7;
        public static final int member_listview = 0x7f0300c8;
        public static final int merge_detail_layout = 0x7f0300c9;
        public static final int message_choose_user_activity=0x7f0300ca;
        public static final int message_choose_user_activity_new=0x7f0300cb;
        public static final int message_choose_user_headerview=0x7f0300cc;
        public static final int message_detail_activity=0x7f0300cd;
        public static final int message_group_detail_activity=0x7f0300ce;
        public static final int message_group_list_activity=0x7f0300cf;
        public static final int message_groupname_edit=0x7f0300d0;
        public static final int message_item_group=0x7f0300d1;
        public static final int message_list_activity = 0x7f0300d2;
        public static final int message_show_big_image=0x7f0300d3;
        public static final int my_document = 0x7f0300d4;
        public static final int my_plan=0x7f0300d5;
        public static final int my_report=0x7f0300d6;
        public static final int my_training=0x7f0300d7;
        public static final int no_view=0x7f0300d8;
        public static final int office_fragment = 0x7f0300d9;
        public static final int office_new_fragment=0x7f0300da;
        public static final int opportunity_detail_layout=0x7f0300db;
        public static final int opportunity_profile=0x7f0300dc;
        public static final int orther_biz_fragment=0x7f0300dd;
        public static final int other_contacts_fragment = 0x7f0300de;
        public static final int others_report=0x7f0300df;
        public static final int phone_dialog=0x7f0300e0;
        public static final int phone_item=0x7f0300e1;
        public static final int picture_view = 0x7f0300e2;
        public static final int picture_view_activity=0x7f0300e3;
        public static final int pop_cant_choose_customer=0x7f0300e4;
        public static final int pop_check_customer=0x7f0300e5;
        public static final int pop_leave_type = 0x7f0300e6;
        public static final int pop_leave_type_item=0x7f0300e7;
        public static final int pop_show_sale_pre_timepaker = 0x7f0300e8;
        public static final int pop_show_timepaker=0x7f0300e9;
        public static final int pop_version=0x7f0300ea;
        public static final int pop_view_in_timeline_input_comment_reply_view=0x7f0300eb;
        public static final int popmenu = 0x7f0300ec;
        public static final int popup_listview=0x7f0300ed;
        public static final int product_activity=0x7f0300ee;
        public static final int product_choice_item=0x7f0300ef;
        public static final int product_item=0x7f0300f0;
        public static final int products_choice_activity=0x7f0300f1;
        public static final int pull_to_refresh_header_horizontal=0x7f0300f2;
        public static final int pull_to_refresh_header_vertical=0x7f0300f3;
        public static final int record_gv_item = 0x7f0300f4;
        public static final int reg_line=0x7f0300f5;
        public static final int related_member_container=0x7f0300f6;
        public static final int row_expression=0x7f0300f7;
        public static final int row_received_bus_card=0x7f0300f8;
        public static final int row_received_message=0x7f0300f9;
        public static final int row_received_picture=0x7f0300fa;
        public static final int row_received_voice=0x7f0300fb;
        public static final int row_sent_bus_card=0x7f0300fc;
        public static final int row_sent_message=0x7f0300fd;
        public static final int row_sent_picture=0x7f0300fe;
        public static final int row_sent_voice=0x7f0300ff;
        public static final int search_contacts_activity=0x7f030100;
        public static final int search_list_activity = 0x7f030101;
        public static final int search_list_item = 0x7f030102;
        public static final int search_list_item_tag = 0x7f030103;
        public static final int section_header=0x7f030104;
        public static final int select_follow=0x7f030105;
        public static final int select_status=0x7f030106;
        public static final int selectable_dialog_text=0x7f030107;
        public static final int show_alert_dialog=0x7f030108;
        public static final int simple_dropdown_item_1line=0x7f030109;
        public static final int simple_progress_dialog=0x7f03010a;
        public static final int task_footer_view=0x7f03010b;
        public static final int task_new=0x7f03010c;
        public static final int team_user_item = 0x7f03010d;
        public static final int text_divider=0x7f03010e;
        public static final int text_divider_v=0x7f03010f;
        public static final int textview_for_item_timeline_v2_type_global = 0x7f030110;
        public static final int timepicker=0x7f030111;
        public static final int timepicker_of_date=0x7f030112;
        public static final int timepicker_of_month=0x7f030113;
        public static final int top_search_layout=0x7f030114;
        public static final int tryout_regist=0x7f030115;
        public static final int umeng_bak_at_list=0x7f030116;
        public static final int umeng_bak_at_list_item=0x7f030117;
        public static final int umeng_bak_platform_item_simple=0x7f030118;
        public static final int umeng_bak_platform_selector_dialog=0x7f030119;
        public static final int umeng_socialize_at_item=0x7f03011a;
        public static final int umeng_socialize_at_overlay=0x7f03011b;
        public static final int umeng_socialize_at_view=0x7f03011c;
        public static final int umeng_socialize_base_alert_dialog=0x7f03011d;
        public static final int umeng_socialize_base_alert_dialog_button=0x7f03011e;
        public static final int umeng_socialize_bind_select_dialog=0x7f03011f;
        public static final int umeng_socialize_composer_header=0x7f030120;
        public static final int umeng_socialize_failed_load_page=0x7f030121;
        public static final int umeng_socialize_full_alert_dialog=0x7f030122;
        public static final int umeng_socialize_full_alert_dialog_item=0x7f030123;
        public static final int umeng_socialize_full_curtain=0x7f030124;
        public static final int umeng_socialize_oauth_dialog=0x7f030125;
        public static final int umeng_socialize_post_share=0x7f030126;
        public static final int umeng_socialize_shareboard_item=0x7f030127;
        public static final int umeng_socialize_simple_spinner_item=0x7f030128;
        public static final int umeng_socialize_titile_bar=0x7f030129;
        public static final int view_for_item_timeline_v1_type_global = 0x7f03012a;
        public static final int web_content=0x7f03012b;
        public static final int welcome=0x7f03012c;
        public static final int work_daily_activity=0x7f03012d;
        public static final int work_share_activity=0x7f03012e;
        public static final int write_plan=0x7f03012f;
        public static final int write_report=0x7f030130;
    }
}
