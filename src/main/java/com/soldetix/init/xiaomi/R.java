package com.soldetix.init.xiaomi;

public final class R {

    private R() {
    }

    public static final class drawable {

        private drawable() {
        }

        /**
         * 加载页背景图
         */
        public static final int xiaomi_loading_bg = 0x7f05004f;
    }

}
