package com.lorrebex.liveScoreCentre;

public final class R {
    public static final class array {
        public static final int URLWhiteList=0x7f050000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int aqua=0x7f060000;
        public static final int black=0x7f060001;
        public static final int blue=0x7f060002;
        public static final int fuchsia=0x7f060003;
        public static final int gray=0x7f060004;
        public static final int green=0x7f060005;
        public static final int lime=0x7f060006;
        public static final int maroon=0x7f060007;
        public static final int navy=0x7f060008;
        public static final int olive=0x7f060009;
        public static final int purple=0x7f06000a;
        public static final int red=0x7f06000b;
        public static final int silver=0x7f06000c;
        public static final int teal=0x7f06000d;
        public static final int white=0x7f06000e;
        public static final int yellow=0x7f06000f;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int ashes_splash=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int launchericon=0x7f020002;
        public static final int logo=0x7f020003;
        public static final int s6logo=0x7f020004;
        public static final int splash=0x7f020005;
    }
    public static final class id {
        public static final int ffwebview=0x7f0a0005;
        public static final int ffwebviewlayout=0x7f0a0003;
        public static final int imageView1=0x7f0a0000;
        public static final int progressbar=0x7f0a0004;
        public static final int relativeLayout1=0x7f0a0001;
        public static final int reload=0x7f0a0008;
        public static final int retrybutton=0x7f0a0002;
        public static final int splashLayout=0x7f0a0006;
        public static final int textView1=0x7f0a0007;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int errorview=0x7f030001;
        public static final int premwebview=0x7f030002;
        public static final int splash=0x7f030003;
    }
    public static final class menu {
        public static final int main=0x7f090000;
    }
    public static final class string {
        public static final int app_display_name=0x7f040001;
        public static final int app_id=0x7f040002;
        public static final int app_name=0x7f040003;
        public static final int app_version=0x7f040004;
        public static final int com_crashlytics_android_build_id=0x7f040000;
        public static final int externalurl=0x7f040005;
        public static final int facebookappid=0x7f040006;
        public static final int loadtimeout=0x7f040007;
        public static final int mainurl=0x7f040008;
        public static final int user_agent_extension=0x7f040009;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
