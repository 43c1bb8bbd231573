package com.quaretix.lib.imageworker;

public final class R {
    public static final class anim {
        public static final int splash_screen = 0x7f040000;
    }
    public static final class attr {
        public static final int actionbarCompatItemHomeStyle=0x7f010002;
        public static final int actionbarCompatItemHomeStyleUp=0x7f010003;
        public static final int actionbarCompatItemStyle=0x7f010001;
        public static final int actionbarCompatProgressIndicatorStyle=0x7f010004;
        public static final int actionbarCompatTitleStyle=0x7f010000;
        public static final int borderDrawable=0x7f010006;
        public static final int maskDrawable=0x7f010005;
        public static final int state_not_empty=0x7f010007;
    }
    public static final class color {
        public static final int actionbar_background_color=0x7f070001;
        public static final int actionbar_drop_down_background_color=0x7f070004;
        public static final int actionbar_navigation_text_color=0x7f070003;
        public static final int actionbar_overflow_background_color=0x7f070002;
        public static final int actionbar_title_color=0x7f070000;
    }
    public static final class dimen {
        public static final int actionbar_compat_button_home_width=0x7f080002;
        public static final int actionbar_compat_button_width=0x7f080001;
        public static final int actionbar_compat_height=0x7f080000;
        public static final int actionbar_navigation_drop_down_section_text_padding=0x7f080006;
        public static final int actionbar_navigation_drop_down_section_text_size=0x7f080004;
        public static final int actionbar_navigation_drop_down_text_padding=0x7f080005;
        public static final int actionbar_navigation_drop_down_text_size=0x7f080003;
    }
    public static final class drawable {
        public static final int action_bar_navigation=0x7f020001;
        public static final int actionbar_compat_item=0x7f020002;
        public static final int actionbar_compat_item_focused=0x7f020003;
        public static final int actionbar_compat_item_home_up=0x7f020004;
        public static final int actionbar_compat_item_home_up_dark=0x7f020005;
        public static final int actionbar_compat_item_home_up_light=0x7f020006;
        public static final int actionbar_compat_item_pressed=0x7f020007;
        public static final int actionbar_shadow=0x7f020008;
        public static final int alert_dialog_bottom=0x7f020009;
        public static final int alert_dialog_bottom_bright=0x7f02000a;
        public static final int alert_dialog_middle=0x7f02000b;
        public static final int alert_dialog_middle_bright=0x7f02000c;
        public static final int alert_dialog_top=0x7f02000d;
        public static final int alert_dialog_top_bright=0x7f02000e;
        public static final int background=0x7f02000f;
        public static final int btn_check=0x7f020011;
        public static final int btn_check_off=0x7f020012;
        public static final int btn_check_off_disable=0x7f020013;
        public static final int btn_check_off_disable_focused=0x7f020014;
        public static final int btn_check_off_pressed=0x7f020015;
        public static final int btn_check_off_selected=0x7f020016;
        public static final int btn_check_on=0x7f020017;
        public static final int btn_check_on_disable=0x7f020018;
        public static final int btn_check_on_disable_focused=0x7f020019;
        public static final int btn_check_on_pressed=0x7f02001a;
        public static final int btn_check_on_selected=0x7f02001b;
        public static final int btn_radio=0x7f02001c;
        public static final int btn_radio_off=0x7f02001d;
        public static final int btn_radio_on=0x7f02001e;
        public static final int button=0x7f02001f;
        public static final int button_down=0x7f020020;
        public static final int button_focused=0x7f020021;
        public static final int dialog=0x7f020059;
        public static final int dialog_bg=0x7f02005a;
        public static final int dialog_body_bg=0x7f02005b;
        public static final int drop_down_menu=0x7f020066;
        public static final int edit=0x7f020068;
        public static final int edit_focused=0x7f020069;
        public static final int frame=0x7f02006b;
        public static final int header=0x7f02006c;
        public static final int header_button=0x7f02006d;
        public static final int ic_ab_back_holo_dark=0x7f02006e;
        public static final int ic_ab_back_holo_light=0x7f02006f;
        public static final int ic_action_overflow=0x7f020071;
        public static final int ic_action_refresh=0x7f020072;
        public static final int ic_action_search=0x7f020075;
        public static final int ic_action_share=0x7f020077;
        public static final int ic_dialog_time=0x7f02007d;
        public static final int ic_home=0x7f02007e;
        public static final int ic_launcher=0x7f02007f;
        public static final int ic_menu_share=0x7f020080;
        public static final int ic_search_api_holo_light=0x7f020082;
        public static final int ic_search_close=0x7f020083;
        public static final int list_selector=0x7f020086;
        public static final int progress_horizontal=0x7f02008d;
        public static final int scroll_bar=0x7f02008f;
        public static final int search_drawable=0x7f020090;
        public static final int spinner_ab_default_holo_dark=0x7f020091;
        public static final int spinner_ab_default_holo_light=0x7f020092;
        public static final int spinner_ab_disabled_holo_dark=0x7f020093;
        public static final int spinner_ab_disabled_holo_light=0x7f020094;
        public static final int spinner_ab_focused_holo_dark=0x7f020095;
        public static final int spinner_ab_focused_holo_light=0x7f020096;
        public static final int spinner_ab_holo_dark=0x7f020097;
        public static final int spinner_ab_holo_light=0x7f020098;
        public static final int spinner_ab_pressed_holo_dark=0x7f020099;
        public static final int spinner_ab_pressed_holo_light=0x7f02009a;
        public static final int spinner_down=0x7f02009b;
        public static final int spinner_focused=0x7f02009c;
        public static final int spinner_up=0x7f02009d;
        public static final int textfield_focused_holo_dark=0x7f0200ab;
        public static final int textfield_multiline_activated_holo_dark=0x7f0200ac;
        public static final int textfield_multiline_default_holo_dark=0x7f0200ad;
        public static final int toast=0x7f0200b1;
        public static final int wheel_bg=0x7f0200b9;
        public static final int wheel_val=0x7f0200ba;
        public static final int xml_button=0x7f0200e9;
        public static final int xml_edit=0x7f0200ea;
        public static final int xml_header_button=0x7f0200eb;
        public static final int xml_list_item=0x7f0200ec;
        public static final int xml_spinner=0x7f0200ed;
    }
    public static final class id {
        public static final int actionbar_compat=0x7f090000;
        public static final int actionbar_compat_button_holder=0x7f090005;
        public static final int actionbar_compat_item_refresh=0x7f090003;
        public static final int actionbar_compat_item_refresh_progress=0x7f090002;
        public static final int actionbar_compat_search_view=0x7f090069;
        public static final int actionbar_compat_title=0x7f090001;
        public static final int actionbar_compat_title_holder=0x7f090004;
        public static final int category_grid=0x7f09001e;
        public static final int day=0x7f090023;
        public static final int dialog_body=0x7f090049;
        public static final int dialog_body_group=0x7f090048;
        public static final int dialog_footer=0x7f09004a;
        public static final int dialog_root=0x7f090045;
        public static final int dialog_title_group=0x7f090046;
        public static final int dialog_view=0x7f090047;
        public static final int hour=0x7f090070;
        public static final int linearLayout1=0x7f090022;
        public static final int listContainer=0x7f09001d;
        public static final int menu_drop_down=0x7f090007;
        public static final int menu_refresh=0x7f090006;
        public static final int mins=0x7f090071;
        public static final int month=0x7f090024;
        public static final int option_check=0x7f090062;
        public static final int option_description=0x7f090061;
        public static final int option_title=0x7f090060;
        public static final int progressContainer=0x7f09001c;
        public static final int progressText=0x7f09005a;
        public static final int search_close_button=0x7f09006c;
        public static final int search_field=0x7f09006a;
        public static final int search_hint_image=0x7f09006b;
        public static final int text=0x7f090073;
        public static final int toast_layout_root=0x7f090072;
        public static final int year=0x7f090025;
    }
    public static final class layout {
        public static final int actionbar_compat=0x7f030000;
        public static final int actionbar_indeterminate_progress=0x7f030001;
        public static final int actionbar_navigation_item=0x7f030002;
        public static final int actionbar_navigation_section=0x7f030003;
        public static final int date_picker=0x7f03000b;
        public static final int dialog=0x7f030011;
        public static final int magic_adapter_fragment_layout=0x7f03001b;
        public static final int option_check=0x7f03001f;
        public static final int search_layout=0x7f030025;
        public static final int time_picker=0x7f030028;
        public static final int toast=0x7f030029;
    }
    public static final class string {
        public static final int app_name=0x7f0a0000;
        public static final int no_internet;

        static {
            no_internet=0x7f0a0001;
        }
    }
    public static final class style {
        public static final int ActionBar=0x7f060024;
        public static final int ActionBarCompat=0x7f060019;
        public static final int ActionBarCompatHomeItem=0x7f06001f;
        public static final int ActionBarCompatHomeItemUp=0x7f060020;
        public static final int ActionBarCompatItem=0x7f06001e;
        public static final int ActionBarCompatItemBase=0x7f06001a;
        public static final int ActionBarCompatProgressIndicator=0x7f06001b;
        /**  Style for ActionBar title 
         */
        public static final int ActionBarCompatTitle=0x7f06001d;
        public static final int ActionBarCompatTitleBase=0x7f06001c;
        public static final int ActionBarNavigation=0x7f060023;
        public static final int ActionBarNavigationItems=0x7f060022;
        public static final int ActionBarNavigationText=0x7f060021;
        public static final int ActionBarTitle=0x7f060025;
        public static final int AlertDialog=0x7f06000c;
        public static final int AppTheme=0x7f060018;
        public static final int QuareTixAlertDialog=0x7f06000d;
        public static final int QuareTixButtton=0x7f06000b;
        public static final int QuareTixCheckBox=0x7f060011;
        public static final int QuareTixDialog=0x7f060017;
        public static final int QuareTixDropDownItem=0x7f060005;
        public static final int QuareTixEditText=0x7f060008;
        public static final int QuareTixHeader=0x7f060016;
        public static final int QuareTixHeaderIcon=0x7f060010;
        public static final int QuareTixListView=0x7f060009;
        public static final int QuareTixListView_Light=0x7f06000a;
        public static final int QuareTixMenuTextView=0x7f06000f;
        public static final int QuareTixProgressBar=0x7f06000e;
        public static final int QuareTixRadioButton=0x7f060012;
        public static final int QuareTixSettingsTheme=0x7f060015;
        public static final int QuareTixTextAppearance=0x7f060006;
        public static final int QuareTixTextAppearance_Light=0x7f060007;
        public static final int QuareTixTextView=0x7f060000;
        public static final int QuareTixTextView_Light=0x7f060001;
        public static final int QuareTixTheme=0x7f060013;
        public static final int QuareTixThemeLight=0x7f060014;
        public static final int Spinner=0x7f060004;
        public static final int SpinnerItems=0x7f060003;
        public static final int SpinnerText=0x7f060002;
    }
    public static final class styleable {
        /**  Attributes that can be used with a AppTheme.
           @see #AppTheme_actionbarCompatItemHomeStyle
           @see #AppTheme_actionbarCompatItemHomeStyleUp
           @see #AppTheme_actionbarCompatItemStyle
           @see #AppTheme_actionbarCompatProgressIndicatorStyle
           @see #AppTheme_actionbarCompatTitleStyle
         */
        public static final int[] AppTheme={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        /**
          <p>This symbol is the offset where the {@link com.quaretix.lib.imageworker.R.attr#actionbarCompatItemHomeStyle}
          attribute's value can be found in the {@link #AppTheme} array.


          <p>Attribute name:
          <code>actionbarCompatItemHomeStyle</code>
         */
        public static final int AppTheme_actionbarCompatItemHomeStyle=2;
        /**
          <p>This symbol is the offset where the {@link com.quaretix.lib.imageworker.R.attr#actionbarCompatItemHomeStyleUp}
          attribute's value can be found in the {@link #AppTheme} array.


          <p>Attribute name:
          <code>actionbarCompatItemHomeStyleUp</code>
         */
        public static final int AppTheme_actionbarCompatItemHomeStyleUp=3;
        /**
          <p>This symbol is the offset where the {@link com.quaretix.lib.imageworker.R.attr#actionbarCompatItemStyle}
          attribute's value can be found in the {@link #AppTheme} array.


          <p>Attribute name:
          <code>actionbarCompatItemStyle</code>
         */
        public static final int AppTheme_actionbarCompatItemStyle=1;
        /**
          <p>This symbol is the offset where the {@link com.quaretix.lib.imageworker.R.attr#actionbarCompatProgressIndicatorStyle}
          attribute's value can be found in the {@link #AppTheme} array.


          <p>Attribute name:
          <code>actionbarCompatProgressIndicatorStyle</code>
         */
        public static final int AppTheme_actionbarCompatProgressIndicatorStyle=4;
        /**
          <p>This symbol is the offset where the {@link com.quaretix.lib.imageworker.R.attr#actionbarCompatTitleStyle}
          attribute's value can be found in the {@link #AppTheme} array.


          <p>Attribute name:
          <code>actionbarCompatTitleStyle</code>
         */
        public static final int AppTheme_actionbarCompatTitleStyle=0;
        /**  Attributes that can be used with a BezelImageView.
           @see #BezelImageView_borderDrawable
           @see #BezelImageView_maskDrawable
         */
        public static final int[] BezelImageView={
            0x7f010005, 0x7f010006
        };
        /**
          <p>This symbol is the offset where the {@link com.quaretix.lib.imageworker.R.attr#borderDrawable}
          attribute's value can be found in the {@link #BezelImageView} array.


          <p>Attribute name:
          <code>borderDrawable</code>
         */
        public static final int BezelImageView_borderDrawable=1;
        /**
          <p>This symbol is the offset where the {@link com.quaretix.lib.imageworker.R.attr#maskDrawable}
          attribute's value can be found in the {@link #BezelImageView} array.


          <p>Attribute name:
          <code>maskDrawable</code>
         */
        public static final int BezelImageView_maskDrawable=0;
        /**
           Attributes that can be used with a TriStateToggleButtonState.
           @see #TriStateToggleButtonState_state_not_empty
         */
        public static final int[] TriStateToggleButtonState={
            0x7f010007
        };
        /**
          <p>This symbol is the offset where the {@link com.quaretix.lib.imageworker.R.attr#state_not_empty}
          attribute's value can be found in the {@link #TriStateToggleButtonState} array.


          <p>Attribute name:
          <code>state_not_empty</code>
         */
        public static final int TriStateToggleButtonState_state_not_empty=0;
    }
}
