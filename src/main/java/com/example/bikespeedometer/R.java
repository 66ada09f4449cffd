package com.example.bikespeedometer;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static int app_name = 2131230721;
        public static int notification_channel = 2131230813;
        public static int notification_channel_name = 2131230814;
        public static int notification_text = 2131230815;
        public static int notification_title = 2131230816;
    }

    public static final class style {
        private style() {}

        public static int Theme_BikeSpeedometer = 2131296266;
    }
}
