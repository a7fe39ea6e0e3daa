package com.galtavio.app.colormaster;

public final class R {

    private R() {
    }

    public static final class color {
        public static int game_root_background = 0x7f05003c;

        private color() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_background = 0x7f0d0001;
        public static int ic_launcher_foreground = 0x7f0d0002;
        public static int ic_launcher_round = 0x7f0d0003;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int game_bonus = 0x7f0e0000;
        public static int move_block = 0x7f0e0001;

        private raw() {
        }
    }

    public static final class string {
        public static int a11y_cancel_challenge = 0x7f0f0000;
        public static int a11y_close_privacy_policy = 0x7f0f0001;
        public static int a11y_close_rule_guide = 0x7f0f0002;
        public static int a11y_close_settings = 0x7f0f0003;
        public static int a11y_hint_button = 0x7f0f0004;
        public static int a11y_leaderboard = 0x7f0f0005;
        public static int a11y_replay_level = 0x7f0f0006;
        public static int a11y_return_to_levels = 0x7f0f0007;
        public static int a11y_rgb_channel = 0x7f0f0008;
        public static int a11y_rule_guide = 0x7f0f0009;
        public static int a11y_settings = 0x7f0f000a;
        public static int a11y_sound_toggle = 0x7f0f000b;
        public static int a11y_tile_anchor = 0x7f0f000c;
        public static int a11y_tile_blocked = 0x7f0f000d;
        public static int a11y_tile_movable = 0x7f0f000e;
        public static int action_cancel = 0x7f0f002a;
        public static int action_done = 0x7f0f002b;
        public static int action_got_it = 0x7f0f002c;
        public static int action_home = 0x7f0f002d;
        public static int action_next_level = 0x7f0f002e;
        public static int action_start_challenge = 0x7f0f002f;
        public static int action_watch_ad_reward = 0x7f0f0030;
        public static int app_name = 0x7f0f0034;
        public static int challenge_entry_cost = 0x7f0f003c;
        public static int challenge_first_clear_reward = 0x7f0f003d;
        public static int challenge_insufficient_no_ad = 0x7f0f003e;
        public static int challenge_insufficient_with_ad = 0x7f0f003f;
        public static int completion_insufficient_no_ad = 0x7f0f0042;
        public static int completion_insufficient_with_ad = 0x7f0f0043;
        public static int completion_summary = 0x7f0f0044;
        public static int daily_supply_available = 0x7f0f004b;
        public static int daily_supply_claimed = 0x7f0f004c;
        public static int exit_leave = 0x7f0f0052;
        public static int exit_message = 0x7f0f0053;
        public static int exit_message_replay = 0x7f0f0054;
        public static int exit_stay = 0x7f0f0055;
        public static int exit_title = 0x7f0f0056;
        public static int game_level_header = 0x7f0f0057;
        public static int guide_adjacentFlow_headline = 0x7f0f0058;
        public static int guide_adjacentFlow_reason = 0x7f0f0059;
        public static int guide_adjacentFlow_rule_1 = 0x7f0f005a;
        public static int guide_adjacentFlow_rule_2 = 0x7f0f005b;
        public static int guide_adjacentFlow_rule_3 = 0x7f0f005c;
        public static int guide_adjacentFlow_tip_1 = 0x7f0f005d;
        public static int guide_adjacentFlow_tip_2 = 0x7f0f005e;
        public static int guide_classic_headline = 0x7f0f005f;
        public static int guide_classic_reason = 0x7f0f0060;
        public static int guide_classic_rule_1 = 0x7f0f0061;
        public static int guide_classic_rule_2 = 0x7f0f0062;
        public static int guide_classic_rule_3 = 0x7f0f0063;
        public static int guide_classic_tip_1 = 0x7f0f0064;
        public static int guide_classic_tip_2 = 0x7f0f0065;
        public static int guide_fading_headline = 0x7f0f0066;
        public static int guide_fading_reason = 0x7f0f0067;
        public static int guide_fading_rule_1 = 0x7f0f0068;
        public static int guide_fading_rule_2 = 0x7f0f0069;
        public static int guide_fading_rule_3 = 0x7f0f006a;
        public static int guide_fading_tip_1 = 0x7f0f006b;
        public static int guide_fading_tip_2 = 0x7f0f006c;
        public static int guide_hueLab_headline = 0x7f0f006d;
        public static int guide_hueLab_reason = 0x7f0f006e;
        public static int guide_hueLab_rule_1 = 0x7f0f006f;
        public static int guide_hueLab_rule_2 = 0x7f0f0070;
        public static int guide_hueLab_rule_3 = 0x7f0f0071;
        public static int guide_hueLab_tip_1 = 0x7f0f0072;
        public static int guide_hueLab_tip_2 = 0x7f0f0073;
        public static int guide_luminanceLab_headline = 0x7f0f0074;
        public static int guide_luminanceLab_reason = 0x7f0f0075;
        public static int guide_luminanceLab_rule_1 = 0x7f0f0076;
        public static int guide_luminanceLab_rule_2 = 0x7f0f0077;
        public static int guide_luminanceLab_rule_3 = 0x7f0f0078;
        public static int guide_luminanceLab_tip_1 = 0x7f0f0079;
        public static int guide_luminanceLab_tip_2 = 0x7f0f007a;
        public static int guide_memoryFog_headline = 0x7f0f007b;
        public static int guide_memoryFog_reason = 0x7f0f007c;
        public static int guide_memoryFog_rule_1 = 0x7f0f007d;
        public static int guide_memoryFog_rule_2 = 0x7f0f007e;
        public static int guide_memoryFog_rule_3 = 0x7f0f007f;
        public static int guide_memoryFog_tip_1 = 0x7f0f0080;
        public static int guide_memoryFog_tip_2 = 0x7f0f0081;
        public static int guide_negative_headline = 0x7f0f0082;
        public static int guide_negative_reason = 0x7f0f0083;
        public static int guide_negative_rule_1 = 0x7f0f0084;
        public static int guide_negative_rule_2 = 0x7f0f0085;
        public static int guide_negative_rule_3 = 0x7f0f0086;
        public static int guide_negative_tip_1 = 0x7f0f0087;
        public static int guide_negative_tip_2 = 0x7f0f0088;
        public static int guide_rgbLab_headline = 0x7f0f0089;
        public static int guide_rgbLab_reason = 0x7f0f008a;
        public static int guide_rgbLab_rule_1 = 0x7f0f008b;
        public static int guide_rgbLab_rule_2 = 0x7f0f008c;
        public static int guide_rgbLab_rule_3 = 0x7f0f008d;
        public static int guide_rgbLab_tip_1 = 0x7f0f008e;
        public static int guide_rgbLab_tip_2 = 0x7f0f008f;
        public static int guide_rules = 0x7f0f0090;
        public static int guide_stepLock_headline = 0x7f0f0091;
        public static int guide_stepLock_reason = 0x7f0f0092;
        public static int guide_stepLock_rule_1 = 0x7f0f0093;
        public static int guide_stepLock_rule_2 = 0x7f0f0094;
        public static int guide_stepLock_rule_3 = 0x7f0f0095;
        public static int guide_stepLock_tip_1 = 0x7f0f0096;
        public static int guide_stepLock_tip_2 = 0x7f0f0097;
        public static int guide_tips = 0x7f0f0098;
        public static int guide_why = 0x7f0f0099;
        public static int layer_1_name = 0x7f0f009c;
        public static int layer_2_name = 0x7f0f009d;
        public static int layer_3_name = 0x7f0f009e;
        public static int level_1_01_name = 0x7f0f009f;
        public static int level_1_02_name = 0x7f0f00a0;
        public static int level_1_03_name = 0x7f0f00a1;
        public static int level_1_04_name = 0x7f0f00a2;
        public static int level_1_05_name = 0x7f0f00a3;
        public static int level_1_06_name = 0x7f0f00a4;
        public static int level_1_07_name = 0x7f0f00a5;
        public static int level_1_08_name = 0x7f0f00a6;
        public static int level_1_09_name = 0x7f0f00a7;
        public static int level_1_10_name = 0x7f0f00a8;
        public static int level_1_11_name = 0x7f0f00a9;
        public static int level_1_12_name = 0x7f0f00aa;
        public static int level_1_13_name = 0x7f0f00ab;
        public static int level_1_14_name = 0x7f0f00ac;
        public static int level_1_15_name = 0x7f0f00ad;
        public static int level_1_16_name = 0x7f0f00ae;
        public static int level_1_17_name = 0x7f0f00af;
        public static int level_1_18_name = 0x7f0f00b0;
        public static int level_1_19_name = 0x7f0f00b1;
        public static int level_1_20_name = 0x7f0f00b2;
        public static int level_1_21_name = 0x7f0f00b3;
        public static int level_1_22_name = 0x7f0f00b4;
        public static int level_1_23_name = 0x7f0f00b5;
        public static int level_1_24_name = 0x7f0f00b6;
        public static int level_1_25_name = 0x7f0f00b7;
        public static int level_1_26_name = 0x7f0f00b8;
        public static int level_1_27_name = 0x7f0f00b9;
        public static int level_1_28_name = 0x7f0f00ba;
        public static int level_1_29_name = 0x7f0f00bb;
        public static int level_1_30_name = 0x7f0f00bc;
        public static int level_2_01_name = 0x7f0f00bd;
        public static int level_2_02_name = 0x7f0f00be;
        public static int level_2_03_name = 0x7f0f00bf;
        public static int level_2_04_name = 0x7f0f00c0;
        public static int level_2_05_name = 0x7f0f00c1;
        public static int level_2_06_name = 0x7f0f00c2;
        public static int level_2_07_name = 0x7f0f00c3;
        public static int level_2_08_name = 0x7f0f00c4;
        public static int level_2_09_name = 0x7f0f00c5;
        public static int level_2_10_name = 0x7f0f00c6;
        public static int level_2_11_name = 0x7f0f00c7;
        public static int level_2_12_name = 0x7f0f00c8;
        public static int level_2_13_name = 0x7f0f00c9;
        public static int level_2_14_name = 0x7f0f00ca;
        public static int level_2_15_name = 0x7f0f00cb;
        public static int level_2_16_name = 0x7f0f00cc;
        public static int level_2_17_name = 0x7f0f00cd;
        public static int level_2_18_name = 0x7f0f00ce;
        public static int level_2_19_name = 0x7f0f00cf;
        public static int level_2_20_name = 0x7f0f00d0;
        public static int level_2_21_name = 0x7f0f00d1;
        public static int level_2_22_name = 0x7f0f00d2;
        public static int level_2_23_name = 0x7f0f00d3;
        public static int level_2_24_name = 0x7f0f00d4;
        public static int level_2_25_name = 0x7f0f00d5;
        public static int level_2_26_name = 0x7f0f00d6;
        public static int level_2_27_name = 0x7f0f00d7;
        public static int level_2_28_name = 0x7f0f00d8;
        public static int level_2_29_name = 0x7f0f00d9;
        public static int level_2_30_name = 0x7f0f00da;
        public static int level_3_01_name = 0x7f0f00db;
        public static int level_3_02_name = 0x7f0f00dc;
        public static int level_3_03_name = 0x7f0f00dd;
        public static int level_3_04_name = 0x7f0f00de;
        public static int level_3_05_name = 0x7f0f00df;
        public static int level_3_06_name = 0x7f0f00e0;
        public static int level_3_07_name = 0x7f0f00e1;
        public static int level_3_08_name = 0x7f0f00e2;
        public static int level_3_09_name = 0x7f0f00e3;
        public static int level_3_10_name = 0x7f0f00e4;
        public static int level_3_11_name = 0x7f0f00e5;
        public static int level_3_12_name = 0x7f0f00e6;
        public static int level_3_13_name = 0x7f0f00e7;
        public static int level_3_14_name = 0x7f0f00e8;
        public static int level_3_15_name = 0x7f0f00e9;
        public static int level_3_16_name = 0x7f0f00ea;
        public static int level_3_17_name = 0x7f0f00eb;
        public static int level_3_18_name = 0x7f0f00ec;
        public static int level_3_19_name = 0x7f0f00ed;
        public static int level_3_20_name = 0x7f0f00ee;
        public static int level_3_21_name = 0x7f0f00ef;
        public static int level_3_22_name = 0x7f0f00f0;
        public static int level_3_23_name = 0x7f0f00f1;
        public static int level_3_24_name = 0x7f0f00f2;
        public static int level_3_25_name = 0x7f0f00f3;
        public static int level_3_26_name = 0x7f0f00f4;
        public static int level_3_27_name = 0x7f0f00f5;
        public static int level_3_28_name = 0x7f0f00f6;
        public static int level_3_29_name = 0x7f0f00f7;
        public static int level_3_30_name = 0x7f0f00f8;
        public static int level_select_layer_number = 0x7f0f00f9;
        public static int level_select_subtitle = 0x7f0f00fa;
        public static int level_title = 0x7f0f00fb;
        public static int mode_adjacentFlow_title = 0x7f0f013f;
        public static int mode_classic_title = 0x7f0f0140;
        public static int mode_fading_title = 0x7f0f0141;
        public static int mode_hueLab_title = 0x7f0f0142;
        public static int mode_luminanceLab_title = 0x7f0f0143;
        public static int mode_memoryFog_title = 0x7f0f0144;
        public static int mode_negative_title = 0x7f0f0145;
        public static int mode_rgbLab_title = 0x7f0f0146;
        public static int mode_stepLock_title = 0x7f0f0147;
        public static int privacy_back_to_settings = 0x7f0f014a;
        public static int privacy_consent_agree = 0x7f0f014b;
        public static int privacy_consent_body = 0x7f0f014c;
        public static int privacy_consent_disagree = 0x7f0f014d;
        public static int privacy_consent_disagree_confirm_body = 0x7f0f014e;
        public static int privacy_consent_disagree_confirm_cancel = 0x7f0f014f;
        public static int privacy_consent_disagree_confirm_exit = 0x7f0f0150;
        public static int privacy_consent_disagree_confirm_title = 0x7f0f0151;
        public static int privacy_consent_title = 0x7f0f0152;
        public static int privacy_section_10_text = 0x7f0f0153;
        public static int privacy_section_10_title = 0x7f0f0154;
        public static int privacy_section_11_text = 0x7f0f0155;
        public static int privacy_section_11_title = 0x7f0f0156;
        public static int privacy_section_1_text = 0x7f0f0157;
        public static int privacy_section_1_title = 0x7f0f0158;
        public static int privacy_section_2_text = 0x7f0f0159;
        public static int privacy_section_2_title = 0x7f0f015a;
        public static int privacy_section_3_text = 0x7f0f015b;
        public static int privacy_section_3_title = 0x7f0f015c;
        public static int privacy_section_4_text = 0x7f0f015d;
        public static int privacy_section_4_title = 0x7f0f015e;
        public static int privacy_section_5_text = 0x7f0f015f;
        public static int privacy_section_5_title = 0x7f0f0160;
        public static int privacy_section_6_text = 0x7f0f0161;
        public static int privacy_section_6_title = 0x7f0f0162;
        public static int privacy_section_7_text = 0x7f0f0163;
        public static int privacy_section_7_title = 0x7f0f0164;
        public static int privacy_section_8_text = 0x7f0f0165;
        public static int privacy_section_8_title = 0x7f0f0166;
        public static int privacy_section_9_text = 0x7f0f0167;
        public static int privacy_section_9_title = 0x7f0f0168;
        public static int privacy_title = 0x7f0f0169;
        public static int privacy_updated = 0x7f0f016a;
        public static int result_best = 0x7f0f01b9;
        public static int result_best_final = 0x7f0f01ba;
        public static int result_campaign_complete_summary = 0x7f0f01bb;
        public static int result_campaign_complete_title = 0x7f0f01bc;
        public static int result_failed_incomplete = 0x7f0f01bd;
        public static int result_failed_step_limit = 0x7f0f01be;
        public static int result_failed_title = 0x7f0f01bf;
        public static int result_final_score_recorded = 0x7f0f01c0;
        public static int result_score_recorded = 0x7f0f01c1;
        public static int result_win_summary = 0x7f0f01c2;
        public static int result_win_title = 0x7f0f01c3;
        public static int rule_level_header = 0x7f0f01c4;
        public static int settings_about_text = 0x7f0f01c7;
        public static int settings_about_title = 0x7f0f01c8;
        public static int settings_logout_subtitle = 0x7f0f01c9;
        public static int settings_logout_title = 0x7f0f01ca;
        public static int settings_personalized_ads_subtitle = 0x7f0f01cb;
        public static int settings_personalized_ads_title = 0x7f0f01cc;
        public static int settings_privacy_text = 0x7f0f01cd;
        public static int settings_privacy_title = 0x7f0f01ce;
        public static int settings_sound_subtitle = 0x7f0f01cf;
        public static int settings_sound_title = 0x7f0f01d0;
        public static int settings_subtitle = 0x7f0f01d1;
        public static int settings_title = 0x7f0f01d2;
        public static int settings_view_privacy_policy = 0x7f0f01d3;
        public static int stat_best = 0x7f0f01d5;
        public static int stat_channel = 0x7f0f01d6;
        public static int stat_fade = 0x7f0f01d7;
        public static int stat_moves = 0x7f0f01d8;
        public static int stat_remaining = 0x7f0f01d9;
        public static int taptap_gate_age_body = 0x7f0f01e1;
        public static int taptap_gate_age_title = 0x7f0f01e2;
        public static int taptap_gate_checking_body = 0x7f0f01e3;
        public static int taptap_gate_checking_title = 0x7f0f01e4;
        public static int taptap_gate_exit_action = 0x7f0f01e5;
        public static int taptap_gate_login_action = 0x7f0f01e6;
        public static int taptap_gate_login_body = 0x7f0f01e7;
        public static int taptap_gate_login_title = 0x7f0f01e8;
        public static int taptap_gate_network_action = 0x7f0f01e9;
        public static int taptap_gate_network_body = 0x7f0f01ea;
        public static int taptap_gate_network_title = 0x7f0f01eb;
        public static int taptap_gate_restricted_body = 0x7f0f01ec;
        public static int taptap_gate_restricted_title = 0x7f0f01ed;
        public static int toast_ad_unavailable = 0x7f0f01ef;
        public static int toast_daily_supply_already_claimed = 0x7f0f01f0;
        public static int toast_daily_supply_claimed = 0x7f0f01f1;
        public static int toast_hint_granted = 0x7f0f01f2;
        public static int toast_rewarded_pigment = 0x7f0f01f3;
        public static int unit_moves = 0x7f0f01f6;
        public static int unit_pigment = 0x7f0f01f7;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_色彩大师 = 0x7f100120;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;
        public static int file_paths = 0x7f120002;

        private xml() {
        }
    }
}
