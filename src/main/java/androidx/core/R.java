package androidx.core;

public final class R {
    private R() {}

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131493217;

        private string() {}
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131296267;

        private integer() {}
    }

    public static final class id {
        public static final int action_container = 2131230737;
        public static final int action_divider = 2131230741;
        public static final int action_image = 2131230745;
        public static final int action_text = 2131230756;
        public static final int actions = 2131230758;
        public static final int async = 2131230769;
        public static final int blocking = 2131230774;
        public static final int chronometer = 2131230802;
        public static final int forever = 2131230839;
        public static final int icon = 2131230853;
        public static final int icon_group = 2131230854;
        public static final int info = 2131230863;
        public static final int italic = 2131230865;
        public static final int line1 = 2131230873;
        public static final int line3 = 2131230874;
        public static final int normal = 2131230905;
        public static final int notification_background = 2131230909;
        public static final int notification_main_column = 2131230910;
        public static final int notification_main_column_container = 2131230911;
        public static final int right_icon = 2131230924;
        public static final int right_side = 2131230926;
        public static final int tag_transition_group = 2131230976;
        public static final int tag_unhandled_key_event_manager = 2131230977;
        public static final int tag_unhandled_key_listeners = 2131230978;
        public static final int text = 2131230981;
        public static final int text2 = 2131230983;
        public static final int time = 2131230988;
        public static final int title = 2131230991;

        private id() {}
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165384;
        public static final int notification_bg = 2131165385;
        public static final int notification_bg_low = 2131165386;
        public static final int notification_bg_low_normal = 2131165387;
        public static final int notification_bg_low_pressed = 2131165388;
        public static final int notification_bg_normal = 2131165389;
        public static final int notification_bg_normal_pressed = 2131165390;
        public static final int notification_icon_background = 2131165391;
        public static final int notification_template_icon_bg = 2131165392;
        public static final int notification_template_icon_low_bg = 2131165393;
        public static final int notification_tile_bg = 2131165394;
        public static final int notify_panel_notification_icon_bg = 2131165395;

        private drawable() {}
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034337;
        public static final int notification_icon_bg_color = 2131034338;
        public static final int ripple_material_light = 2131034349;
        public static final int secondary_text_default_material_light = 2131034351;

        private color() {}
    }

    public static final class layout {
        public static final int notification_action = 2131361861;
        public static final int notification_action_tombstone = 2131361862;
        public static final int notification_template_custom_big = 2131361869;
        public static final int notification_template_icon_group = 2131361870;
        public static final int notification_template_part_chronometer = 2131361874;
        public static final int notification_template_part_time = 2131361875;

        private layout() {}
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099725;
        public static final int compat_button_inset_vertical_material = 2131099726;
        public static final int compat_button_padding_horizontal_material = 2131099727;
        public static final int compat_button_padding_vertical_material = 2131099728;
        public static final int compat_control_corner_material = 2131099729;
        public static final int compat_notification_large_icon_max_height = 2131099730;
        public static final int compat_notification_large_icon_max_width = 2131099731;
        public static final int notification_action_icon_size = 2131099754;
        public static final int notification_action_text_size = 2131099755;
        public static final int notification_big_circle_margin = 2131099756;
        public static final int notification_content_margin_start = 2131099757;
        public static final int notification_large_icon_height = 2131099758;
        public static final int notification_large_icon_width = 2131099759;
        public static final int notification_main_column_padding_top = 2131099760;
        public static final int notification_media_narrow_margin = 2131099761;
        public static final int notification_right_icon_size = 2131099762;
        public static final int notification_right_side_padding_top = 2131099763;
        public static final int notification_small_icon_background_padding = 2131099764;
        public static final int notification_small_icon_size_as_large = 2131099765;
        public static final int notification_subtext_size = 2131099766;
        public static final int notification_top_pad = 2131099767;
        public static final int notification_top_pad_large_text = 2131099768;

        private dimen() {}
    }

    public static final class attr {
        public static final int alpha = 2130903079;
        public static final int font = 2130903167;
        public static final int fontProviderAuthority = 2130903169;
        public static final int fontProviderCerts = 2130903170;
        public static final int fontProviderFetchStrategy = 2130903171;
        public static final int fontProviderFetchTimeout = 2130903172;
        public static final int fontProviderPackage = 2130903173;
        public static final int fontProviderQuery = 2130903174;
        public static final int fontStyle = 2130903175;
        public static final int fontVariationSettings = 2130903176;
        public static final int fontWeight = 2130903177;
        public static final int ttcIndex = 2130903337;

        private attr() {}
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131558639;
        public static final int TextAppearance_Compat_Notification_Info = 2131558640;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558642;
        public static final int TextAppearance_Compat_Notification_Time = 2131558645;
        public static final int TextAppearance_Compat_Notification_Title = 2131558647;
        public static final int Widget_Compat_NotificationActionContainer = 2131558756;
        public static final int Widget_Compat_NotificationActionText = 2131558757;

        private style() {}
    }

    public static final class styleable {
        public static final int[] ColorStateListItem = { 16843173, 16843551, 2130903079 };
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_alpha = 2;
        public static final int[] FontFamily = { 2130903169, 2130903170, 2130903171, 2130903172, 2130903173, 2130903174 };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130903167, 2130903175, 2130903176, 2130903177, 2130903337 };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] GradientColor = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_type = 2;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int[] GradientColorItem = { 16843173, 16844052 };
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;

        private styleable() {}
    }
}
