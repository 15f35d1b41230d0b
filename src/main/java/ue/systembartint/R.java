package ue.systembartint;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class style {
        public static final int ActionBarTheme=0x7f0e0001;
        public static final int AppBaseTheme=0x7f0e0009;
        public static final int AppTheme=0x7f0e000a;
        public static final int FullBleedTheme=0x7f0e00a5;
    }
    public static final class string {
        public static final int app_name=0x7f0d009c;
        public static final int color_example=0x7f0d0183;
        public static final int default_example=0x7f0d0269;
        public static final int ipsum=0x7f0d0475;
        public static final int match_actionbar_example=0x7f0d04db;
        public static final int set=0x7f0d082c;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f06004b;
        public static final int activity_vertical_margin=0x7f06004c;
    }
    public static final class color {
        public static final int actionbar_bg=0x7f05001a;
        public static final int statusbar_bg=0x7f0500db;
    }
}
