package com.amazon.alta.h2clientservice;

public final class R {
    public static final class drawable {
        public static final int ic_lockscreen_profile_blue = 2130837504;
        public static final int ic_lockscreen_profile_green = 2130837505;
        public static final int ic_lockscreen_profile_orange = 2130837506;
        public static final int ic_lockscreen_profile_pink = 2130837507;
        public static final int ic_lockscreen_profile_purple = 2130837508;
        public static final int ic_lockscreen_profile_red = 2130837509;
        public static final int icon_placeholder = 2130837510;
    }
    public static final class string {
        public static final int app_name = 2130903040;
        public static final int device_type = 2130903041;
        public static final int bind_service_permission_label = 2130903042;
        public static final int bind_service_permission_description = 2130903043;
    }
    public static final class dimen {
        public static final int avatar_max_width = 2130968576;
    }
}
