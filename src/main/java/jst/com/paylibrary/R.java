package jst.com.paylibrary;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int bg = 0x7f07005e;
        public static final int item_round_cust_border = 0x7f0700b7;
        public static final int shape_pg_loading_webview = 0x7f0700d2;

        private drawable() {}
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f06004b;
        public static final int activity_vertical_margin = 0x7f06004c;

        private dimen() {}
    }

    public static final class id {
        public static final int progressBar = 0x7f0800eb;
        public static final int web = 0x7f080184;

        private id() {}
    }

    public static final class layout {
        public static final int activity_js_pay = 0x7f0a001f;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 0x7f0c0028;

        private string() {}
    }
}
