package nl.ixsaza.app;

public final class R {
    private R() {}

    public static final class color {
        public static int bg = 2130771968;
        public static int blue = 2130771969;
        public static int divider = 2130771970;
        public static int green = 2130771971;
        public static int muted = 2130771972;
        public static int panel = 2130771973;
        public static int panel2 = 2130771974;
        public static int panel3 = 2130771975;
        public static int purple = 2130771976;
        public static int red = 2130771977;
        public static int white = 2130771978;
        public static int yellow = 2130771979;

        private color() {}
    }

    public static final class drawable {
        public static int launcher_logo_foreground = 2130837504;
        public static int radar_icon = 2130837505;
        public static int sequence_radar_home = 2130837506;
        public static int sequence_radar_logo = 2130837507;
        public static int vendor_lit = 2130837508;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2130903040;

        private mipmap() {}
    }

    public static final class style {
        public static int AppTheme = 2130968576;

        private style() {}
    }
}
