package com.google.android.gms.ads;

public final class R {

    public static final class attr {

        public static final int adSize = 2130772038;
        public static final int adSizes = 2130772039;
        public static final int adUnitId = 2130772040;
        public static final int circleCrop = 2130772091;
        public static final int imageAspectRatio = 2130772090;
        public static final int imageAspectRatioAdjust = 2130772089;
    }

    public static final class color {

        public static final int common_action_bar_splitter = 2131623982;
        public static final int common_signin_btn_dark_text_default = 2131623983;
        public static final int common_signin_btn_dark_text_disabled = 2131623984;
        public static final int common_signin_btn_dark_text_focused = 2131623985;
        public static final int common_signin_btn_dark_text_pressed = 2131623986;
        public static final int common_signin_btn_default_background = 2131623987;
        public static final int common_signin_btn_light_text_default = 2131623988;
        public static final int common_signin_btn_light_text_disabled = 2131623989;
        public static final int common_signin_btn_light_text_focused = 2131623990;
        public static final int common_signin_btn_light_text_pressed = 2131623991;
        public static final int common_signin_btn_text_dark = 2131624126;
        public static final int common_signin_btn_text_light = 2131624127;
    }

    public static final class drawable {

        public static final int common_full_open_on_phone = 2130837772;
        public static final int common_ic_googleplayservices = 2130837773;
        public static final int common_signin_btn_icon_dark = 2130837774;
        public static final int common_signin_btn_icon_disabled_dark = 2130837775;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837776;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837777;
        public static final int common_signin_btn_icon_disabled_light = 2130837778;
        public static final int common_signin_btn_icon_focus_dark = 2130837779;
        public static final int common_signin_btn_icon_focus_light = 2130837780;
        public static final int common_signin_btn_icon_light = 2130837781;
        public static final int common_signin_btn_icon_normal_dark = 2130837782;
        public static final int common_signin_btn_icon_normal_light = 2130837783;
        public static final int common_signin_btn_icon_pressed_dark = 2130837784;
        public static final int common_signin_btn_icon_pressed_light = 2130837785;
        public static final int common_signin_btn_text_dark = 2130837786;
        public static final int common_signin_btn_text_disabled_dark = 2130837787;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837788;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837789;
        public static final int common_signin_btn_text_disabled_light = 2130837790;
        public static final int common_signin_btn_text_focus_dark = 2130837791;
        public static final int common_signin_btn_text_focus_light = 2130837792;
        public static final int common_signin_btn_text_light = 2130837793;
        public static final int common_signin_btn_text_normal_dark = 2130837794;
        public static final int common_signin_btn_text_normal_light = 2130837795;
        public static final int common_signin_btn_text_pressed_dark = 2130837796;
        public static final int common_signin_btn_text_pressed_light = 2130837797;
        public static final int ic_plusone_medium_off_client = 2130837841;
        public static final int ic_plusone_small_off_client = 2130837842;
        public static final int ic_plusone_standard_off_client = 2130837843;
        public static final int ic_plusone_tall_off_client = 2130837844;
    }

    public static final class id {

        public static final int adjust_height = 2131689520;
        public static final int adjust_width = 2131689521;
        public static final int none = 2131689503;
        public static final int normal = 2131689499;
        public static final int wrap_content = 2131689534;
    }

    public static final class integer {

        public static final int google_play_services_version = 2131558409;
    }

    public static final class raw {

        public static final int gtm_analytics = 2131099648;
    }

    public static final class string {

        public static final int accept = 2131165783;
        public static final int common_android_wear_notification_needs_update_text = 2131165204;
        public static final int common_android_wear_update_text = 2131165205;
        public static final int common_android_wear_update_title = 2131165206;
        public static final int common_google_play_services_enable_button = 2131165207;
        public static final int common_google_play_services_enable_text = 2131165208;
        public static final int common_google_play_services_enable_title = 2131165209;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131165210;
        public static final int common_google_play_services_install_button = 2131165211;
        public static final int common_google_play_services_install_text_phone = 2131165212;
        public static final int common_google_play_services_install_text_tablet = 2131165213;
        public static final int common_google_play_services_install_title = 2131165214;
        public static final int common_google_play_services_invalid_account_text = 2131165215;
        public static final int common_google_play_services_invalid_account_title = 2131165216;
        public static final int common_google_play_services_needs_enabling_title = 2131165217;
        public static final int common_google_play_services_network_error_text = 2131165218;
        public static final int common_google_play_services_network_error_title = 2131165219;
        public static final int common_google_play_services_notification_needs_installation_title = 2131165220;
        public static final int common_google_play_services_notification_needs_update_title = 2131165221;
        public static final int common_google_play_services_notification_ticker = 2131165222;
        public static final int common_google_play_services_sign_in_failed_text = 2131165223;
        public static final int common_google_play_services_sign_in_failed_title = 2131165224;
        public static final int common_google_play_services_unknown_issue = 2131165225;
        public static final int common_google_play_services_unsupported_text = 2131165226;
        public static final int common_google_play_services_unsupported_title = 2131165227;
        public static final int common_google_play_services_update_button = 2131165228;
        public static final int common_google_play_services_update_text = 2131165229;
        public static final int common_google_play_services_update_title = 2131165230;
        public static final int common_open_on_phone = 2131165231;
        public static final int common_signin_button_text = 2131165232;
        public static final int common_signin_button_text_long = 2131165233;
        public static final int commono_google_play_services_api_unavailable_text = 2131165234;
        public static final int create_calendar_message = 2131165796;
        public static final int create_calendar_title = 2131165797;
        public static final int decline = 2131165798;
        public static final int store_picture_message = 2131165824;
        public static final int store_picture_title = 2131165825;
    }

    public static final class style {

        public static final int Theme_IAPTheme = 2131493122;
    }

    public static final class styleable {

        public static final int[] AdsAttrs = new int[]{2130772038, 2130772039, 2130772040};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = new int[]{2130772089, 2130772090, 2130772091};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    }
}
