package com.taptap.sdk.profile.androidx;

public final class R {

    private R() {
    }

    public static final class drawable {
        public static int com_taptap_sdk_unfollow_dialog_background = 0x7f07005e;
        public static int com_taptap_sdk_unfollow_dialog_cancal_bg = 0x7f07005f;
        public static int com_taptap_sdk_unfollow_dialog_confirm = 0x7f070060;
        public static int ic_achievement = 0x7f07006f;
        public static int ic_achievement_platinum = 0x7f070070;
        public static int ic_arrow_dropdown = 0x7f070071;
        public static int ic_leaderboard_close = 0x7f070079;
        public static int ic_placeholder_avatar = 0x7f07007a;
        public static int ic_placeholder_user_profile_header = 0x7f07007b;
        public static int ic_selected = 0x7f07007c;

        private drawable() {
        }
    }

    public static final class id {
        public static int adapter = 0x7f090042;
        public static int adapter_item = 0x7f090043;
        public static int adapter_recyclerView = 0x7f090044;
        public static int btn_cancel = 0x7f09006b;
        public static int btn_confirm = 0x7f09006d;
        public static int ditem_user_profile_leaderboard_dropdown_icon = 0x7f090099;
        public static int item_user_profile_achievement_icon = 0x7f0900d6;
        public static int item_user_profile_achievement_label_text = 0x7f0900d7;
        public static int item_user_profile_achievement_value_text = 0x7f0900d8;
        public static int item_user_profile_follow_btn = 0x7f0900d9;
        public static int item_user_profile_game_duration_label = 0x7f0900da;
        public static int item_user_profile_game_duration_value = 0x7f0900db;
        public static int item_user_profile_header_avatar_container = 0x7f0900dc;
        public static int item_user_profile_header_avatar_iv = 0x7f0900dd;
        public static int item_user_profile_header_background = 0x7f0900de;
        public static int item_user_profile_header_title_bar = 0x7f0900df;
        public static int item_user_profile_header_title_tap_logo = 0x7f0900e0;
        public static int item_user_profile_header_username = 0x7f0900e1;
        public static int item_user_profile_leaderboard_rank_name = 0x7f0900e2;
        public static int item_user_profile_leaderboard_rank_name_container = 0x7f0900e3;
        public static int item_user_profile_leaderboard_rank_value = 0x7f0900e4;
        public static int list_adapter_binding = 0x7f0900fb;
        public static int profile_chat_container = 0x7f090125;
        public static int profile_fragment_container = 0x7f090126;
        public static int profile_invite_container = 0x7f090127;
        public static int profile_landscape_close = 0x7f090128;
        public static int profile_portrait_close = 0x7f090129;
        public static int profile_unfollow_button = 0x7f09012a;
        public static int profile_unfollow_container = 0x7f09012b;
        public static int rcv = 0x7f090142;
        public static int user_profile_dialog_container = 0x7f0901d5;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_user_profile = 0x7f0c001c;
        public static int dialog_fragment_user_profile = 0x7f0c0029;
        public static int item_user_profile_achievement_landscape = 0x7f0c002f;
        public static int item_user_profile_achievement_portrait = 0x7f0c0030;
        public static int item_user_profile_follow_button_landscape = 0x7f0c0031;
        public static int item_user_profile_follow_button_portrait = 0x7f0c0032;
        public static int item_user_profile_game_duration_landscape = 0x7f0c0033;
        public static int item_user_profile_game_duration_portrait = 0x7f0c0034;
        public static int item_user_profile_header_landscape = 0x7f0c0035;
        public static int item_user_profile_header_portrait = 0x7f0c0036;
        public static int item_user_profile_leaderboard_landscape = 0x7f0c0037;
        public static int item_user_profile_leaderboard_portrait = 0x7f0c0038;
        public static int item_user_profile_relation = 0x7f0c0039;
        public static int user_profile_unfollow_dialog = 0x7f0c005d;

        private layout() {
        }
    }

    public static final class style {
        public static int TapSDKTheme_ActivityDialogStyle = 0x7f1000d0;
        public static int TapSDKTheme_FullScreenTheme = 0x7f1000d1;

        private style() {
        }
    }
}
