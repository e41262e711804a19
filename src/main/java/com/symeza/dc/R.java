package com.symeza.dc;

public final class R {

	public static final class anim {
		/** 背景更换动画效果 **/
		public static final int bg_change = 0x7f040000;
		public static final int dc_alpha_anim = 0x7f040001;
		public static final int dc_alpha_anim_1 = 0x7f040002;
		public static final int dc_rotate_anim = 0x7f040003;
		public static final int dc_scale_anim = 0x7f040004;
		public static final int dc_translate_slide_left_in = 0x7f040005;
		public static final int dc_translate_slide_left_out = 0x7f040006;
		public static final int dc_translate_slide_right_in = 0x7f040007;
		public static final int dc_translate_slide_right_out = 0x7f040008;
		public static final int search_anim = 0x7f040009;
		public static final int shake = 0x7f04000a;
		public static final int update_loading_progressbar_anim = 0x7f04000b;
	}

	public static final class array {
		public static final int animationNameArray = 0x7f080000;

		public static final int infomationsNameArray = 0x7f080001;
		public static final int app_array = 0x7f080002;

	}

	public static final class attr {

	}

	public static final class color {

		public static final int app_row_bgcolor = 0x7f060000;
		public static final int button_text_normal = 0x7f060003;
		public static final int button_text_pressed = 0x7f060004;
		public static final int list_but_text = 0x7f060001;
		public static final int text_color = 0x7f060005;

		public static final int gray = 0x7f060002;
		public static final int black = 0x7f060006;
		public static final int white = 0x7f060007;
		public static final int grey = 0x7f060008;
		public static final int color_dark_grey = 0x7f060009;
		/** 全透明 */
		public static final int transparent = 0x7f06000b;
		public static final int red = 0x7f06000a;

		public static final int grey_black = 0x7f06000c;
		public static final int main_color = 0x7f06000d;
		public static final int titlecolor = 0x7f060013;
		public static final int statecolor = 0x7f060014;

		public static final int opinion_bg = 0x7f060016;
		public static final int blue = 0x7f06000f;
		public static final int light_blue = 0x7f060015;
		/** 选中颜色 */
		public static final int selected = 0x7f060011;
		/** 未选中颜色 */
		public static final int unselected = 0x7f060012;

		public static final int click_bg = 0x7f060010;

		public static final int top_bg = 0x7f060017;
		public static final int login_bg = 0x7f06000e;

		public static final int mop_about_version = 0x7f060018;
		public static final int mop_about_rights = 0x7f060019;
		public static final int mop_notice_bg = 0x7f06001a;
		public static final int divide_line = 0x7f06001b;
		public static final int progress_color = 0x7f06001c;

		public static final int btn_text = 0x7f06001d;

	}

	public static final class dimen {
		public static final int pciture_view_pager_margin = 0x7f070000;
		public static final int picture_action_bar_button_margin = 0x7f070001;
		public static final int picture_action_bar_height = 0x7f070002;
		public static final int picture_action_bar_page_index_text_size = 0x7f07000c;

		public static final int picture_album_column_margin = 0x7f070009;
		public static final int picture_album_item_title_height = 0x7f07000b;
		public static final int picture_album_text_margin = 0x7f070008;
		public static final int picture_album_title_text_size = 0x7f070004;

		public static final int picture_album_top_margin = 0x7f07000a;
		public static final int picture_album_view_margin = 0x7f070006;
		public static final int picture_album_view_margin_bottom = 0x7f070007;
		public static final int picture_count_text_size = 0x7f070005;

		public static final int picture_loading_text_top_margin = 0x7f07000e;
		public static final int picture_pull_to_refresh_loading_text_size = 0x7f07000f;

		public static final int picture_pull_to_refresh_last_update_time_text_size = 0x7f070010;
		public static final int picture_pull_to_refresh_last_update_time_top_margin = 0x7f070011;
		public static final int picture_pull_to_refresh_footer_height = 0x7f070012;
		public static final int picture_reload_text_size = 0x7f070003;
		public static final int picture_user_guide_margin = 0x7f07000d;

	}

	public static final class drawable {

		public static final int add_icon = 0x7f020000;
		public static final int add_recipent = 0x7f020001;
		public static final int alert_btn_left = 0x7f020002;
		public static final int alert_btn_left_pressed = 0x7f020003;
		public static final int alert_btn_right = 0x7f020004;
		public static final int alert_btn_right_pressed = 0x7f020005;
		public static final int alert_dialog_bg = 0x7f020006;
		public static final int app_list = 0x7f020007;
		public static final int app_list_backgroup = 0x7f020008;
		public static final int app_list_corner_round = 0x7f020009;
		public static final int app_list_corner_round_bottom = 0x7f02000a;
		public static final int app_list_corner_round_top = 0x7f02000b;
		public static final int app_list_corner_shape = 0x7f02000c;
		public static final int app_name = 0x7f02000d;
		public static final int app_store = 0x7f02000e;
		public static final int appicon_report = 0x7f02000f;
		public static final int appstore_btn_install_pressed_shape = 0x7f020010;
		public static final int appstore_btn_install_unpressed_shape = 0x7f020011;
		public static final int appstore_btn_uninstall_pressed_shape = 0x7f020012;
		public static final int appstore_btn_uninstall_unpressed_shape = 0x7f020013;
		public static final int arrow = 0x7f020014;
		public static final int arrow_down = 0x7f020015;
		public static final int arrow_right = 0x7f020016;
		public static final int arrow_selector = 0x7f020017;
		public static final int arrow_up = 0x7f020018;
		public static final int back = 0x7f020019;
		public static final int back_color_selector = 0x7f02001a;
		public static final int backgroud = 0x7f02001b;
		public static final int backgroud_view = 0x7f02001c;
		public static final int bg_cloudy = 0x7f02001d;
		public static final int bg_overcast = 0x7f02001e;
		public static final int bg_rainy = 0x7f02001f;
		public static final int bg_sunny = 0x7f020020;
		public static final int bg_thundery = 0x7f020021;
		public static final int bt_nav_back_blue = 0x7f020022;
		public static final int bt_nav_back_blue_ = 0x7f020023;
		public static final int bt_nav_back_blue_all = 0x7f020024;
		public static final int btn_back_pressed = 0x7f020025;
		public static final int btn_back_unpressed = 0x7f020026;
		public static final int btn_check_off = 0x7f020027;
		public static final int btn_check_on = 0x7f020028;
		public static final int btn_cicle_normal = 0x7f020029;
		public static final int btn_cicle_press = 0x7f02002a;
		public static final int btn_selector = 0x7f02002b;
		public static final int btn_text_color_selector = 0x7f02002c;
		public static final int btn_title_back_selector = 0x7f02002d;
		public static final int centre_title_bg = 0x7f02002e;
		public static final int check_box_d = 0x7f02002f;
		public static final int check_box_s = 0x7f020030;
		public static final int checkbox_selector = 0x7f020031;
		public static final int click_color = 0x7f020032;
		public static final int color_selector = 0x7f020033;
		public static final int com_default_image = 0x7f020034;
		public static final int common_list_divider = 0x7f020035;
		public static final int contacts_tab = 0x7f020036;
		public static final int contacts_tab_selected = 0x7f020037;
		public static final int content_ico_dian = 0x7f020038;
		public static final int conversation_writesms = 0x7f020039;
		public static final int corners_bg = 0x7f02003a;
		public static final int dc_common_pic_btn1_normal = 0x7f02003b;
		public static final int dc_common_pic_btn1_selected = 0x7f02003c;
		public static final int dc_common_pic_btn2_normal = 0x7f02003d;
		public static final int dc_common_pic_btn2_selected = 0x7f02003e;
		public static final int dc_common_pic_cb_off = 0x7f02003f;
		public static final int dc_common_pic_cb_off_pressed = 0x7f020040;
		public static final int dc_common_pic_cb_off_selected = 0x7f020041;
		public static final int dc_common_pic_cb_on = 0x7f020042;
		public static final int dc_common_pic_cb_on_pressed = 0x7f020043;
		public static final int dc_common_pic_cb_on_selected = 0x7f020044;
		public static final int dc_common_style_btn_1 = 0x7f020045;
		public static final int dc_common_style_btn_2 = 0x7f020046;
		public static final int dc_common_style_cb_1 = 0x7f020047;
		public static final int dc_home_update = 0x7f020048;
		public static final int dc_login_pic_et01 = 0x7f020049;
		public static final int dc_login_pic_et02 = 0x7f02004a;
		public static final int dc_login_style_et = 0x7f02004b;

		public static final int dc_notification_icon = 0x7f02004c;
		public static final int dc_start_loading_checked = 0x7f02004d;
		public static final int dc_start_loading_uncheck = 0x7f02004e;
		public static final int dc_tab_message_browser = 0x7f02004f;
		public static final int dc_tab_message_browser2 = 0x7f020050;
		public static final int dc_tab_message_detail_backicon = 0x7f020051;
		public static final int dc_tab_message_read = 0x7f020052;
		public static final int dc_tab_message_sender = 0x7f020053;
		public static final int dc_tab_message_unread = 0x7f020054;
		public static final int dc_tabs_radiobutton_background = 0x7f020055;
		public static final int dc_tabs_title_ibtn_01 = 0x7f020056;
		public static final int dc_tabs_title_ibtn_01_selected = 0x7f020057;
		public static final int dc_tabs_title_ibtn_02 = 0x7f020058;
		public static final int dc_tabs_title_ibtn_02_selected = 0x7f020059;
		public static final int dc_tabs_title_style_01 = 0x7f02005a;
		public static final int dc_tabs_title_style_02 = 0x7f02005b;
		public static final int default_backgroud = 0x7f02005c;
		public static final int default_ptr_rotate = 0x7f02005d;
		public static final int download_anim_background = 0x7f02005e;
		public static final int download_bar = 0x7f02005f;
		public static final int download_button = 0x7f020060;
		public static final int download_button_normal = 0x7f020061;
		public static final int download_button_pressed = 0x7f020062;
		public static final int download_load = 0x7f020063;
		public static final int download_progressbar_layer = 0x7f020064;
		public static final int download_title_selector = 0x7f020065;
		public static final int edit_border = 0x7f020066;
		public static final int edit_text = 0x7f020067;
		public static final int edit_text_bg = 0x7f020068;
		public static final int eos = 0x7f020069;
		public static final int exclamation = 0x7f02006a;
		public static final int exitbtn_selector = 0x7f02006b;
		public static final int history_ver = 0x7f02006c;
		public static final int home_app = 0x7f02006d;
		public static final int home_app_tab = 0x7f02006e;
		public static final int home_ico_add = 0x7f02006f;
		public static final int home_ico_list = 0x7f020070;
		public static final int home_ico_list_false = 0x7f020071;
		public static final int home_ico_notice = 0x7f020072;
		public static final int home_ico_sound = 0x7f020073;
		public static final int home_message = 0x7f020074;
		public static final int home_message_tab = 0x7f020075;
		public static final int home_my = 0x7f020076;
		public static final int home_select = 0x7f020077;
		public static final int home_selected = 0x7f020078;
		public static final int home_setting = 0x7f020079;
		public static final int home_setting_tab = 0x7f02007a;
		public static final int home_title = 0x7f02007b;
		public static final int home_va_selector = 0x7f02007c;
		public static final int ic_launcher = 0x7f02007d;
		public static final int ic_menu_add = 0x7f02007e;
		public static final int ic_menu_add_selected = 0x7f02007f;
		public static final int ic_multi_select = 0x7f020080;
		public static final int ic_multi_select_disabled = 0x7f020081;
		public static final int ic_multi_select_normal = 0x7f020082;
		public static final int ic_multi_select_press = 0x7f020083;
		public static final int icon = 0x7f020084;
		public static final int icon_bg = 0x7f020085;
		public static final int icon_call = 0x7f020086;
		public static final int icon_report = 0x7f020087;
		public static final int icon_vip = 0x7f020088;
		public static final int icons_product = 0x7f020089;
		public static final int image_list_open_item = 0x7f02008a;
		public static final int image_list_open_item_selected = 0x7f02008b;
		public static final int image_list_open_item_selector = 0x7f02008c;
		public static final int image_list_refresh_tip = 0x7f02008d;
		public static final int image_list_selected_background = 0x7f02008e;
		public static final int incoming = 0x7f02008f;
		public static final int incoming_selected = 0x7f020090;
		public static final int incoming_selector = 0x7f020091;
		public static final int item_pressed = 0x7f020092;
		public static final int line = 0x7f020093;
		public static final int list_item_selector = 0x7f020094;
		public static final int loading = 0x7f020095;
		public static final int loading_01 = 0x7f020096;
		public static final int loading_02 = 0x7f020097;
		public static final int loading_03 = 0x7f020098;
		public static final int loading_04 = 0x7f020099;
		public static final int loading_05 = 0x7f02009a;
		public static final int loading_06 = 0x7f02009b;
		public static final int loading_07 = 0x7f02009c;
		public static final int loading_08 = 0x7f02009d;
		public static final int loading_09 = 0x7f02009e;
		public static final int loading_10 = 0x7f02009f;
		public static final int loading_11 = 0x7f0200a0;
		public static final int loading_bg = 0x7f0200a1;
		public static final int login_bg = 0x7f0200a2;
		public static final int login_btn = 0x7f0200a3;
		public static final int login_btn_s = 0x7f0200a4;
		public static final int login_frame = 0x7f0200a5;
		public static final int login_input_bg = 0x7f0200a6;
		public static final int login_lock_blue = 0x7f0200a7;
		public static final int login_lock_gray = 0x7f0200a8;
		public static final int login_lock_selector = 0x7f0200a9;
		public static final int login_selector = 0x7f0200aa;
		public static final int login_user_blue = 0x7f0200ab;
		public static final int login_user_gray = 0x7f0200ac;
		public static final int login_user_selector = 0x7f0200ad;
		public static final int loginbtn_selector = 0x7f0200ae;
		public static final int logo = 0x7f0200af;
		public static final int menu = 0x7f0200b0;
		public static final int menu_search = 0x7f0200b1;
		public static final int mobile_ico_back = 0x7f0200b2;
		public static final int mop_about = 0x7f0200b3;
		public static final int more_app = 0x7f0200b4;
		public static final int msg_setup = 0x7f0200b5;
		public static final int nav_bottom_bg = 0x7f0200b6;
		public static final int nav_bottom_bg_default = 0x7f0200b7;
		public static final int nav_bottom_bg_select = 0x7f0200b8;
		public static final int nav_top_bg = 0x7f0200b9;
		public static final int news_list_item_title_selector = 0x7f0200ba;
		public static final int nocolor = 0x7f0200bb;
		public static final int notice = 0x7f0200bc;
		public static final int notice_bg = 0x7f0200bd;
		public static final int notice_selector = 0x7f0200be;
		public static final int notice_selector_bg = 0x7f0200bf;
		public static final int notification = 0x7f0200c0;
		public static final int opinion_edit_shape = 0x7f0200c1;
		public static final int outgoing = 0x7f0200c2;
		public static final int outgoing_selected = 0x7f0200c3;
		public static final int outgoing_selector = 0x7f0200c4;
		public static final int people_head = 0x7f0200c5;
		public static final int phone_back_selector = 0x7f0200c6;
		public static final int phone_color = 0x7f0200c7;
		public static final int product_blue = 0x7f0200c8;
		public static final int product_grey = 0x7f0200c9;
		public static final int product_iplc = 0x7f0200ca;
		public static final int product_other = 0x7f0200cb;
		public static final int product_selector = 0x7f0200cc;
		public static final int product_uc = 0x7f0200cd;
		public static final int product_vpn = 0x7f0200ce;
		public static final int progress = 0x7f0200cf;
		public static final int progress_bg = 0x7f0200d0;
		public static final int progress_round = 0x7f0200d1;
		public static final int progressbar_bg = 0x7f0200d2;
		public static final int rb_blue_bg = 0x7f0200d3;
		public static final int rounded_edittext = 0x7f0200d4;
		public static final int rounded_edittext_focused = 0x7f0200d5;
		public static final int seacher_bar_bg = 0x7f0200d6;

		public static final int search = 0x7f0200d7;
		public static final int search_bar_selector = 0x7f0200d8;
		public static final int search_pressed = 0x7f0200d9;
		public static final int setting_backcolor = 0x7f0200da;
		public static final int setting_backcolorselector = 0x7f0200db;
		public static final int setting_clickcolor = 0x7f0200dc;
		public static final int setting_set = 0x7f0200dd;
		public static final int shape = 0x7f0200de;

		public static final int shape_bg_listview = 0x7f0200df;
		public static final int shape_blue = 0x7f0200e0;
		public static final int shape_exit = 0x7f0200e1;
		public static final int shape_exit_press = 0x7f0200e2;
		public static final int shape_grey = 0x7f0200e3;
		public static final int shape_press = 0x7f0200e4;
		public static final int shape_red = 0x7f0200e5;
		public static final int shape_white = 0x7f0200e6;
		public static final int slide_item_selector = 0x7f0200e7;
		public static final int slidemenu_about = 0x7f0200e8;
		public static final int slidemenu_arrow = 0x7f0200e9;
		public static final int slidemenu_line = 0x7f0200ea;
		public static final int slidemenu_remind = 0x7f0200eb;
		public static final int slidemenu_user = 0x7f0200ec;
		public static final int slidemenu_ver = 0x7f0200ed;
		public static final int slidmenu_bg = 0x7f0200ee;
		public static final int soft_list_continue_pressed = 0x7f0200ef;
		public static final int soft_list_delete_pressed = 0x7f0200f0;
		public static final int soft_list_download_pressed = 0x7f0200f1;
		public static final int soft_list_install_pressed = 0x7f0200f2;
		public static final int soft_list_suspend_pressed = 0x7f0200f3;
		public static final int state_selector = 0x7f0200f4;
		public static final int status_blue = 0x7f0200f5;
		public static final int status_grey = 0x7f0200f6;
		public static final int tab_category_normal = 0x7f0200f7;
		public static final int tab_center_normal = 0x7f0200f8;
		public static final int tab_home_normal = 0x7f0200f9;
		public static final int tab_rank_normal = 0x7f0200fa;
		public static final int tabclose = 0x7f0200fb;
		public static final int theme_menu_selected_bg = 0x7f0200fc;
		public static final int time_blue = 0x7f0200fd;
		public static final int time_grey = 0x7f0200fe;
		public static final int time_selector = 0x7f0200ff;
		public static final int title_bar_background = 0x7f020100;
		public static final int title_bar_background_pressed = 0x7f020101;
		public static final int title_bg = 0x7f020102;
		public static final int toast_frame = 0x7f020103;

		public static final int wifi_bg = 0x7f020104;
		public static final int xlistview_arrow = 0x7f020105;
		public static final int xsearch_loading = 0x7f020106;
		public static final int xsearch_msg_pull_arrow_down = 0x7f020107;
		public static final int yesno_button = 0x7f020108;
		public static final int yesno_button_bg = 0x7f020109;
		public static final int yesno_button_selected_bg = 0x7f02010a;
		public static final int color_background = 0x7f02010b;

	}

	public static final class id {

		public static final int ItemImage = 0x7f0a006a;
		public static final int ItemText = 0x7f0a006b;

		public static final int Layoutlayout_top = 0x7f0a0088;
		public static final int alert_content = 0x7f0a006e;

		public static final int alert_title = 0x7f0a006d;
		public static final int alert_view = 0x7f0a006f;
		public static final int all = 0x7f0a0078;
		public static final int area = 0x7f0a0085;
		public static final int back = 0x7f0a009c;
		public static final int bg_weather = 0x7f0a00cf;

		public static final int btnStart = 0x7f0a0080;
		public static final int btn_cancel = 0x7f0a0071;
		public static final int btn_confirm = 0x7f0a0072;
		public static final int btn_installed = 0x7f0a000a;
		public static final int btn_uninstalled = 0x7f0a0009;
		public static final int btn_view = 0x7f0a0070;

		public static final int button = 0x7f0a0047;
		public static final int checkbox = 0x7f0a0077;
		public static final int city = 0x7f0a00d6;

		public static final int contact_select = 0x7f0a0086;
		public static final int ctspmt_radiogroup = 0x7f0a0019;

		public static final int date1 = 0x7f0a0040;
		public static final int date2 = 0x7f0a0043;
		public static final int delete = 0x7f0a0064;
		public static final int img = 0x7f0a005f;
		public static final int img_sys = 0x7f0a0028;
		public static final int img_user = 0x7f0a0049;
		public static final int isread = 0x7f0a0082;
		public static final int list = 0x7f0a0055;
		public static final int progress1 = 0x7f0a0062;
		public static final int text1 = 0x7f0a0048;
		public static final int time1 = 0x7f0a0041;
		public static final int time2 = 0x7f0a0044;
		public static final int listLinearLayout = 0x7f0a0054;

		public static final int user_name = 0x7f0a0057;
		public static final int relativeLayout1 = 0x7f0a0056;
		public static final int textview1 = 0x7f0a0060;
		public static final int textview2 = 0x7f0a0061;
		public static final int pause = 0x7f0a0063;
		public static final int linearLayout2 = 0x7f0a0065;
		public static final int delete_download = 0x7f0a0066;
		public static final int detail_download = 0x7f0a0067;
		public static final int list_progress = 0x7f0a0068;
		public static final int myGrid = 0x7f0a0069;
		public static final int tabclose = 0x7f0a006c;
		public static final int down_app_percent_tv = 0x7f0a00ab;
		public static final int down_app_name_tv = 0x7f0a00ac;
		public static final int down_app_icon_iv = 0x7f0a00ad;
		public static final int down_app_progressbar = 0x7f0a00ae;
		public static final int pointPathView = 0x7f0a00af;
		public static final int ios_progressbar = 0x7f0a00b0;

		public static final int dc_tab_rbtn_01 = 0x7f0a0059;
		public static final int top_btn_left = 0x7f0a005c;
		public static final int top_opinion_title = 0x7f0a005d;
		public static final int top_btn_right = 0x7f0a005e;
		public static final int dc_tab_rbtn_02 = 0x7f0a005a;
		public static final int dc_tab_rbtn_03 = 0x7f0a005b;
		public static final int imageView = 0x7f0a0058;
		public static final int dc_tab_message_child_detail = 0x7f0a0038;
		public static final int dc_tab_message_child_image = 0x7f0a0035;
		public static final int dc_tab_message_child_layout = 0x7f0a0034;
		public static final int dc_tab_message_child_recvtime = 0x7f0a0037;
		public static final int dc_tab_message_child_title = 0x7f0a0036;
		public static final int dc_tab_message_detail_item_content = 0x7f0a0026;
		public static final int dc_tab_message_detail_item_image = 0x7f0a0024;
		public static final int dc_tab_message_detail_item_layout = 0x7f0a0023;
		public static final int dc_tab_message_detail_item_recvtime = 0x7f0a0027;
		public static final int dc_tab_message_detail_item_title = 0x7f0a0025;
		public static final int dc_tab_message_list = 0x7f0a0022;
		public static final int dc_tab_message_msg_num = 0x7f0a003a;
		public static final int dc_tab_message_sender = 0x7f0a0039;
		public static final int dc_tab_message_tubiao = 0x7f0a003b;
		public static final int search_condition = 0x7f0a003c;
		public static final int search_system = 0x7f0a003d;
		public static final int spinner_system = 0x7f0a003e;
		public static final int search_begin = 0x7f0a003f;
		public static final int search_finish = 0x7f0a0042;
		public static final int spinner_status = 0x7f0a0046;
		public static final int search_status = 0x7f0a0045;
		public static final int setting_jcgx = 0x7f0a004c;
		public static final int setting_tcdl = 0x7f0a004d;
		public static final int setting_bgmm = 0x7f0a004e;
		public static final int setting_spsz = 0x7f0a004f;
		public static final int setting_ghzh = 0x7f0a0050;
		public static final int setting_xgmm = 0x7f0a0051;
		public static final int setting_animation = 0x7f0a0052;
		public static final int setting_infomation = 0x7f0a0053;

		public static final int finish = 0x7f0a0079;
		public static final int message_add = 0x7f0a008c;
		public static final int message_contact = 0x7f0a008b;
		public static final int message_confirm = 0x7f0a0032;

		public static final int confirm_pwd = 0x7f0a009a;
		public static final int confirm_new_pwd = 0x7f0a0098;
		public static final int tip_pwd = 0x7f0a0099;
		public static final int webview = 0x7f0a00dc;

		// weather
		public static final int humidity = 0x7f0a00d9;
		public static final int elevation = 0x7f0a00da;
		public static final int temperature = 0x7f0a00d8;
		public static final int status = 0x7f0a00d7;
		public static final int wind = 0x7f0a00db;
		public static final int menu_switcher = 0x7f0a00d0;
		public static final int user_layout = 0x7f0a00d1;
		public static final int usr_name = 0x7f0a00d2;
		public static final int weather_info_layout = 0x7f0a00d4;
		public static final int weather_error = 0x7f0a00d5;
		public static final int weather_title = 0x7f0a000c;

		public static final int loginRoot = 0x7f0a007d;
		public static final int logo = 0x7f0a007e;
		public static final int logoname = 0x7f0a007f;
		public static final int app_list = 0x7f0a000b;
		public static final int app_common_view_list = 0x7f0a0021;

		public static final int myLocationText = 0x7f0a000f;
		public static final int mLinearLayout = 0x7f0a0010;

		public static final int login_edit_account = 0x7f0a0011;
		public static final int login_edit_pwd = 0x7f0a0012;
		public static final int login_autologin_iv = 0x7f0a0013;
		public static final int save_password = 0x7f0a0014;
		public static final int login_btn_login = 0x7f0a0015;

		public static final int old_pwd = 0x7f0a0016;
		public static final int new_pwd = 0x7f0a0017;

		public static final int login_text = 0x7f0a001a;
		public static final int login_paint = 0x7f0a001b;
		public static final int refer_top = 0x7f0a001c;

		public static final int opinion_edit_content = 0x7f0a001d;
		public static final int opinion_edit_email = 0x7f0a001e;
		public static final int opinion_submit = 0x7f0a001f;

		public static final int progressBarLoadingDetailView = 0x7f0a0020;

		public static final int sec_pwd = 0x7f0a0018;

		public static final int sliding_menu = 0x7f0a0097;
		public static final int search_text = 0x7f0a008d;
		public static final int writelist = 0x7f0a008f;
		public static final int search_button = 0x7f0a008e;
		public static final int search_content = 0x7f0a009d;
		public static final int search = 0x7f0a009e;

		public static final int selected = 0x7f0a0090;
		public static final int mop_about = 0x7f0a0091;
		public static final int mop_about_version = 0x7f0a0092;
		public static final int mop_about_bottom = 0x7f0a0093;
		public static final int mop_about_rights3 = 0x7f0a0094;
		public static final int mop_about_rights2 = 0x7f0a0095;
		public static final int mop_about_rights1 = 0x7f0a0096;
		public static final int mop_text = 0x7f0a009b;

		public static final int progress = 0x7f0a00b2;
		public static final int progress_msg = 0x7f0a00b1;

		public static final int message_icon = 0x7f0a007a;
		public static final int message_text = 0x7f0a007b;
		public static final int message_submit = 0x7f0a007c;

		/** 消息详细界面 **/
		public static final int messagedetail_row_name = 0x7f0a0074;
		public static final int messagedetail_row_date = 0x7f0a0075;
		public static final int messagedetail_row_text = 0x7f0a0076;

		public static final int qipao = 0x7f0a0073;
		public static final int edit_content = 0x7f0a002b;
		public static final int edit_date = 0x7f0a002d;
		public static final int edit_status = 0x7f0a002f;
		public static final int message_open = 0x7f0a0030;
		public static final int message_anwser = 0x7f0a0031;
		public static final int message_delete = 0x7f0a0033;
		public static final int text_content = 0x7f0a002a;
		public static final int text_sys = 0x7f0a0029;
		public static final int text_date = 0x7f0a002c;
		public static final int text_status = 0x7f0a002e;
		public static final int text_user = 0x7f0a004a;
		public static final int text_phone = 0x7f0a004b;

		public static final int progressloading_layout = 0x7f0a0087;
		public static final int left_textView = 0x7f0a0089;
		public static final int loadAni = 0x7f0a008a;
		public static final int fea_del = 0x7f0a0084;
		public static final int info = 0x7f0a0083;
		public static final int title = 0x7f0a0081;

		public static final int usr_organization = 0x7f0a00d3;

		public static final int pull_to_refresh_header_content = 0x7f0a00b6;
		public static final int pull_to_refresh_header_text = 0x7f0a00b7;
		public static final int pull_to_refresh_header_hint_textview = 0x7f0a00b8;
		public static final int pull_to_refresh_last_update_time_text = 0x7f0a00b9;
		public static final int pull_to_refresh_header_time = 0x7f0a00ba;
		public static final int pull_to_refresh_header_arrow = 0x7f0a00bb;
		public static final int pull_to_refresh_header_progressbar = 0x7f0a00bc;
		public static final int pull_to_load_footer_content = 0x7f0a00b3;
		public static final int pull_to_load_footer_progressbar = 0x7f0a00b4;
		public static final int pull_to_load_footer_hint_textview = 0x7f0a00b5;

		public static final int slide_about = 0x7f0a00c9;
		public static final int slide_ver_text = 0x7f0a00c2;
		public static final int slid_ver_img = 0x7f0a00c1;
		public static final int slide_history_img = 0x7f0a00c7;
		public static final int slide_history_text = 0x7f0a00c8;
		public static final int slide_opinion_img = 0x7f0a00c4;
		public static final int slide_opinion_text = 0x7f0a00c5;
		public static final int slide_exit = 0x7f0a00bf;
		public static final int slide_history_ver = 0x7f0a00c6;
		public static final int slid_about_img = 0x7f0a00ca;
		public static final int slide_about_text = 0x7f0a00cb;
		public static final int slide_menu = 0x7f0a00bd;
		public static final int slide_ver = 0x7f0a00c0;
		public static final int slide_opinion = 0x7f0a00c3;

		public static final int notice_view = 0x7f0a009f;
		public static final int notice_item_layout = 0x7f0a00a0;
		public static final int notice_image = 0x7f0a00a1;
		public static final int notice_title = 0x7f0a00a2;
		public static final int notice_time = 0x7f0a00a3;
		public static final int notice_item_1 = 0x7f0a00a4;
		public static final int notice_title_1 = 0x7f0a00a5;
		public static final int notice_item_2 = 0x7f0a00a6;
		public static final int notice_title_2 = 0x7f0a00a7;
		public static final int notice_item_3 = 0x7f0a00a8;
		public static final int notice_title_3 = 0x7f0a00a9;
		public static final int notice_more = 0x7f0a00aa;
		public static final int notice_list = 0x7f0a000d;
		public static final int nav_imgBtn_back = 0x7f0a00cc;
		public static final int nav_imgBtn_to = 0x7f0a00ce;
		public static final int navigationView = 0x7f0a00cd;
		public static final int row_app_layout = 0x7f0a0000;
		public static final int row_app_icon = 0x7f0a0001;
		public static final int row_app_name = 0x7f0a0002;
		public static final int row_app_size = 0x7f0a0003;
		public static final int row_app_action_btn = 0x7f0a0004;
		public static final int iv_icon = 0x7f0a0005;
		public static final int tv_name = 0x7f0a0006;
		public static final int item_image = 0x7f0a0007;
		public static final int store_title = 0x7f0a0008;
		public static final int gv_apps = 0x7f0a000e;

		public static final int head_view = 0x7f0a00be;

	}

	public static final class layout {

		public static final int app_common_item = 0x7f030000;
		public static final int app_grid_item = 0x7f030001;
		public static final int app_items = 0x7f030002;
		public static final int app_store_layout = 0x7f030003;
		public static final int centre_layout = 0x7f030004;
		/** 地图详情页面 **/
		public static final int dc_ditu = 0x7f030005;
		/** 登陆界面 **/
		public static final int dc_login = 0x7f030006;
		/** 密码修改界面 **/
		public static final int dc_login_modify_password = 0x7f030007;
		public static final int dc_login_tabs = 0x7f030008;
		/** 设置界面 **/
		public static final int dc_setting_opinion = 0x7f030009;
		public static final int dc_start = 0x7f03000a;
		public static final int dc_store = 0x7f03000b;
		/** tab_search */
		public static final int dc_tab_inquiry = 0x7f03000c;

		/** tab消息主界面 ***/
		public static final int dc_tab_message = 0x7f03000d;
		/** 详情界面的子界面 */
		public static final int dc_tab_message_detai_item = 0x7f03000e;
		/** 详情页面 ***/
		public static final int dc_tab_message_detail = 0x7f03000f;
		public static final int dc_tab_message_member_childitem = 0x7f030010;
		public static final int dc_tab_message_member_listview = 0x7f030011;
		public static final int dc_tab_message_setting = 0x7f030012;
		public static final int dc_tab_message_setting_spinner = 0x7f030013;
		/** 日程 ***/
		public static final int dc_tab_schedule = 0x7f030014;
		public static final int dc_tab_setting = 0x7f030015;
		public static final int dc_tab_setting_preference = 0x7f030016;
		public static final int dc_tab_setting_spsz = 0x7f030017;
		public static final int dc_tab_setting_spsz_listview = 0x7f030018;
		public static final int dc_tabs = 0x7f030019;
		/** 通用顶部导航栏 ***/
		public static final int dc_top_panel = 0x7f03001a;
		public static final int download_list_layout = 0x7f03001b;
		public static final int download_main = 0x7f03001c;
		public static final int grid_1 = 0x7f03001d;

		public static final int grid_view = 0x7f03001e;
		public static final int layout_alert_dialog = 0x7f03001f;
		public static final int list_message_detail_sys = 0x7f030020;
		public static final int list_message_detail_sys_me_item = 0x7f030021;
		public static final int list_message_detail_sys_me_selected = 0x7f030022;
		public static final int list_message_detail_sys_other_item = 0x7f030023;
		public static final int list_message_detail_sys_other_selected = 0x7f030024;
		public static final int list_message_detail_sys_selected = 0x7f030025;
		public static final int list_message_detail_user = 0x7f030026;
		public static final int list_message_detail_user_me_item = 0x7f030027;
		public static final int list_message_detail_user_me_selected = 0x7f030028;
		public static final int list_message_detail_user_other_item = 0x7f030029;
		public static final int list_message_detail_user_other_selected = 0x7f03002a;
		public static final int list_message_detail_user_selected = 0x7f03002b;
		/** 登陆界面 **/
		public static final int loginpage = 0x7f03002c;

		public static final int main = 0x7f03002d;

		public static final int message_listview = 0x7f03002e;
		/** 短信部分 **/
		public static final int message_main = 0x7f03002f;
		public static final int message_write_listview = 0x7f030030;
		public static final int message_write_listview_more = 0x7f030031;
		public static final int message_write_main = 0x7f030032;
		public static final int message_write_view = 0x7f030033;
		public static final int mop_about = 0x7f030034;
		public static final int mop_centre = 0x7f030035;
		public static final int mop_line = 0x7f030036;
		public static final int mop_modifypw = 0x7f030037;
		public static final int mop_toast = 0x7f030038;
		public static final int notice_list_activity_layout = 0x7f030039;
		public static final int notice_list_item = 0x7f03003a;
		public static final int notice_list_layout = 0x7f03003b;
		public static final int notification = 0x7f03003c;
		public static final int point_path_main = 0x7f03003d;
		public static final int progress_dialog = 0x7f03003e;
		public static final int progressbar = 0x7f03003f;

		public static final int pull_to_load_footer = 0x7f030040;
		public static final int pull_to_refresh_header = 0x7f030041;
		public static final int pull_to_refresh_header2 = 0x7f030042;
		public static final int sliding_menu = 0x7f030043;
		/** titlebar界面 ***/
		public static final int titlebar = 0x7f030044;
		public static final int weather_title_layout = 0x7f030045;
		public static final int webview = 0x7f030046;

	}

	public static final class string {

		public static final int alert_dialog_cancel = 0x7f050041;
		public static final int alert_dialog_ok = 0x7f050040;

		public static final int app_action_delete_down = 0x7f050022;
		public static final int app_action_details = 0x7f050023;

		public static final int app_action_down = 0x7f05001f;

		public static final int app_action_installed = 0x7f050021;
		public static final int app_action_update = 0x7f050020;
		public static final int hello = 0x7f050000;
		public static final int app_name = 0x7f050001;
		public static final int dc_service = 0x7f050002;
		public static final int nav_name_01 = 0x7f050004;
		public static final int nav_name_02 = 0x7f050005;
		public static final int nav_name_03 = 0x7f050006;
		public static final int nav_name_04 = 0x7f050007;
		public static final int nav_name_05 = 0x7f050008;
		public static final int nav_refresh = 0x7f050003;
		public static final int dc_tab_name_01 = 0x7f050019;
		public static final int dc_tab_name_02 = 0x7f05001a;
		public static final int dc_tab_name_03 = 0x7f05001b;
		public static final int dc_tab_name_04 = 0x7f05001c;
		public static final int dc_tab_name_05 = 0x7f05001d;
		public static final int dc_tab_message_detail_btn = 0x7f05001e;
		public static final int dragon_store = 0x7f050025;
		public static final int dragon_home = 0x7f050024;
		public static final int dragon_message = 0x7f050026;
		public static final int dragon_message_edit = 0x7f050027;
		public static final int dragon_message_detail = 0x7f050028;
		public static final int dragon_setting = 0x7f050029;
		public static final int dragon_download = 0x7f05002a;
		public static final int dragon_paint_setting = 0x7f05002b;

		public static final int parse_json_data = 0x7f05000b;
		public static final int down_app_percent_string = 0x7f05000c;
		public static final int dc_client_copyright = 0x7f05000d;
		public static final int strUseAccountLoginLabel = 0x7f05000e;
		public static final int strInputAccHint = 0x7f05000f;
		public static final int strInputphoHint = 0x7f050010;
		public static final int strInputpwdHint = 0x7f050011;
		public static final int strAccInputLabel = 0x7f050012;
		public static final int strPswInputLabel = 0x7f050013;
		public static final int strAgreeTermsServiceLabel = 0x7f050014;
		public static final int opt_remember = 0x7f050015;

		public static final int auto_login = 0x7f050016;
		public static final int login = 0x7f050017;
		public static final int register = 0x7f050018;
		public static final int message_open = 0x7f05002c;
		public static final int message_anwser = 0x7f05002d;
		public static final int message_confirm = 0x7f05002e;
		public static final int message_delete = 0x7f05002f;
		public static final int search_condition = 0x7f050030;
		public static final int search_system = 0x7f050036;
		public static final int search_begin = 0x7f050031;
		public static final int search_finish = 0x7f050032;
		public static final int search_date = 0x7f050033;
		public static final int search_time = 0x7f050034;
		public static final int search_status = 0x7f050037;
		public static final int search_submit = 0x7f050035;
		public static final int setting_jcgx = 0x7f050038;
		public static final int setting_tcdl = 0x7f050039;
		public static final int setting_bgmm = 0x7f05003a;
		public static final int setting_ghzh = 0x7f05003b;
		public static final int setting_xgmm = 0x7f05003c;
		public static final int setting_spsz = 0x7f05003d;
		public static final int setting_animation = 0x7f05003e;
		public static final int setting_infomatin = 0x7f05003f;

		public static final int loginname = 0x7f050054;
		public static final int strPsw = 0x7f050055;

		public static final int url = 0x7f050053;
		public static final int modify_pwd = 0x7f050050;
		public static final int modify_pwd_set = 0x7f050051;
		public static final int modify_pwd_rule = 0x7f050052;

		public static final int login_text = 0x7f050042;
		public static final int login_paint = 0x7f050043;
		public static final int lock_time = 0x7f050044;
		public static final int message_date = 0x7f050045;
		public static final int message_status = 0x7f050046;
		public static final int message_send = 0x7f050047;
		public static final int message_selected_delete = 0x7f050048;
		public static final int message_selected_all = 0x7f050049;
		public static final int message_selected_cancle = 0x7f05004a;
		public static final int message_selected_finish = 0x7f05004b;
		public static final int message_name = 0x7f05004c;

		public static final int message_dept = 0x7f05004d;
		public static final int message_comfirm = 0x7f05004e;
		public static final int login_pwd_cancle = 0x7f05004f;

		public static final int top_opinion_title = 0x7f050056;
		public static final int strInputOpioinHint = 0x7f050057;
		public static final int strInputEmailHint = 0x7f050058;
		public static final int submit = 0x7f050059;

		public static final int mop_about_version = 0x7f05000a;
		public static final int mop_about_rights1 = 0x7f05005a;
		public static final int mop_about_rights2 = 0x7f05005b;
		public static final int mop_about_rights3 = 0x7f05005c;

		public static final int mop_dialog_login_message = 0x7f05005d;
		public static final int mop_dialog_confirm = 0x7f05005e;
		public static final int mop_dialog_confirm_install = 0x7f05005f;
		public static final int mop_dialog_cancel = 0x7f050060;
		public static final int mop_dialog_cancel_install = 0x7f050061;

		public static final int mop_dialog_retry = 0x7f050062;
		public static final int mop_dialog_reset_password = 0x7f050063;
		public static final int mop_dialog_title_network_error = 0x7f050064;
		public static final int mop_dialog_network_invalid = 0x7f050065;
		public static final int mop_dialog_title_uninstall = 0x7f050066;
		public static final int mop_dialog_content_uninstall = 0x7f050067;
		public static final int mop_dialog_title_uninstall_message = 0x7f050068;

		public static final int mop_dialog_title_update = 0x7f050069;
		public static final int mop_dialog_title_update_message_content = 0x7f05006b;
		public static final int mop_slide_exit = 0x7f05006c;
		public static final int mop_slide_ver = 0x7f05006d;
		public static final int mop_slide_about = 0x7f05006e;
		public static final int mop_exit_tip = 0x7f05006f;
		public static final int mop_app_exit_confirm = 0x7f050070;
		public static final int mop_old_pwd = 0x7f050071;
		public static final int mop_new_pwd = 0x7f050072;
		public static final int mop_confirm_pwd = 0x7f050073;
		public static final int weather_wind_power_0 = 0x7f050074;
		public static final int weather_wind_power_1 = 0x7f050075;
		public static final int weather_wind_power_2 = 0x7f050076;
		public static final int weather_wind_power_3 = 0x7f050077;
		public static final int weather_wind_power_4 = 0x7f050078;
		public static final int weather_wind_power_5 = 0x7f050079;
		public static final int weather_wind_power_6 = 0x7f05007a;
		public static final int weather_wind_power_7 = 0x7f05007b;
		public static final int weather_wind_power_8 = 0x7f05007c;
		public static final int weather_wind_power_9 = 0x7f05007d;
		public static final int weather_wind_direction_0 = 0x7f05007e;
		public static final int weather_wind_direction_1 = 0x7f05007f;
		public static final int weather_wind_direction_2 = 0x7f050080;
		public static final int weather_wind_direction_3 = 0x7f050081;
		public static final int weather_wind_direction_4 = 0x7f050082;
		public static final int weather_wind_direction_5 = 0x7f050083;
		public static final int weather_wind_direction_6 = 0x7f050084;
		public static final int weather_wind_direction_7 = 0x7f050085;
		public static final int weather_wind_direction_8 = 0x7f050086;
		public static final int weather_wind_direction_9 = 0x7f050087;

		public static final int weather_status_0 = 0x7f050088;
		public static final int weather_status_1 = 0x7f050089;
		public static final int weather_status_2 = 0x7f05008a;
		public static final int weather_status_3 = 0x7f05008b;
		public static final int weather_status_4 = 0x7f05008c;
		public static final int weather_status_5 = 0x7f05008d;
		public static final int weather_status_6 = 0x7f05008e;
		public static final int weather_status_7 = 0x7f05008f;
		public static final int weather_status_8 = 0x7f050090;
		public static final int weather_status_9 = 0x7f050091;
		public static final int weather_status_10 = 0x7f050092;
		public static final int weather_status_11 = 0x7f050093;
		public static final int weather_status_12 = 0x7f050094;
		public static final int weather_status_13 = 0x7f050095;
		public static final int weather_status_14 = 0x7f050096;
		public static final int weather_status_15 = 0x7f050097;
		public static final int weather_status_16 = 0x7f050098;
		public static final int weather_status_17 = 0x7f050099;
		public static final int weather_status_18 = 0x7f05009a;
		public static final int weather_status_19 = 0x7f05009b;
		public static final int weather_status_20 = 0x7f05009c;
		public static final int weather_status_21 = 0x7f05009d;
		public static final int weather_status_22 = 0x7f05009e;
		public static final int weather_status_23 = 0x7f05009f;
		public static final int weather_status_24 = 0x7f0500a0;
		public static final int weather_status_25 = 0x7f0500a1;
		public static final int weather_status_26 = 0x7f0500a2;
		public static final int weather_status_27 = 0x7f0500a3;
		public static final int weather_status_28 = 0x7f0500a4;
		public static final int weather_status_29 = 0x7f0500a5;
		public static final int weather_status_30 = 0x7f0500a6;
		public static final int weather_status_31 = 0x7f0500a7;
		public static final int weather_status_53 = 0x7f0500a8;
		public static final int weather_status_99 = 0x7f0500a9;

		public static final int formatter_weather_status = 0x7f0500aa;
		public static final int formatter_temperature = 0x7f0500ab;
		public static final int formatter_humidity = 0x7f0500ac;
		public static final int formatter_elevation = 0x7f0500ad;
		public static final int formatter_wind_status = 0x7f0500ae;

		public static final int dialog_content_net_retry = 0x7f0500ca;
		public static final int dialog_force_update_no_sdcard = 0x7f0500c7;
		public static final int dialog_net_error = 0x7f0500c9;

		public static final int dcTabSettingAnimation = 0x7f0500cb;
		public static final int dcTabSettingAnimationSelected = 0x7f0500cc;
		public static final int dcTabSettingNotification = 0x7f0500cd;
		public static final int dcTabSettingNotificationOn = 0x7f0500ce;
		public static final int dcTabSettingNotificationOff = 0x7f0500cf;
		public static final int dcTabSettingInfomations = 0x7f0500d0;
		public static final int dcTabSettingInfomationsSelected = 0x7f0500d1;

		public static final int mop_dialog_title_downloading = 0x7f05006a;

		public static final int xsearch_loading = 0x7f0500b7;
		public static final int pull_to_refresh_header_hint_normal = 0x7f0500b8;
		public static final int pull_to_refresh_header_hint_normal2 = 0x7f0500b9;
		public static final int pull_to_refresh_header_hint_ready = 0x7f0500ba;
		public static final int pull_to_refresh_header_hint_loading = 0x7f0500bb;
		public static final int pull_to_refresh_header_last_time = 0x7f0500bc;
		public static final int pull_to_refresh_footer_hint_ready = 0x7f0500bd;
		public static final int pull_to_refresh_refreshing_label = 0x7f0500be;
		public static final int pull_to_refresh_no_more_data = 0x7f0500bf;
		public static final int pull_to_refresh_network_error = 0x7f0500c0;

		public static final int pushmsg_center_pull_down_text = 0x7f0500b1;
		public static final int pushmsg_center_no_more_msg = 0x7f0500b2;
		public static final int pushmsg_center_pull_up_text = 0x7f0500b3;
		public static final int pushmsg_center_pull_release_text = 0x7f0500b4;
		public static final int pushmsg_center_pull_down_update_time = 0x7f0500b5;
		public static final int pushmsg_center_load_more_ongoing_text = 0x7f0500b6;

		public static final int toast_no_more_notice = 0x7f0500c1;
		public static final int toast_refresh_notice_complete = 0x7f0500c2;
		public static final int download_progress = 0x7f0500c3;
		public static final int message_error_got_app_list = 0x7f0500c4;
		public static final int message_error_got_weather = 0x7f0500c5;
		public static final int toast_no_sdcard = 0x7f0500c6;

		public static final int dialog_update_notice = 0x7f0500c8;

		public static final int nav_message_detail = 0x7f050009;

		public static final int seacher_bar_hint = 0x7f0500b0;

		public static final int process_load_webview = 0x7f0500af;


	}

	public static final class style {
		public static final int dc_tabs_style = 0x7f090000;
		public static final int CustomizedWindowTitleBackgroundColor = 0x7f090001;

		public static final int titlebarstyle = 0x7f090002;
		public static final int List_option_button = 0x7f090003;

		/**
		 * 窗口全屏显示
		 */
		public static final int FullHeightDialog = 0x7f090004;
		/**
		 * 进度条外观设置
		 */
		public static final int MOPProgressbar = 0x7f090005;

	}
}
