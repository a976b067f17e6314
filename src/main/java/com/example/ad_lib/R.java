package com.example.ad_lib;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int ic_launcher;
        public static final int wsdk_ad_ic_unlock_close = 2131231462;
        public static final int wsdk_ad_sponsor = 2131231463;
        public static final int wsdk_ad_voice;
        public static final int wsdk_ad_voice_mute;
        public static final int wsdk_anim_dialog_loading = 2131231466;
        public static final int wsdk_loading = 2131231467;
        public static final int wsdk_shape_custom_card_bg = 2131231468;
        public static final int wsdk_shape_loading_dialog_bg = 2131231469;
        public static final int wsdk_shape_toast_bg = 2131231470;

        static {
            ic_launcher = 2131231156;
            wsdk_ad_voice = 2131231464;
            wsdk_ad_voice_mute = 2131231465;
        }

        private drawable() {}
    }

    public static final class xml {
        private xml() {}
        public static final int network_security_config = 2132082689;
    }

    public static final class id {
        public static final int ad_advertiser;
        public static final int ad_app_icon;
        public static final int ad_body;
        public static final int ad_call_to_action;
        public static final int ad_content;
        public static final int ad_desc;
        public static final int ad_headline;
        public static final int ad_icon_layout = 2131361872;
        public static final int ad_media;
        public static final int ad_price;
        public static final int ad_stars;
        public static final int ad_store;
        public static final int ad_title;
        public static final int constraint_bottom = 2131362076;
        public static final int constraint_video_install;
        public static final int dialog_view = 2131362096;
        public static final int exo_progress = 2131362154;
        public static final int fl_ad_contain;
        public static final int iv_app_icon;
        public static final int iv_banner;
        public static final int iv_close;
        public static final int iv_sponsor;
        public static final int iv_voice;
        public static final int ll_display_view;
        public static final int native_ad_view;
        public static final int playerView;
        public static final int player_control_view;
        public static final int tv_ad_install = 2131362894;
        public static final int tv_app_desc;
        public static final int tv_app_name;
        public static final int tv_countdown;
        public static final int tv_toast;
        public static final int webView;

        static {
            ad_advertiser = 2131361863;
            ad_app_icon = 2131361864;
            ad_body = 2131361865;
            ad_call_to_action = 2131361866;
            ad_content = 2131361867;
            ad_desc = 2131361870;
            ad_headline = 2131361871;
            ad_media = 2131361873;
            ad_price = 2131361876;
            ad_stars = 2131361877;
            ad_store = 2131361878;
            ad_title = 2131361879;
            constraint_video_install = 2131362077;
            fl_ad_contain = 2131362178;
            iv_app_icon = 2131362280;
            iv_banner = 2131362281;
            iv_close = 2131362282;
            iv_sponsor = 2131362283;
            iv_voice = 2131362284;
            ll_display_view = 2131362304;
            native_ad_view = 2131362445;
            playerView = 2131362476;
            player_control_view = 2131362477;
            tv_app_desc = 2131362895;
            tv_app_name = 2131362896;
            tv_countdown = 2131362897;
            tv_toast = 2131362898;
            webView = 2131362920;
        }

        private id() {}
    }

    public static final class layout {
        public static final int wsdk_ad_admob_native_card;
        public static final int wsdk_ad_admob_native_full;
        public static final int wsdk_activity_ad_host;
        public static final int wsdk_activity_custom_ad;
        public static final int wsdk_layout_toast_custom;
        public static final int wsdk_layout_custom_controller = 2131558695;
        public static final int wsdk_loading_dialog;

        static {
            wsdk_activity_ad_host = 2131558691;
            wsdk_activity_custom_ad = 2131558692;
            wsdk_ad_admob_native_card = 2131558693;
            wsdk_ad_admob_native_full = 2131558694;
            wsdk_layout_toast_custom = 2131558696;
            wsdk_loading_dialog = 2131558697;
        }

        private layout() {}
    }

    public static final class style {
        public static final int AppTheme_AdAttribution = 2131951656;
        public static final int loading_dialog;

        static {
            loading_dialog = 2131952106;
        }

        private style() {}
    }

    public static final class string {
        public static final int ad_attribution = 2131886109;
        public static final int default_notification_channel_id;

        static {
            default_notification_channel_id = 2131886248;
        }

        private string() {}
    }
}
