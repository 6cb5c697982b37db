package android.support.v7.recyclerview;

/**
 * Resource ID constants. Each value must equal the ID in the app's resource table. A changed
 * number makes lookups fail or pick up another resource.
 */
public final class R {

    /**
     * Dimension resource IDs, passed to the Resources dimension getters.
     */
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131296346;
        public static final int compat_button_inset_vertical_material = 2131296347;
        public static final int compat_button_padding_horizontal_material = 2131296348;
        public static final int compat_button_padding_vertical_material = 2131296349;
        public static final int compat_control_corner_material = 2131296350;
        public static final int fastscroll_default_thickness = 2131296383;
        public static final int fastscroll_margin = 2131296384;
        public static final int fastscroll_minimum_range = 2131296385;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131296396;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131296397;
        public static final int item_touch_helper_swipe_escape_velocity = 2131296398;
        public static final int notification_action_icon_size = 2131296404;
        public static final int notification_action_text_size = 2131296405;
        public static final int notification_big_circle_margin = 2131296406;
        public static final int notification_content_margin_start = 2131296284;
        public static final int notification_large_icon_height = 2131296407;
        public static final int notification_large_icon_width = 2131296408;
        public static final int notification_main_column_padding_top = 2131296285;
        public static final int notification_media_narrow_margin = 2131296286;
        public static final int notification_right_icon_size = 2131296409;
        public static final int notification_right_side_padding_top = 2131296282;
        public static final int notification_small_icon_background_padding = 2131296410;
        public static final int notification_small_icon_size_as_large = 2131296411;
        public static final int notification_subtext_size = 2131296412;
        public static final int notification_top_pad = 2131296413;
        public static final int notification_top_pad_large_text = 2131296414;

        public dimen() {
        }
    }

    /**
     * Attribute arrays and index constants into them. Each index names a position in the array
     * whose name prefixes it, so the array and its indices must change together.
     */
    public static final class styleable {
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 2;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 4;
        public static final int CoordinatorLayout_Layout_layout_behavior = 1;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 6;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 3;
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int FontFamilyFont_android_font = 0;
        /**
         * Index constants are not declared in array order. FontFamilyFont_android_fontStyle = 2
         * reads the third entry, while FontFamilyFont_font = 4 reads the fifth.
         */
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 4;
        public static final int FontFamilyFont_fontStyle = 3;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 6;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 9;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 10;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 7;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 8;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
        /**
         * Every array is kept in ascending numeric order, which obtainStyledAttributes expects.
         * Inserting an attribute shifts every later index.
         */
        public static final int[] CoordinatorLayout = new int[]{2130772169, 2130772170};
        /**
         * Seven entries, indexed 0 to 6 by the CoordinatorLayout_Layout_ constants above.
         */
        public static final int[] CoordinatorLayout_Layout = new int[]{16842931, 2130772171, 2130772172, 2130772173, 2130772174, 2130772175, 2130772176};
        public static final int[] FontFamily = new int[]{2130772195, 2130772196, 2130772197, 2130772198, 2130772199, 2130772200};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130772201, 2130772202, 2130772203};
        /**
         * Eleven entries, matching the RecyclerView_ indices 0 to 10.
         */
        public static final int[] RecyclerView = new int[]{16842948, 16842993, 2130772230, 2130772231, 2130772232, 2130772233, 2130772234, 2130772235, 2130772236, 2130772237, 2130772238};

        public styleable() {
        }
    }

    public R() {
    }
}
