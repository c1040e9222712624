package com.nd.rj.common;

public final class R {
    public static final class id {
        public static final int btn_drop_down = 0x7f0a003d;
        public static final int cbSavePassword = 0x7f0a0399;
        public static final int etAccount = 0x7f0a003c;
        public static final int etPassword = 0x7f0a0041;
        public static final int linearLayout1 = 0x7f0a003b;
        public static final int linearLayout11 = 0x7f0a003e;
        public static final int login = 0x7f0a0042;
        public static final int regist = 0x7f0a0043;
        public static final int rightLayout = 0x7f0a03e9;
        public static final int textView11 = 0x7f0a003f;
        public static final int tvBack = 0x7f0a03bd;
        public static final int tvForgetPassword = 0x7f0a0044;
        public static final int tvTitle = 0x7f0a004f;
        public static final int respondText=0x7f0a03e2;
        public static final int suggestText=0x7f0a03e1;
    }
    public static final class layout {
        public static final int nd_login = 0x7f0300d9;
        public static final int nd_suggest_item=0x7f0300e9;
    }
    public static final class string {
        public static final int nd_account2 = 0x7f08004a;
        public static final int nd_change_pwd_error = 0x7f08001d;
        public static final int nd_code_wrong = 0x7f08004d;
        public static final int nd_empty_account = 0x7f08000e;
        public static final int nd_empty_username_password = 0x7f08000d;
        public static final int nd_get_user_profile_error = 0x7f080014;
        public static final int nd_get_wlsid_error = 0x7f080013;
        public static final int nd_json_error = 0x7f080006;
        public static final int nd_login_account_not_exists = 0x7f080021;
        public static final int nd_login_limit = 0x7f08001f;
        public static final int nd_login_logining = 0x7f080035;
        public static final int nd_login_process_error = 0x7f08001e;
        public static final int nd_login_psw_error = 0x7f080020;
        public static final int nd_no_blank_error = 0x7f08001c;
        public static final int nd_oap_login_error = 0x7f08000a;
        public static final int nd_open_db_error = 0x7f080009;
        public static final int nd_reg_phone_error = 0x7f080019;
        public static final int nd_regist_registing = 0x7f080037;
        public static final int nd_reset_pass_error = 0x7f08001a;
        public static final int nd_send_code_error = 0x7f080018;
        public static final int nd_send_code_registing = 0x7f080048;
        public static final int nd_send_success = 0x7f08004c;
        public static final int nd_set_user_info_error = 0x7f080012;
        public static final int nd_uap_login_error = 0x7f08000b;
        public static final int nd_user_login = 0x7f080024;
        public static final int nd_user_register_error = 0x7f08000c;
        public static final int nd_connect_server_error=0x7f080001;
        public static final int suggest_fail=0x7f080061;
        public static final int suggest_reply=0x7f080065;
        public static final int suggest_waiting=0x7f08005f;
    }
}
