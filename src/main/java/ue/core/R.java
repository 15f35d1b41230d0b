package ue.core;

public final class R {

    public static final class dimen {

        public static final int activity_horizontal_margin = 0x7f06004b;

        public static final int activity_vertical_margin = 0x7f06004c;
    }

    public static final class raw {

        public static final int keep = 0x7f0c0000;
    }

    public static final class string {

        public static final int action_settings = 0x7f0d0037;

        public static final int app_name = 0x7f0d009c;

        public static final int hello_world = 0x7f0d0411;
    }
}
