package com.app.loufenggeapp;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int black = 2131034145;
        public static int loufengcolor = 2131034217;
        public static int purple_200 = 2131034889;
        public static int purple_500 = 2131034890;
        public static int purple_700 = 2131034891;
        public static int teal_200 = 2131034904;
        public static int teal_700 = 2131034905;
        public static int white = 2131034908;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int activity_horizontal_margin = 2131099729;
        public static int activity_vertical_margin = 2131099730;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int caret_down_solid = 2131165315;
        public static int circle_user_solid = 2131165316;
        public static int clean_solid = 2131165317;
        public static int ellipsis_solid = 2131165342;
        public static int house_laptop_solid = 2131165345;
        public static int ic_dashboard_black_24dp = 2131165349;
        public static int ic_home_black_24dp = 2131165350;
        public static int ic_launcher_background = 2131165352;
        public static int ic_launcher_foreground = 2131165353;
        public static int ic_notifications_black_24dp = 2131165361;
        public static int loading_21 = 2131165364;
        public static int location_dot_solid = 2131165365;
        public static int location_dot_solid2 = 2131165366;
        public static int logo_start = 2131165367;
        public static int magnifying_glass_solid = 2131165379;
        public static int progressbar_bg = 2131165440;
        public static int repeat_solid = 2131165441;
        public static int spinner_border = 2131165444;
        public static int splash_background = 2131165445;
        public static int star_regular = 2131165446;
        public static int turn_up_solid = 2131165450;
    }

    public static final class id {
        private id() {
        }

        public static int bottom_main = 2131230818;
        public static int btn_down_install = 2131230825;
        public static int btntry = 2131230826;
        public static int btntry2 = 2131230827;
        public static int imageView3 = 2131230965;
        public static int imgview_loading = 2131230966;
        public static int item_clean = 2131230974;
        public static int item_contactsearch = 2131230975;
        public static int item_fav = 2131230976;
        public static int item_findhome = 2131230977;
        public static int item_location = 2131230978;
        public static int item_my = 2131230979;
        public static int item_update = 2131230981;
        public static int item_upvip = 2131230982;
        public static int linearLayout = 2131230996;
        public static int linearLayout2 = 2131230997;
        public static int navigation_index = 2131231074;
        public static int navigation_my = 2131231075;
        public static int navigation_setting = 2131231076;
        public static int progressBar_down = 2131231131;
        public static int textView2 = 2131231242;
        public static int tv_progress = 2131231272;
        public static int txtmsg = 2131231274;
        public static int txtmsg2 = 2131231275;
        public static int txtversion = 2131231276;
        public static int txtvision = 2131231277;
        public static int webview_action = 2131231293;
        public static int webview_main = 2131231294;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_main_home = 2131427356;
        public static int activity_setting = 2131427357;
        public static int activity_splash = 2131427358;
        public static int activity_update = 2131427359;
        public static int activity_web_view_action = 2131427360;
    }

    public static final class menu {
        private menu() {
        }

        public static int bottom_nav_main = 2131558400;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131755036;
        public static int deskey = 2131755065;
        public static int error_no_net = 2131755069;
        public static int hello_blank_fragment = 2131755073;
        public static int title_dashboard = 2131755199;
        public static int title_home = 2131755200;
        public static int title_index = 2131755201;
        public static int title_my = 2131755202;
        public static int title_notifications = 2131755203;
        public static int title_setting = 2131755204;
    }

    public static final class style {
        private style() {
        }

        public static int SplashTheme = 2131820947;
        public static int Theme_LoufenggeApp = 2131821101;
        public static int Theme_LoufenggeApp_ActionBar = 2131821102;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int file_paths = 2131951618;
    }
}
