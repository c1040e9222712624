package com.nd.crashcollection.lib;

public final class R {
    public static final class drawable {
        public static final int ic_action_search=0x7f020313;
        public static final int ic_launcher=0x7f020318;
    }
    
    public static final class style {
        public static final int AppTheme=0x7f09002a;
    }
    
    public static final class string {
        public static final int app_name=0x7f08006b;
    }
}
