package com.taptap.sdk.profile;

public final class R {

    private R() {
    }

    public static final class dimen {
        public static int tap_web_progress_height = 0x7f060079;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bg_user_profile = 0x7f070052;
        public static int ic_achievement = 0x7f07006f;
        public static int icon_user_profile_relation_chat = 0x7f070081;
        public static int icon_user_profile_relation_followed = 0x7f070082;
        public static int icon_user_profile_relation_game = 0x7f070083;
        public static int profile_tap_logo = 0x7f070093;

        private drawable() {
        }
    }

    public static final class id {
        public static int adapter = 0x7f090042;
        public static int adapter_item = 0x7f090043;
        public static int adapter_recyclerView = 0x7f090044;
        public static int list_adapter_binding = 0x7f0900fb;

        private id() {
        }
    }
}
