package com.dalvirix.mainModuels;

public final class R {
  public static final class attr {
    public static final int colorPlateDrawable = 0x7f010000;
    public static final int selectorDrawable = 0x7f010001;
  }
  public static final class color {
    public static final int alert = 0x7f040000;
    public static final int confirm = 0x7f040001;
    public static final int info = 0x7f040002;
  }
  public static final class dimen {
    public static final int activity_horizontal_margin = 0x7f050000;
    public static final int activity_vertical_margin = 0x7f050001;
  }
  public static final class drawable {
    public static final int app_icon = 0x7f020000;
    public static final int baiquan = 0x7f020001;
    public static final int bg_carousel = 0x7f020002;
    public static final int bg_home = 0x7f020003;
    public static final int bg_large = 0x7f020004;
    public static final int bg_medium = 0x7f020005;
    public static final int bg_xlarge = 0x7f020006;
    public static final int bg_xxlarge = 0x7f020007;
    public static final int bottom = 0x7f020008;
    public static final int btn_1 = 0x7f020009;
    public static final int btn_1_active = 0x7f02000a;
    public static final int btn_2 = 0x7f02000b;
    public static final int btn_2_active = 0x7f02000c;
    public static final int btn_3 = 0x7f02000d;
    public static final int btn_3_active = 0x7f02000e;
    public static final int btn_4 = 0x7f02000f;
    public static final int btn_4_active = 0x7f020010;
    public static final int btn_5 = 0x7f020011;
    public static final int btn_5_active = 0x7f020012;
    public static final int btn_add = 0x7f020013;
    public static final int btn_add_click = 0x7f020014;
    public static final int btn_add_white = 0x7f020015;
    public static final int btn_back = 0x7f020016;
    public static final int btn_back_white = 0x7f020017;
    public static final int btn_camera = 0x7f020018;
    public static final int btn_cancel_popup = 0x7f020019;
    public static final int btn_cwww = 0x7f02001a;
    public static final int btn_delete = 0x7f02001b;
    public static final int btn_delete_white = 0x7f02001c;
    public static final int btn_flash_off = 0x7f02001d;
    public static final int btn_flash_on = 0x7f02001e;
    public static final int btn_gallery = 0x7f02001f;
    public static final int btn_info = 0x7f020020;
    public static final int btn_info_click = 0x7f020021;
    public static final int btn_jumps = 0x7f020022;
    public static final int btn_jumps_active = 0x7f020023;
    public static final int btn_loop = 0x7f020024;
    public static final int btn_loop_active = 0x7f020025;
    public static final int btn_loop_default = 0x7f020026;
    public static final int btn_loop_default_white = 0x7f020027;
    public static final int btn_off = 0x7f020028;
    public static final int btn_on = 0x7f020029;
    public static final int btn_pressed = 0x7f02002a;
    public static final int btn_reset = 0x7f02002b;
    public static final int btn_reset_white = 0x7f02002c;
    public static final int btn_rgb = 0x7f02002d;
    public static final int btn_rgbw = 0x7f02002e;
    public static final int btn_save = 0x7f02002f;
    public static final int btn_save_popup = 0x7f020030;
    public static final int btn_save_white = 0x7f020031;
    public static final int btn_settings = 0x7f020032;
    public static final int btn_settings_click = 0x7f020033;
    public static final int btn_smooth = 0x7f020034;
    public static final int btn_smooth_active = 0x7f020035;
    public static final int btn_unpressed = 0x7f020036;
    public static final int button_function_arrow_down = 0x7f020037;
    public static final int button_function_arrow_up = 0x7f020038;
    public static final int frame = 0x7f020039;
    public static final int gou = 0x7f02003a;
    public static final int icn_arrow_down = 0x7f02003b;
    public static final int icn_arrow_down_white = 0x7f02003c;
    public static final int icn_arrow_up = 0x7f02003d;
    public static final int icn_arrow_up_white = 0x7f02003e;
    public static final int icn_brightness = 0x7f02003f;
    public static final int icn_loop = 0x7f020040;
    public static final int icn_white = 0x7f020041;
    public static final int img_blue = 0x7f020042;
    public static final int img_green = 0x7f020043;
    public static final int img_handle = 0x7f020044;
    public static final int img_handle_crop = 0x7f020045;
    public static final int img_lock = 0x7f020046;
    public static final int img_red = 0x7f020047;
    public static final int img_selector = 0x7f020048;
    public static final int img_toggle_rgb = 0x7f020049;
    public static final int img_toggle_wheel = 0x7f02004a;
    public static final int img_wheel = 0x7f02004b;
    public static final int img_wheel_cwww = 0x7f02004c;
    public static final int img_wheel_cwww_large = 0x7f02004d;
    public static final int img_wheel_cwww_xlarge = 0x7f02004e;
    public static final int img_wheel_large = 0x7f02004f;
    public static final int img_wheel_xlarge = 0x7f020050;
    public static final int launch = 0x7f020051;
    public static final int logo = 0x7f020052;
    public static final int mask = 0x7f020053;
    public static final int progress_bar_active = 0x7f020054;
    public static final int progress_bar_bg = 0x7f020055;
    public static final int room_photo_default = 0x7f020056;
    public static final int seekbar_define_style = 0x7f020057;
    public static final int tut_icn_close = 0x7f020058;
    public static final int tut_icn_on = 0x7f020059;
    public static final int tut_icn_preset = 0x7f02005a;
    public static final int tut_icn_swipe = 0x7f02005b;
    public static final int tut_icn_toggle = 0x7f02005c;
  }
  public static final class id {
    public static final int DirectConnectWIFI = 0x7f090034;
    public static final int ImageButton01 = 0x7f090015;
    public static final int ImageButton02 = 0x7f090016;
    public static final int ImageButton03 = 0x7f090017;
    public static final int ImageButton04 = 0x7f090018;
    public static final int ImageButton05 = 0x7f090019;
    public static final int ImageButton06 = 0x7f09001a;
    public static final int ImageButton07 = 0x7f09002b;
    public static final int ImageButton08 = 0x7f090024;
    public static final int ImageButton09 = 0x7f090021;
    public static final int ImageButton10 = 0x7f090029;
    public static final int ImageButton11 = 0x7f090026;
    public static final int ImageView01 = 0x7f090022;
    public static final int ImageView02 = 0x7f090027;
    public static final int ImageView03 = 0x7f09002e;
    public static final int Reload = 0x7f090035;
    public static final int SetWIFI = 0x7f090033;
    public static final int TextView01 = 0x7f090023;
    public static final int TextView02 = 0x7f090028;
    public static final int TextView03 = 0x7f09002d;
    public static final int TextView04 = 0x7f09002f;
    public static final int TextView05 = 0x7f090030;
    public static final int action_settings = 0x7f090039;
    public static final int brightenssLinearLayout = 0x7f090025;
    public static final int camera_preview = 0x7f090000;
    public static final int colorPlateView = 0x7f090008;
    public static final int editText1 = 0x7f090031;
    public static final int horizontalScrollView1 = 0x7f090014;
    public static final int horizontalScrollViewLinearLayout = 0x7f09002c;
    public static final int imageButton1 = 0x7f090003;
    public static final int imageButton12 = 0x7f09001f;
    public static final int imageButton2 = 0x7f090004;
    public static final int imageButton3 = 0x7f090005;
    public static final int imageButton4 = 0x7f090001;
    public static final int imageButton5 = 0x7f09002a;
    public static final int imageButton6 = 0x7f090010;
    public static final int imageButton7 = 0x7f090011;
    public static final int imageButton8 = 0x7f090012;
    public static final int imageButton9 = 0x7f09001c;
    public static final int imageView1 = 0x7f09000a;
    public static final int imageView2 = 0x7f09000c;
    public static final int imageView3 = 0x7f09000e;
    public static final int imageView4 = 0x7f09001d;
    public static final int img = 0x7f090038;
    public static final int info = 0x7f090037;
    public static final int linearLayout1 = 0x7f090013;
    public static final int listView1 = 0x7f090032;
    public static final int logoImageView = 0x7f090007;
    public static final int loopLinearLayout = 0x7f090020;
    public static final int relativeLayout = 0x7f090006;
    public static final int seekBar1 = 0x7f09000b;
    public static final int seekBar2 = 0x7f09000d;
    public static final int seekBar3 = 0x7f09000f;
    public static final int sliderLinear = 0x7f090009;
    public static final int textView1 = 0x7f090002;
    public static final int textView2 = 0x7f09001e;
    public static final int title = 0x7f090036;
    public static final int whiteLinearLayout = 0x7f09001b;
  }
  public static final class layout {
    public static final int activity_camera = 0x7f030000;
    public static final int activity_home = 0x7f030001;
    public static final int activity_info = 0x7f030002;
    public static final int activity_launch = 0x7f030003;
    public static final int activity_room = 0x7f030004;
    public static final int activity_router_list = 0x7f030005;
    public static final int activity_settings = 0x7f030006;
    public static final int app_msg = 0x7f030007;
    public static final int vlist = 0x7f030008;
  }
  public static final class menu {
    public static final int main = 0x7f080000;
  }
  public static final class string {
    public static final int All = 0x7f060002;
    public static final int action_settings = 0x7f060001;
    public static final int app_name = 0x7f060000;
  }
  public static final class style {
    public static final int AppBaseTheme = 0x7f070000;
    public static final int AppTheme = 0x7f070001;
    public static final int MyTheme_NoTitleBar_CustomBackground = 0x7f070002;
    public static final int Theme_Start = 0x7f070003;
  }
  public static final class styleable {
    public static final int[] ColorPlateView = {
      0x7f010000, 0x7f010001
    };
    public static final int ColorPlateView_colorPlateDrawable = 0;
    public static final int ColorPlateView_selectorDrawable = 1;
  }
}
