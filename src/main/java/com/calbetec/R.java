package com.calbetec;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int transparent=0x7f040001;
        public static final int white=0x7f040000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int drawable_progress=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int image_progress=0x7f020002;
        public static final int main24h=0x7f020003;
        public static final int main24h_fouse=0x7f020004;
        public static final int main24h_normal=0x7f020005;
        public static final int main_back=0x7f020006;
        public static final int mainauto=0x7f020007;
        public static final int mainauto_fouse=0x7f020008;
        public static final int mainauto_normal=0x7f020009;
        public static final int mainborder=0x7f02000a;
        public static final int mainborder_fouse=0x7f02000b;
        public static final int mainborder_normal=0x7f02000c;
        public static final int maincharging=0x7f02000d;
        public static final int maincharging_fouse=0x7f02000e;
        public static final int maincharging_normal=0x7f02000f;
        public static final int maindown=0x7f020010;
        public static final int maindown_fouse=0x7f020011;
        public static final int maindown_normal=0x7f020012;
        public static final int mainfocus=0x7f020013;
        public static final int mainfocus_fouse=0x7f020014;
        public static final int mainfocus_normal=0x7f020015;
        public static final int mainleft=0x7f020016;
        public static final int mainleft_fouse=0x7f020017;
        public static final int mainleft_normal=0x7f020018;
        public static final int mainmid=0x7f020019;
        public static final int mainmid_fouse=0x7f02001a;
        public static final int mainmid_normal=0x7f02001b;
        public static final int mainright=0x7f02001c;
        public static final int mainright_fouse=0x7f02001d;
        public static final int mainright_normal=0x7f02001e;
        public static final int mainsetting=0x7f02001f;
        public static final int mainsetting_fouse=0x7f020020;
        public static final int mainsetting_normal=0x7f020021;
        public static final int mainsuction=0x7f020022;
        public static final int mainsuction_fouse=0x7f020023;
        public static final int mainsuction_normal=0x7f020024;
        public static final int mainswitch=0x7f020025;
        public static final int mainswitch_fouse=0x7f020026;
        public static final int mainswitch_normal=0x7f020027;
        public static final int maintextback=0x7f020028;
        public static final int mainup=0x7f020029;
        public static final int mainup_fouse=0x7f02002a;
        public static final int mainup_normal=0x7f02002b;
        public static final int newsetting=0x7f02002c;
        public static final int newsetting_fouse=0x7f02002d;
        public static final int newsetting_normal=0x7f02002e;
        public static final int password=0x7f02002f;
        public static final int password_fouse=0x7f020030;
        public static final int password_normal=0x7f020031;
        public static final int passwordcanel=0x7f020032;
        public static final int passwordcanel_fouse=0x7f020033;
        public static final int passwordcanel_normal=0x7f020034;
        public static final int passwordok=0x7f020035;
        public static final int passwordok_fouse=0x7f020036;
        public static final int passwordok_normal=0x7f020037;
        public static final int settingadd=0x7f020038;
        public static final int settingadd_fouse=0x7f020039;
        public static final int settingadd_normal=0x7f02003a;
        public static final int settingcolor=0x7f02003b;
        public static final int settingset=0x7f02003c;
        public static final int settingset_fouse=0x7f02003d;
        public static final int settingset_normal=0x7f02003e;
        public static final int smartconfig=0x7f02003f;
        public static final int smartconfig_fouse=0x7f020040;
        public static final int smartconfig_normal=0x7f020041;
        public static final int start=0x7f020042;
    }
    public static final class id {
        public static final int gif2=0x7f09001c;
        public static final int main_24h=0x7f090008;
        public static final int main_auto=0x7f090005;
        public static final int main_border=0x7f090007;
        public static final int main_bottom=0x7f090004;
        public static final int main_charging=0x7f090009;
        public static final int main_focus=0x7f090006;
        public static final int main_name=0x7f090002;
        public static final int main_setting=0x7f090003;
        public static final int main_suction=0x7f09000a;
        public static final int main_switch=0x7f090001;
        public static final int main_titlerl=0x7f090000;
        public static final int password_set=0x7f09000b;
        public static final int pwd_cancel=0x7f090010;
        public static final int pwd_config=0x7f09000e;
        public static final int pwd_new=0x7f09000d;
        public static final int pwd_ok=0x7f09000f;
        public static final int pwd_old=0x7f09000c;
        public static final int setting_about=0x7f090013;
        public static final int setting_add=0x7f090016;
        public static final int setting_help=0x7f090015;
        public static final int setting_problems=0x7f090014;
        public static final int setting_relareturn=0x7f090011;
        public static final int setting_set=0x7f090012;
        public static final int smart_add=0x7f090018;
        public static final int smart_pwd=0x7f09001a;
        public static final int smart_ssid=0x7f090019;
        public static final int smart_start=0x7f09001b;
        public static final int smart_title=0x7f090017;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int activity_password=0x7f030001;
        public static final int activity_setting=0x7f030002;
        public static final int activity_smart=0x7f030003;
        public static final int activity_start=0x7f030004;
    }
    public static final class menu {
        public static final int main=0x7f080000;
    }
    public static final class string {
        public static final int action_settings=0x7f060002;
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060001;
        public static final int settings_About=0x7f060004;
        public static final int settings_Help=0x7f060006;
        public static final int settings_abouturl=0x7f06000b;
        public static final int settings_configuration=0x7f060008;
        public static final int settings_helpurl=0x7f06000c;
        public static final int settings_new=0x7f060007;
        public static final int settings_nnew=0x7f06000a;
        public static final int settings_problemsurl=0x7f06000d;
        public static final int settings_question=0x7f060005;
        public static final int settings_set=0x7f060003;
        public static final int settings_wifipwd=0x7f060009;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int dialog=0x7f070002;
    }
}
