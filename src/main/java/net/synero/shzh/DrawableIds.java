/*
 * Holds a fixed table of named int identifiers, one per constant, with no behaviour of its own.
 * Every value has 0x7f02 in its upper 16 bits, and the lower 16 bits count up by one from 0x0000
 * to 0x0177, so the 376 constants are all distinct and all positive. The count follows the names
 * sorted as strings, character by character, so a constant's value is 0x7f020000 plus its position
 * in that order. Nothing here is computed at run time, and no value is shared with the 0x7f01 ids
 * used elsewhere in the package.
 */
package net.synero.shzh;

/**
 * Final, and with no constructor declared, so Java supplies a public no-argument one; only the
 * static fields matter. Each field is a static final int set from a constant expression, so the
 * compiler copies its value into any class that reads it, and a changed value reaches those
 * classes only when they are compiled again.
 */
public final class DrawableIds {
    /**
     * Position 0 in name order, so the low half is 0x0000; about_nopic is position 1 and so
     * 0x7f020001, and each later name adds one more.
     */
    public static final int about_loading = 0x7f020000;
    public static final int about_nopic = 0x7f020001;
    public static final int about_zy = 0x7f020002;
    public static final int aboutlogo = 0x7f020003;
    public static final int aboutproduct = 0x7f020004;
    /**
     * The and_ names sit together only because they share a prefix: 24 constants from 0x7f020005
     * to 0x7f02001c, one per name in string order.
     */
    public static final int and_chaowei = 0x7f020005;
    public static final int and_dlsyq = 0x7f020006;
    public static final int and_dzzh = 0x7f020007;
    public static final int and_fxya = 0x7f020008;
    public static final int and_gqxx = 0x7f020009;
    public static final int and_jrzb = 0x7f02000a;
    public static final int and_ldgc = 0x7f02000b;
    public static final int and_qxdw = 0x7f02000c;
    public static final int and_qxld = 0x7f02000d;
    public static final int and_spjk = 0x7f02000e;
    public static final int and_sqxx = 0x7f02000f;
    public static final int and_sssq = 0x7f020010;
    public static final int and_ssyq = 0x7f020011;
    public static final int and_sszy = 0x7f020012;
    public static final int and_sz = 0x7f020013;
    public static final int and_tflj = 0x7f020014;
    public static final int and_tqyb = 0x7f020015;
    public static final int and_txl = 0x7f020016;
    public static final int and_wxyt = 0x7f020017;
    public static final int and_xgzl = 0x7f020018;
    public static final int and_xhjcb = 0x7f020019;
    public static final int and_xtsj = 0x7f02001a;
    public static final int and_yldzm = 0x7f02001b;
    public static final int and_yztqt = 0x7f02001c;
    /**
     * arrow follows and_yztqt because 'r' sorts after 'n' at the second character; at position 29
     * it gets 0x7f020000 + 0x1d.
     */
    public static final int arrow = 0x7f02001d;
    public static final int arrowdown_orange = 0x7f02001e;
    public static final int arrowleft = 0x7f02001f;
    public static final int arrowright = 0x7f020020;
    public static final int arrowup_orange = 0x7f020021;
    public static final int back_change = 0x7f020022;
    public static final int bar_weixz = 0x7f020023;
    public static final int bar_xz = 0x7f020024;
    /**
     * A shorter name sorts before any longer name it starts, so bg (0x25) comes before
     * bg_table_color1 (0x26), and the four bg_table_ names follow in suffix order.
     */
    public static final int bg = 0x7f020025;
    public static final int bg_table_color1 = 0x7f020026;
    public static final int bg_table_color2 = 0x7f020027;
    public static final int bg_table_family = 0x7f020028;
    public static final int bg_table_header = 0x7f020029;
    public static final int biezhen = 0x7f02002a;
    /**
     * bj, bj_ec and bj_ex come before bjselected and bjunselected because '_' (0x5F) sorts below
     * lowercase letters such as 's' (0x73); the five take 0x2b to 0x2f in the low half.
     */
    public static final int bj = 0x7f02002b;
    public static final int bj_ec = 0x7f02002c;
    public static final int bj_ex = 0x7f02002d;
    public static final int bjselected = 0x7f02002e;
    public static final int bjunselected = 0x7f02002f;
    public static final int book = 0x7f020030;
    /**
     * A name with a suffix such as _pressed lands right after its base name when no other name
     * sorts between them, so btn_back is 0x7f020031 and btn_back_pressed is 0x7f020032. The
     * btn_forword, btn_next and btn_previous pairs fall the same way. Adding 1 to a base id gives
     * its variant only where the sort puts the two side by side; no pairing rule in the table
     * guarantees it.
     */
    public static final int btn_back = 0x7f020031;
    public static final int btn_back_pressed = 0x7f020032;
    public static final int btn_call = 0x7f020033;
    public static final int btn_checkbox = 0x7f020034;
    public static final int btn_detail = 0x7f020035;
    public static final int btn_dl = 0x7f020036;
    public static final int btn_down = 0x7f020037;
    public static final int btn_fenzu_checkbox = 0x7f020038;
    public static final int btn_forword = 0x7f020039;
    public static final int btn_forword_pressed = 0x7f02003a;
    public static final int btn_fwxz = 0x7f02003b;
    public static final int btn_home = 0x7f02003c;
    public static final int btn_message = 0x7f02003d;
    public static final int btn_next = 0x7f02003e;
    public static final int btn_next_pressed = 0x7f02003f;
    public static final int btn_pause = 0x7f020040;
    public static final int btn_play = 0x7f020041;
    public static final int btn_play_pressed = 0x7f020042;
    public static final int btn_previous = 0x7f020043;
    public static final int btn_previous_pressed = 0x7f020044;
    public static final int btn_qx = 0x7f020045;
    public static final int btn_qx_down = 0x7f020046;
    public static final int btn_setting = 0x7f020047;
    public static final int btn_setting_press = 0x7f020048;
    public static final int btn_text_color = 0x7f020049;
    public static final int btn_time_set = 0x7f02004a;
    public static final int btn_tl = 0x7f02004b;
    public static final int btn_up = 0x7f02004c;
    public static final int btn_zc = 0x7f02004d;
    /**
     * btndl_down and the names after it sort after every btn_ name because '_' (0x5F) is below 'd'
     * (0x64) and 'z' (0x7A), so btn_zc (0x4d) precedes btndl_down (0x4e).
     */
    public static final int btndl_down = 0x7f02004e;
    public static final int btndl_up = 0x7f02004f;
    public static final int btnzc_down = 0x7f020050;
    public static final int btnzc_up = 0x7f020051;
    /**
     * The prefix rule again: bubble_background (0x52) comes before bubble_backgroundf (0x53) and
     * bubble_backgroundn (0x54).
     */
    public static final int bubble_background = 0x7f020052;
    public static final int bubble_backgroundf = 0x7f020053;
    public static final int bubble_backgroundn = 0x7f020054;
    public static final int bubble_menupop = 0x7f020055;
    public static final int call = 0x7f020056;
    public static final int check = 0x7f020057;
    public static final int check_bj_like = 0x7f020058;
    public static final int check_hour = 0x7f020059;
    public static final int check_no = 0x7f02005a;
    public static final int city = 0x7f02005b;
    public static final int defaluticon = 0x7f02005c;
    public static final int defaultshadow = 0x7f02005d;
    public static final int df = 0x7f02005e;
    public static final int dialog_cancle_change = 0x7f02005f;
    public static final int dmt = 0x7f020060;
    public static final int dropdown = 0x7f020061;
    public static final int exlist_childitem_bg = 0x7f020062;
    public static final int exlist_item_bg = 0x7f020063;
    public static final int exlist_item_click_bg = 0x7f020064;
    public static final int exmenu_titlebg = 0x7f020065;
    public static final int exmenu_titlebgon = 0x7f020066;
    public static final int foot_down = 0x7f020067;
    public static final int foot_normal = 0x7f020068;
    public static final int forword_change = 0x7f020069;
    public static final int fwxz = 0x7f02006a;
    public static final int fwxzon = 0x7f02006b;
    public static final int fxwz = 0x7f02006c;
    public static final int goback = 0x7f02006d;
    public static final int goback_change = 0x7f02006e;
    public static final int goback_pressed = 0x7f02006f;
    public static final int gq_search = 0x7f020070;
    public static final int gq_search_nor = 0x7f020071;
    public static final int gq_search_pre = 0x7f020072;
    public static final int gw_change = 0x7f020073;
    public static final int head_down = 0x7f020074;
    public static final int head_normal = 0x7f020075;
    public static final int help = 0x7f020076;
    public static final int hl = 0x7f020077;
    public static final int home = 0x7f020078;
    public static final int home_down = 0x7f020079;
    public static final int ibback = 0x7f02007a;
    public static final int ibsetting = 0x7f02007b;
    /**
     * ic_launcher (0x7c) precedes icon (0x7d) because '_' sorts below 'o' at the third character.
     */
    public static final int ic_launcher = 0x7f02007c;
    public static final int icon = 0x7f02007d;
    public static final int icon_department = 0x7f02007e;
    public static final int icon_location = 0x7f02007f;
    public static final int icon_more = 0x7f020080;
    public static final int icon_person = 0x7f020081;
    public static final int icon_position = 0x7f020082;
    public static final int icon_sz = 0x7f020083;
    public static final int icon_warehouse = 0x7f020084;
    public static final int item_table1 = 0x7f020085;
    public static final int item_table1_header = 0x7f020086;
    public static final int jia = 0x7f020087;
    public static final int jian = 0x7f020088;
    public static final int jwd = 0x7f020089;
    public static final int line = 0x7f02008a;
    public static final int list_item_bg = 0x7f02008b;
    public static final int login_bg = 0x7f02008c;
    public static final int login_budagou = 0x7f02008d;
    public static final int login_button = 0x7f02008e;
    public static final int login_dagou = 0x7f02008f;
    public static final int main_foot = 0x7f020090;
    public static final int main_head = 0x7f020091;
    public static final int main_mid = 0x7f020092;
    public static final int main_one = 0x7f020093;
    public static final int mainlogo = 0x7f020094;
    public static final int mainpic = 0x7f020095;
    public static final int map = 0x7f020096;
    public static final int mapview_pop_mark = 0x7f020097;
    /**
     * The media_ names fill 0x98 to 0xa9 in the low half, 18 constants; the media_btn_ entries
     * come first because 'b' is the lowest letter after the prefix.
     */
    public static final int media_btn_star = 0x7f020098;
    public static final int media_btn_stop = 0x7f020099;
    public static final int media_btn_takepicture = 0x7f02009a;
    public static final int media_btn_video = 0x7f02009b;
    public static final int media_btn_voice = 0x7f02009c;
    public static final int media_gb = 0x7f02009d;
    public static final int media_gb_red = 0x7f02009e;
    public static final int media_ht = 0x7f02009f;
    public static final int media_ht_down = 0x7f0200a0;
    public static final int media_jdt_s = 0x7f0200a1;
    public static final int media_jdt_x = 0x7f0200a2;
    public static final int media_sp = 0x7f0200a3;
    public static final int media_sp_down = 0x7f0200a4;
    public static final int media_sp_x = 0x7f0200a5;
    public static final int media_tiao = 0x7f0200a6;
    public static final int media_xj = 0x7f0200a7;
    public static final int media_xj_down = 0x7f0200a8;
    public static final int media_yp = 0x7f0200a9;
    public static final int menu_gridview_item = 0x7f0200aa;
    public static final int menu_sz = 0x7f0200ab;
    public static final int menu_title_bg = 0x7f0200ac;
    public static final int mid_down = 0x7f0200ad;
    public static final int mid_normal = 0x7f0200ae;
    public static final int next_change = 0x7f0200af;
    /**
     * none is an ordinary entry with the non-zero value 0x7f0200b0, like every other constant
     * here, so a comparison with 0 never matches it.
     */
    public static final int none = 0x7f0200b0;
    public static final int one_down = 0x7f0200b1;
    public static final int one_normal = 0x7f0200b2;
    public static final int oper_bar = 0x7f0200b3;
    public static final int other = 0x7f0200b4;
    public static final int pasue = 0x7f0200b5;
    public static final int pause_press = 0x7f0200b6;
    public static final int play_change = 0x7f0200b7;
    public static final int pop_dialog_bg = 0x7f0200b8;
    public static final int pop_dialog_item = 0x7f0200b9;
    public static final int pop_dialog_item_down = 0x7f0200ba;
    public static final int pop_item_change = 0x7f0200bb;
    public static final int popwin = 0x7f0200bc;
    public static final int previous_change = 0x7f0200bd;
    /**
     * Single-digit suffixes keep string and numeric order the same, so progressbar_style_1 is 0xbe
     * and progressbar_style_2 is 0xbf.
     */
    public static final int progressbar_style_1 = 0x7f0200be;
    public static final int progressbar_style_2 = 0x7f0200bf;
    /**
     * radio_button (0xc0) and radio_button_on (0xc1) come before radiobutton (0xc2) because '_'
     * sorts below 'b'.
     */
    public static final int radio_button = 0x7f0200c0;
    public static final int radio_button_on = 0x7f0200c1;
    public static final int radiobutton = 0x7f0200c2;
    public static final int radiobutton_color = 0x7f0200c3;
    public static final int radiobutton_left = 0x7f0200c4;
    public static final int radiobutton_right = 0x7f0200c5;
    public static final int refresh = 0x7f0200c6;
    public static final int right_shadow = 0x7f0200c7;
    public static final int rightpanel_bg = 0x7f0200c8;
    public static final int rqcyan = 0x7f0200c9;
    public static final int rqpink = 0x7f0200ca;
    public static final int rqred = 0x7f0200cb;
    public static final int search_bg = 0x7f0200cc;
    public static final int select_btn = 0x7f0200cd;
    public static final int select_btn_group = 0x7f0200ce;
    public static final int select_group_icon = 0x7f0200cf;
    public static final int select_icon_down = 0x7f0200d0;
    public static final int select_icon_up = 0x7f0200d1;
    public static final int select_list_item = 0x7f0200d2;
    public static final int select_titlebg = 0x7f0200d3;
    public static final int select_titlebgon = 0x7f0200d4;
    public static final int send_sms = 0x7f0200d5;
    public static final int separator_table = 0x7f0200d6;
    public static final int separator_table_first = 0x7f0200d7;
    public static final int separator_table_header = 0x7f0200d8;
    public static final int separator_table_header_first = 0x7f0200d9;
    public static final int setting_change = 0x7f0200da;
    public static final int shadow = 0x7f0200db;
    public static final int shadow_bottom = 0x7f0200dc;
    public static final int shadow_left = 0x7f0200dd;
    public static final int shadow_right = 0x7f0200de;
    public static final int shadow_top = 0x7f0200df;
    public static final int shjj = 0x7f0200e0;
    public static final int sj = 0x7f0200e1;
    public static final int sj2 = 0x7f0200e2;
    public static final int sk = 0x7f0200e3;
    public static final int sp_x = 0x7f0200e4;
    public static final int star_ylo = 0x7f0200e5;
    public static final int switch_btn_bottom = 0x7f0200e6;
    public static final int switch_btn_frame = 0x7f0200e7;
    public static final int switch_btn_mask = 0x7f0200e8;
    public static final int switch_btn_pressed = 0x7f0200e9;
    public static final int switch_btn_unpressed = 0x7f0200ea;
    /**
     * The three sz_table_row_change_ entries take 0xeb to 0xed in the order red, white, yellow,
     * which is simply their suffixes sorted.
     */
    public static final int sz_table_row_change_red = 0x7f0200eb;
    public static final int sz_table_row_change_white = 0x7f0200ec;
    public static final int sz_table_row_change_yellow = 0x7f0200ed;
    public static final int table_bg = 0x7f0200ee;
    public static final int table_cell1 = 0x7f0200ef;
    public static final int table_cell2 = 0x7f0200f0;
    public static final int table_head_bg = 0x7f0200f1;
    public static final int table_item_row_normal = 0x7f0200f2;
    public static final int table_item_row_press = 0x7f0200f3;
    public static final int table_range_bg = 0x7f0200f4;
    public static final int table_row_change = 0x7f0200f5;
    public static final int table_row_change2 = 0x7f0200f6;
    public static final int table_row_change3 = 0x7f0200f7;
    public static final int table_row_grz_change = 0x7f0200f8;
    public static final int table_row_wrz_change = 0x7f0200f9;
    public static final int tb_delete = 0x7f0200fa;
    public static final int tb_detail = 0x7f0200fb;
    public static final int tb_down = 0x7f0200fc;
    public static final int tb_up = 0x7f0200fd;
    public static final int tb_upload = 0x7f0200fe;
    public static final int textbg = 0x7f0200ff;
    public static final int tf_head_bg = 0x7f020100;
    public static final int tf_news_bg = 0x7f020101;
    public static final int tfdown = 0x7f020102;
    /**
     * The tflj_ names run from 0x103 to 0x10f, 13 constants, ordered only by their suffixes as
     * strings.
     */
    public static final int tflj_actions = 0x7f020103;
    public static final int tflj_blue = 0x7f020104;
    public static final int tflj_bottom_center = 0x7f020105;
    public static final int tflj_cyan = 0x7f020106;
    public static final int tflj_darkyellow = 0x7f020107;
    public static final int tflj_green = 0x7f020108;
    public static final int tflj_illstration = 0x7f020109;
    public static final int tflj_red = 0x7f02010a;
    public static final int tflj_refresh = 0x7f02010b;
    public static final int tflj_sort = 0x7f02010c;
    public static final int tflj_taiphoon = 0x7f02010d;
    public static final int tflj_white = 0x7f02010e;
    public static final int tflj_yellow = 0x7f02010f;
    public static final int tfup = 0x7f020110;
    public static final int time_bar = 0x7f020111;
    public static final int time_edit_change = 0x7f020112;
    public static final int time_edit_normal = 0x7f020113;
    public static final int time_edit_over = 0x7f020114;
    public static final int time_set = 0x7f020115;
    public static final int time_set_down = 0x7f020116;
    /**
     * The timepicker_ names form three runs ordered down, input, up: down_ takes 0x117 to 0x11c,
     * input 0x11d to 0x121 and up_ 0x122 to 0x127. The down_ and up_ runs list the same six
     * suffixes in the same order, so each up_ id is the matching down_ id plus 0x0b, for example
     * 0x117 + 0x0b = 0x122 for the _btn pair.
     */
    public static final int timepicker_down_btn = 0x7f020117;
    public static final int timepicker_down_disabled = 0x7f020118;
    public static final int timepicker_down_disabled_focused = 0x7f020119;
    public static final int timepicker_down_normal = 0x7f02011a;
    public static final int timepicker_down_pressed = 0x7f02011b;
    public static final int timepicker_down_selected = 0x7f02011c;
    public static final int timepicker_input = 0x7f02011d;
    public static final int timepicker_input_disabled = 0x7f02011e;
    public static final int timepicker_input_normal = 0x7f02011f;
    public static final int timepicker_input_pressed = 0x7f020120;
    public static final int timepicker_input_selected = 0x7f020121;
    public static final int timepicker_up_btn = 0x7f020122;
    public static final int timepicker_up_disabled = 0x7f020123;
    public static final int timepicker_up_disabled_focused = 0x7f020124;
    public static final int timepicker_up_normal = 0x7f020125;
    public static final int timepicker_up_pressed = 0x7f020126;
    public static final int timepicker_up_selected = 0x7f020127;
    public static final int title_bar = 0x7f020128;
    public static final int title_down = 0x7f020129;
    public static final int title_up = 0x7f02012a;
    /**
     * The tq_ numbers are sorted as text, not by value: after tq_0 and tq_1 come tq_10 to tq_19,
     * then tq_2, then tq_20 to tq_29, and so on. So the id for tq_n is not tq_0 + n once n is 2 or
     * more; tq_0 + 2 is 0x7f02012d, which is tq_10, while tq_2 is 0x7f020137. The 32 entries tq_0
     * to tq_31 fill 0x12b to 0x14a.
     */
    public static final int tq_0 = 0x7f02012b;
    public static final int tq_1 = 0x7f02012c;
    public static final int tq_10 = 0x7f02012d;
    public static final int tq_11 = 0x7f02012e;
    public static final int tq_12 = 0x7f02012f;
    public static final int tq_13 = 0x7f020130;
    public static final int tq_14 = 0x7f020131;
    public static final int tq_15 = 0x7f020132;
    public static final int tq_16 = 0x7f020133;
    public static final int tq_17 = 0x7f020134;
    public static final int tq_18 = 0x7f020135;
    public static final int tq_19 = 0x7f020136;
    public static final int tq_2 = 0x7f020137;
    public static final int tq_20 = 0x7f020138;
    public static final int tq_21 = 0x7f020139;
    public static final int tq_22 = 0x7f02013a;
    public static final int tq_23 = 0x7f02013b;
    public static final int tq_24 = 0x7f02013c;
    public static final int tq_25 = 0x7f02013d;
    public static final int tq_26 = 0x7f02013e;
    public static final int tq_27 = 0x7f02013f;
    public static final int tq_28 = 0x7f020140;
    public static final int tq_29 = 0x7f020141;
    public static final int tq_3 = 0x7f020142;
    public static final int tq_30 = 0x7f020143;
    public static final int tq_31 = 0x7f020144;
    public static final int tq_4 = 0x7f020145;
    public static final int tq_5 = 0x7f020146;
    public static final int tq_6 = 0x7f020147;
    public static final int tq_7 = 0x7f020148;
    public static final int tq_8 = 0x7f020149;
    public static final int tq_9 = 0x7f02014a;
    /**
     * tq_bg comes after tq_9 because 'b' (0x62) is above every digit (0x30 to 0x39); tqbg (0x14d)
     * sorts after tq_line (0x14c) because '_' is below 'b'.
     */
    public static final int tq_bg = 0x7f02014b;
    public static final int tq_line = 0x7f02014c;
    public static final int tqbg = 0x7f02014d;
    public static final int tqcity_bg = 0x7f02014e;
    public static final int tree_ec = 0x7f02014f;
    public static final int tree_ex = 0x7f020150;
    public static final int tree_list_collapse = 0x7f020151;
    public static final int tree_list_expand = 0x7f020152;
    public static final int tuli_close = 0x7f020153;
    public static final int tuli_yq = 0x7f020154;
    /**
     * u10_original (0x155) precedes u13_line (0x156) because '0' sorts below '3'.
     */
    public static final int u10_original = 0x7f020155;
    public static final int u13_line = 0x7f020156;
    public static final int up_list = 0x7f020157;
    public static final int wheel_bg = 0x7f020158;
    public static final int wheel_val = 0x7f020159;
    public static final int xgzl_bg = 0x7f02015a;
    public static final int xgzl_seperator = 0x7f02015b;
    public static final int xl = 0x7f02015c;
    public static final int xqan = 0x7f02015d;
    public static final int xqgs_bg = 0x7f02015e;
    public static final int xtsz_and = 0x7f02015f;
    public static final int xx = 0x7f020160;
    public static final int xx_down = 0x7f020161;
    public static final int xyxx = 0x7f020162;
    public static final int yellow = 0x7f020163;
    public static final int yhdl = 0x7f020164;
    public static final int yjfb = 0x7f020165;
    public static final int yjxy = 0x7f020166;
    /**
     * Unlike tq_, the yq_ suffixes are single digits, so string order matches numeric order and
     * yq_n equals 0x7f020167 + n for n from 0 to 6; yq_6 is 0x7f02016d.
     */
    public static final int yq_0 = 0x7f020167;
    public static final int yq_1 = 0x7f020168;
    public static final int yq_2 = 0x7f020169;
    public static final int yq_3 = 0x7f02016a;
    public static final int yq_4 = 0x7f02016b;
    public static final int yq_5 = 0x7f02016c;
    public static final int yq_6 = 0x7f02016d;
    /**
     * Falls between yq_6 and yqrec_1 because at the third character '_' sorts below 'c', which
     * sorts below 'r'.
     */
    public static final int yqcx_exview_child_diver = 0x7f02016e;
    /**
     * yqrec_n equals 0x7f02016e + n for n from 1 to 6, so yqrec_1 is 0x7f02016f and yqrec_6 is
     * 0x7f020174.
     */
    public static final int yqrec_1 = 0x7f02016f;
    public static final int yqrec_2 = 0x7f020170;
    public static final int yqrec_3 = 0x7f020171;
    public static final int yqrec_4 = 0x7f020172;
    public static final int yqrec_5 = 0x7f020173;
    public static final int yqrec_6 = 0x7f020174;
    public static final int zheng = 0x7f020175;
    public static final int zuxiao = 0x7f020176;
    /**
     * Last in name order and the highest value: 0x177 is 375, so positions 0 to 375 give 376
     * constants with no gaps.
     */
    public static final int zxyq = 0x7f020177;
}
