package com.taptap.sdk.leaderboard.androidx;

public final class R {

    private R() {
    }

    public static final class drawable {
        public static int ic_empty_placeholder = 0x7f070078;
        public static int ic_selected = 0x7f07007c;
        public static int leaderboard_close_icon = 0x7f070084;
        public static int selector_item_filter_category = 0x7f0700d4;
        public static int selector_item_filter_leaderboard = 0x7f0700d5;

        private drawable() {
        }
    }

    public static final class id {
        public static int iv_empty_icon = 0x7f0900eb;
        public static int leaderboard_web_close = 0x7f0900f4;
        public static int radioButton = 0x7f090140;
        public static int rvLeftCategories = 0x7f09014f;
        public static int rvRightItems = 0x7f090150;
        public static int selectedIndicator = 0x7f090164;
        public static int tvCategoryName = 0x7f0901b3;
        public static int tvOptionName = 0x7f0901b5;
        public static int tv_empty_description = 0x7f0901c3;
        public static int tv_empty_title = 0x7f0901c4;
        public static int webViewContainer = 0x7f0901e1;

        private id() {
        }
    }

    public static final class layout {
        public static int dialog_fragment_filter = 0x7f0c0027;
        public static int dialog_fragment_leaderboard = 0x7f0c0028;
        public static int item_filter_category_selected = 0x7f0c002d;
        public static int item_filter_leaderboard_selected = 0x7f0c002e;
        public static int leaderboard_view_empty_tips = 0x7f0c003b;

        private layout() {
        }
    }

    public static final class string {
        public static int empty_leaderboard_description = 0x7f0f0050;
        public static int empty_leaderboard_title = 0x7f0f0051;

        private string() {
        }
    }

    public static final class style {
        public static int com_taptap_sdk_leaderboard_androidx_fullscreen_dialog = 0x7f100175;

        private style() {
        }
    }
}
