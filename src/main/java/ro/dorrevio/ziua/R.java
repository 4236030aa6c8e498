package ro.dorrevio.ziua;

public final class R {
    private R() {}

    public static final class color {
        public static int widget_accent = 0x7f040030;
        public static int widget_background = 0x7f040031;
        public static int widget_panel = 0x7f040032;
        public static int widget_text = 0x7f040033;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher = 0x7f060025;
        public static int ic_notification = 0x7f060026;
        public static int ic_widget_add = 0x7f060027;
        public static int ic_widget_done = 0x7f060028;
        public static int ic_widget_mic = 0x7f060029;
        public static int ic_widget_refresh = 0x7f06002A;
        public static int widget_background = 0x7f060038;

        private drawable() {}
    }

    public static final class layout {
        public static int widget_loading = 0x7f0a0492;

        private layout() {}
    }

    public static final class string {
        public static int widget_description = 0x7f0c0059;
        public static int widget_preview_actions = 0x7f0c005A;
        public static int widget_preview_focus = 0x7f0c005B;
        public static int widget_title = 0x7f0c005C;

        private string() {}
    }

    public static final class style {
        public static int Theme_Ziua = 0x7f0d002A;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f0f0000;
        public static int data_extraction_rules = 0x7f0f0001;
        public static int today_widget_info = 0x7f0f0002;

        private xml() {}
    }
}
