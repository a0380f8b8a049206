package brimevio.android.chainresetma;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static int reply_entries = 0x7f030000;
        public static int reply_values = 0x7f030001;
    }
    public static final class color {
        private color() {}

        public static int black = 0x7f060021;
        public static int ic_launcher_background = 0x7f060060;
        public static int purple_200 = 0x7f0602fa;
        public static int purple_500 = 0x7f0602fb;
        public static int purple_700 = 0x7f0602fc;
        public static int teal_200 = 0x7f060309;
        public static int teal_700 = 0x7f06030a;
        public static int user_first = 0x7f06030d;
        public static int user_fourth = 0x7f06030e;
        public static int user_second = 0x7f06030f;
        public static int user_third = 0x7f060310;
        public static int white = 0x7f060311;
    }
    public static final class dimen {
        private dimen() {}

        public static int activity_horizontal_margin = 0x7f070051;
        public static int activity_vertical_margin = 0x7f070052;
        public static int fab_margin = 0x7f070092;
        public static int nav_header_height = 0x7f07030f;
        public static int nav_header_vertical_spacing = 0x7f070310;
    }
    public static final class drawable {
        private drawable() {}

        public static int baseline_settings_24 = 0x7f08007a;
        public static int bg_window = 0x7f08007b;
        public static int bg_window_selector = 0x7f08007c;
        public static int chainchro10thx128 = 0x7f080085;
        public static int ic_action_overflow = 0x7f08008b;
        public static int ic_dashboard_black_24dp = 0x7f080096;
        public static int ic_home_black_24dp = 0x7f080097;
        public static int ic_launcher_background = 0x7f080099;
        public static int ic_launcher_foreground = 0x7f08009a;
        public static int ic_menu_camera = 0x7f08009e;
        public static int ic_menu_gallery = 0x7f08009f;
        public static int ic_menu_slideshow = 0x7f0800a0;
        public static int ic_notifications_black_24dp = 0x7f0800a5;
        public static int icon_marina = 0x7f0800a7;
        public static int present2 = 0x7f0800f2;
    }
    public static final class id {
        private id() {}

        public static int FirstFragment = 0x7f0a0005;
        public static int SecondFragment = 0x7f0a000d;
        public static int action_FirstFragment_to_SecondFragment = 0x7f0a0035;
        public static int action_SecondFragment_to_FirstFragment = 0x7f0a0036;
        public static int action_comment = 0x7f0a003e;
        public static int action_link = 0x7f0a0043;
        public static int action_settings = 0x7f0a0049;
        public static int btnAction = 0x7f0a006a;
        public static int btnCancel = 0x7f0a006b;
        public static int btnClipCopy = 0x7f0a006c;
        public static int btnGetID = 0x7f0a006d;
        public static int btnLaunchApp = 0x7f0a006e;
        public static int btnOK = 0x7f0a006f;
        public static int btnOpenAppInfo = 0x7f0a0070;
        public static int buttonbar = 0x7f0a0072;
        public static int etAccountID = 0x7f0a00c4;
        public static int etDateTime = 0x7f0a00c5;
        public static int etMemo = 0x7f0a00c6;
        public static int fab = 0x7f0a00ca;
        public static int frame = 0x7f0a00da;
        public static int lvList = 0x7f0a010a;
        public static int mainBody = 0x7f0a010c;
        public static int menu_about = 0x7f0a0126;
        public static int menu_call_link = 0x7f0a0127;
        public static int menu_export = 0x7f0a0128;
        public static int menu_floatwindow = 0x7f0a0129;
        public static int menu_launch_app = 0x7f0a012a;
        public static int menu_synclist = 0x7f0a012b;
        public static int nav_graph = 0x7f0a014f;
        public static int nav_view = 0x7f0a0151;
        public static int navigation_dashboard = 0x7f0a0158;
        public static int navigation_home = 0x7f0a015a;
        public static int navigation_notifications = 0x7f0a015b;
        public static int settings = 0x7f0a01b5;
        public static int testCard = 0x7f0a01ee;
        public static int toolbar = 0x7f0a0204;
        public static int tvAppTitle = 0x7f0a0213;
        public static int tvCurrent = 0x7f0a0214;
        public static int tvIcon = 0x7f0a0215;
        public static int tvInfo = 0x7f0a0216;
        public static int tvMemo = 0x7f0a0217;
        public static int tvName = 0x7f0a0218;
        public static int tvOthers = 0x7f0a0219;
        public static int tvTime = 0x7f0a021a;
        public static int txtDateMsg = 0x7f0a021b;
        public static int txtID = 0x7f0a021c;
    }
    public static final class layout {
        private layout() {}

        public static int activity_add = 0x7f0d001c;
        public static int activity_flow = 0x7f0d001d;
        public static int activity_main = 0x7f0d001e;
        public static int list_row_card = 0x7f0d0033;
        public static int settings_activity = 0x7f0d0080;
        public static int view_floatbox = 0x7f0d0082;
    }
    public static final class menu {
        private menu() {}

        public static int bottom_nav_menu = 0x7f0f0000;
        public static int main = 0x7f0f0001;
    }
    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f100000;
        public static int ic_launcher_foreground = 0x7f100001;
        public static int ic_launcher_round = 0x7f100002;
    }
    public static final class navigation {
        private navigation() {}

        public static int nav_graph = 0x7f110000;
    }
    public static final class string {
        private string() {}

        public static int action_settings = 0x7f13001b;
        public static int app_name = 0x7f13001d;
        public static int attachment_summary_off = 0x7f13001f;
        public static int attachment_summary_on = 0x7f130020;
        public static int attachment_title = 0x7f130021;
        public static int first_fragment_label = 0x7f13003f;
        public static int header_dialog = 0x7f130042;
        public static int lorem_ipsum = 0x7f130066;
        public static int menu_gallery = 0x7f13008d;
        public static int menu_home = 0x7f13008e;
        public static int menu_slideshow = 0x7f13008f;
        public static int messages_header = 0x7f130090;
        public static int nav_header_desc = 0x7f1300d1;
        public static int nav_header_subtitle = 0x7f1300d2;
        public static int nav_header_title = 0x7f1300d3;
        public static int navigation_drawer_close = 0x7f1300d4;
        public static int navigation_drawer_open = 0x7f1300d5;
        public static int next = 0x7f1300d6;
        public static int previous = 0x7f1300de;
        public static int reply_title = 0x7f1300df;
        public static int second_fragment_label = 0x7f1300e4;
        public static int signature_title = 0x7f1300e7;
        public static int sync_header = 0x7f1300ea;
        public static int sync_title = 0x7f1300eb;
        public static int title_activity_main2 = 0x7f1300ec;
        public static int title_activity_settings = 0x7f1300ed;
        public static int title_dashboard = 0x7f1300ee;
        public static int title_home = 0x7f1300ef;
        public static int title_notifications = 0x7f1300f0;
    }
    public static final class style {
        private style() {}

        public static int Base_Theme_ChainResetMa = 0x7f140059;
        public static int Theme_ChainResetMa = 0x7f140242;
        public static int Theme_ChainResetMa_AppBarOverlay = 0x7f140243;
        public static int Theme_ChainResetMa_NoActionBar = 0x7f140244;
        public static int Theme_ChainResetMa_PopupOverlay = 0x7f140245;
    }
    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f160000;
        public static int data_extraction_rules = 0x7f160001;
        public static int root_preferences = 0x7f160002;
    }
}
