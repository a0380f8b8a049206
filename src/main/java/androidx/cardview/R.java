package androidx.cardview;

public final class R {
    private R() {}

    public static final class attr {
        // Private constructor
        private attr() {}

        public static int cardBackgroundColor = 0x7f0400a3; // 0x7f0400a3
        public static int cardCornerRadius = 0x7f0400a4; // 0x7f0400a4
        public static int cardElevation = 0x7f0400a5; // 0x7f0400a5
        public static int cardMaxElevation = 0x7f0400a7; // 0x7f0400a7
        public static int cardPreventCornerOverlap = 0x7f0400a8; // 0x7f0400a8
        public static int cardUseCompatPadding = 0x7f0400a9; // 0x7f0400a9
        public static int cardViewStyle = 0x7f0400aa; // 0x7f0400aa
        public static int contentPadding = 0x7f04014b; // 0x7f04014b
        public static int contentPaddingBottom = 0x7f04014c; // 0x7f04014c
        public static int contentPaddingLeft = 0x7f04014e; // 0x7f04014e
        public static int contentPaddingRight = 0x7f04014f; // 0x7f04014f
        public static int contentPaddingTop = 0x7f040151; // 0x7f040151
    }
    public static final class color {
        // Private constructor
        private color() {}

        public static int cardview_dark_background = 0x7f06002c; // 0x7f06002c
        public static int cardview_light_background = 0x7f06002d; // 0x7f06002d
        public static int cardview_shadow_end_color = 0x7f06002e; // 0x7f06002e
        public static int cardview_shadow_start_color = 0x7f06002f; // 0x7f06002f
    }
    public static final class dimen {
        // Private constructor
        private dimen() {}

        public static int cardview_compat_inset_shadow = 0x7f070054; // 0x7f070054
        public static int cardview_default_elevation = 0x7f070055; // 0x7f070055
        public static int cardview_default_radius = 0x7f070056; // 0x7f070056
    }
    public static final class style {
        // Private constructor
        private style() {}

        public static int Base_CardView = 0x7f140010; // 0x7f140010
        public static int CardView = 0x7f140121; // 0x7f140121
        public static int CardView_Dark = 0x7f140122; // 0x7f140122
        public static int CardView_Light = 0x7f140123; // 0x7f140123
    }
    public static final class styleable {
        // Private constructor
        private styleable() {}

        /**
         * Attributes that can be used with a CardView.
         * @see #CardView_android_minWidth
         * @see #CardView_android_minHeight
         * @see #CardView_cardBackgroundColor
         * @see #CardView_cardCornerRadius
         * @see #CardView_cardElevation
         * @see #CardView_cardMaxElevation
         * @see #CardView_cardPreventCornerOverlap
         * @see #CardView_cardUseCompatPadding
         * @see #CardView_contentPadding
         * @see #CardView_contentPaddingBottom
         * @see #CardView_contentPaddingLeft
         * @see #CardView_contentPaddingRight
         * @see #CardView_contentPaddingTop
         */
        public static int[] CardView = {
            0x0101013f, 0x01010140, 0x7f0400a3, 0x7f0400a4,
            0x7f0400a5, 0x7f0400a7, 0x7f0400a8, 0x7f0400a9,
            0x7f04014b, 0x7f04014c, 0x7f04014e, 0x7f04014f,
            0x7f040151
        };
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#minWidth}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_android_minWidth = 0;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#minHeight}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_android_minHeight = 1;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardBackgroundColor}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_cardBackgroundColor = 2;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardCornerRadius}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_cardCornerRadius = 3;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardElevation}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_cardElevation = 4;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardMaxElevation}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_cardMaxElevation = 5;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardPreventCornerOverlap}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_cardPreventCornerOverlap = 6;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardUseCompatPadding}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_cardUseCompatPadding = 7;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPadding}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_contentPadding = 8;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingBottom}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_contentPaddingBottom = 9;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingLeft}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_contentPaddingLeft = 10;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingRight}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_contentPaddingRight = 11;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingTop}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_contentPaddingTop = 12;
    }
}
