package quaretix.library;

public final class R {
    public static final class anim {
        public static final int splash_screen = 0x7f040000;
    }
    public static final class drawable {
        public static final int alert_dialog_bottom = 0x7f020009;
        public static final int alert_dialog_bottom_bright = 0x7f02000a;
        public static final int alert_dialog_middle = 0x7f02000b;
        public static final int alert_dialog_middle_bright = 0x7f02000c;
        public static final int alert_dialog_top = 0x7f02000d;
        public static final int alert_dialog_top_bright = 0x7f02000e;
        public static final int background = 0x7f02000f;
        public static final int btn_check = 0x7f020011;
        public static final int btn_check_off = 0x7f020012;
        public static final int btn_check_off_disable = 0x7f020013;
        public static final int btn_check_off_disable_focused = 0x7f020014;
        public static final int btn_check_off_pressed = 0x7f020015;
        public static final int btn_check_off_selected = 0x7f020016;
        public static final int btn_check_on = 0x7f020017;
        public static final int btn_check_on_disable = 0x7f020018;
        public static final int btn_check_on_disable_focused = 0x7f020019;
        public static final int btn_check_on_pressed = 0x7f02001a;
        public static final int btn_check_on_selected = 0x7f02001b;
        public static final int btn_radio = 0x7f02001c;
        public static final int btn_radio_off = 0x7f02001d;
        public static final int btn_radio_on = 0x7f02001e;
        public static final int button = 0x7f02001f;
        public static final int button_down = 0x7f020020;
        public static final int button_focused = 0x7f020021;
        public static final int dialog = 0x7f020059;
        public static final int dialog_bg = 0x7f02005a;
        public static final int dialog_body_bg = 0x7f02005b;
        public static final int edit = 0x7f020068;
        public static final int edit_focused = 0x7f020069;
        public static final int frame = 0x7f02006b;
        public static final int header = 0x7f02006c;
        public static final int header_button = 0x7f02006d;
        public static final int ic_dialog_time = 0x7f02007d;
        public static final int progress_horizontal = 0x7f02008d;
        public static final int scroll_bar = 0x7f02008f;
        public static final int spinner_down = 0x7f02009b;
        public static final int spinner_focused = 0x7f02009c;
        public static final int spinner_up = 0x7f02009d;
        public static final int toast = 0x7f0200b1;
        public static final int wheel_bg = 0x7f0200b9;
        public static final int wheel_val = 0x7f0200ba;
        public static final int xml_button = 0x7f0200e9;
        public static final int xml_edit = 0x7f0200ea;
        public static final int xml_header_button = 0x7f0200eb;
        public static final int xml_list_item = 0x7f0200ec;
        public static final int xml_spinner = 0x7f0200ed;
    }
    public static final class id {
        public static final int category_grid = 0x7f09001e;
        public static final int day = 0x7f090023;
        public static final int dialog_body = 0x7f090049;
        public static final int dialog_body_group = 0x7f090048;
        public static final int dialog_footer = 0x7f09004a;
        public static final int dialog_root = 0x7f090045;
        public static final int dialog_title_group = 0x7f090046;
        public static final int dialog_view = 0x7f090047;
        public static final int hour = 0x7f090070;
        public static final int linearLayout1 = 0x7f090022;
        public static final int listContainer = 0x7f09001d;
        public static final int mins = 0x7f090071;
        public static final int month = 0x7f090024;
        public static final int option_check = 0x7f090062;
        public static final int option_description = 0x7f090061;
        public static final int option_title = 0x7f090060;
        public static final int progressContainer = 0x7f09001c;
        public static final int progressText = 0x7f09005a;
        public static final int text = 0x7f090073;
        public static final int toast_layout_root = 0x7f090072;
        public static final int year = 0x7f090025;
    }
    public static final class layout {
        public static final int date_picker = 0x7f03000b;
        public static final int dialog = 0x7f030011;
        public static final int magic_adapter_fragment_layout = 0x7f03001b;
        public static final int option_check = 0x7f03001f;
        public static final int time_picker = 0x7f030028;
        public static final int toast = 0x7f030029;
    }
    public static final class style {
        public static final int AlertDialog = 0x7f06000c;
        public static final int QuareTixAlertDialog = 0x7f06000d;
        public static final int QuareTixButtton = 0x7f06000b;
        public static final int QuareTixCheckBox = 0x7f060011;
        public static final int QuareTixDialog = 0x7f060017;
        public static final int QuareTixDropDownItem = 0x7f060005;
        public static final int QuareTixEditText = 0x7f060008;
        public static final int QuareTixHeader = 0x7f060016;
        public static final int QuareTixHeaderIcon = 0x7f060010;
        public static final int QuareTixListView = 0x7f060009;
        public static final int QuareTixListView_Light = 0x7f06000a;
        public static final int QuareTixMenuTextView = 0x7f06000f;
        public static final int QuareTixProgressBar = 0x7f06000e;
        public static final int QuareTixRadioButton = 0x7f060012;
        public static final int QuareTixSettingsTheme = 0x7f060015;
        public static final int QuareTixTextAppearance = 0x7f060006;
        public static final int QuareTixTextAppearance_Light = 0x7f060007;
        public static final int QuareTixTextView = 0x7f060000;
        public static final int QuareTixTextView_Light = 0x7f060001;
        public static final int QuareTixTheme = 0x7f060013;
        public static final int QuareTixThemeLight = 0x7f060014;
        public static final int Spinner = 0x7f060004;
        public static final int SpinnerItems = 0x7f060003;
        public static final int SpinnerText = 0x7f060002;
    }
}
