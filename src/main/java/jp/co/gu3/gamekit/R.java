package jp.co.gu3.gamekit;

public final class R {

    public static final class attr {
        public static final int buttonSize = 0x7f010000;
        public static final int circleCrop = 0x7f010001;
        public static final int colorScheme = 0x7f010002;
        public static final int imageAspectRatio = 0x7f01000c;
        public static final int imageAspectRatioAdjust = 0x7f01000d;
        public static final int scopeUris = 0x7f01000e;

        private attr() { }
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f030000;
        public static final int common_google_signin_btn_text_dark_default = 0x7f030001;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f030002;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f030003;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f030004;
        public static final int common_google_signin_btn_text_light = 0x7f030005;
        public static final int common_google_signin_btn_text_light_default = 0x7f030006;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f030007;
        public static final int common_google_signin_btn_text_light_focused = 0x7f030008;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f030009;

        private color() { }
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f050003;
        public static final int common_google_signin_btn_icon_dark = 0x7f050004;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f050005;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f050006;
        public static final int common_google_signin_btn_icon_light = 0x7f050009;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f05000a;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f05000b;
        public static final int common_google_signin_btn_text_dark = 0x7f05000d;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f05000e;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f05000f;
        public static final int common_google_signin_btn_text_light = 0x7f050012;
        public static final int common_google_signin_btn_text_light_focused = 0x7f050013;
        public static final int common_google_signin_btn_text_light_normal = 0x7f050014;

        private drawable() { }
    }

    public static final class id {
        public static final int adjust_height = 0x7f060006;
        public static final int adjust_width = 0x7f060007;
        public static final int auto = 0x7f060009;
        public static final int dark = 0x7f06000d;
        public static final int icon_only = 0x7f060012;
        public static final int light = 0x7f060015;
        public static final int none = 0x7f060019;
        public static final int standard = 0x7f060020;
        public static final int wide = 0x7f060026;

        private id() { }
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f070001;

        private integer() { }
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 0x7f090001;
        public static final int common_google_play_services_enable_text = 0x7f090002;
        public static final int common_google_play_services_enable_title = 0x7f090003;
        public static final int common_google_play_services_install_button = 0x7f090004;
        public static final int common_google_play_services_install_title = 0x7f090006;
        public static final int common_google_play_services_notification_ticker = 0x7f090008;
        public static final int common_google_play_services_unknown_issue = 0x7f090009;
        public static final int common_google_play_services_unsupported_text = 0x7f09000a;
        public static final int common_google_play_services_update_button = 0x7f09000b;
        public static final int common_google_play_services_update_text = 0x7f09000c;
        public static final int common_google_play_services_update_title = 0x7f09000d;
        public static final int common_google_play_services_updating_text = 0x7f09000e;
        public static final int common_google_play_services_wear_update_text = 0x7f09000f;
        public static final int common_open_on_phone = 0x7f090010;
        public static final int common_signin_button_text = 0x7f090011;
        public static final int common_signin_button_text_long = 0x7f090012;

        private string() { }
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {0x7f010001, 0x7f01000c, 0x7f01000d};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = {0x7f010000, 0x7f010002, 0x7f01000e};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;

        private styleable() { }
    }

    private R() { }
}
