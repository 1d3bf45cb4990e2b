package com.soldetix.unionsdk;

/**
 * 资源id常量
 *
 */
public final class R {
    private R() { }

    public static final class string {
        private string() { }

        public static final int app_name=0x7f090000;
    }

    public static final class layout {
        private layout() { }

        public static final int test_video_dialog=0x7f070002;
    }

    public static final class id {
        private id() { }

        public static final int test_close_button=0x7f060007;
        public static final int test_leave_time=0x7f060009;
    }
}
