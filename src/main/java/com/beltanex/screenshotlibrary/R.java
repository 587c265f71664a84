package com.beltanex.screenshotlibrary;

public final class R {
    public static final class anim {
        public static final int sharebottom_dialog_in = 0x7f05000a;
        public static final int sharebottom_dialog_out = 0x7f05000b;
        public static final int sharetop_dialog_in = 0x7f05000c;
        public static final int sharetop_dialog_out = 0x7f05000d;
    }
    public static final class color {
        public static final int black = 0x7f0c000e;
        public static final int color_555555 = 0x7f0c001f;
        public static final int color_888888 = 0x7f0c0021;
        public static final int white = 0x7f0c006f;
    }
    public static final class drawable {
        public static final int bottom_img = 0x7f020064;
        public static final int icon_share_group = 0x7f02006d;
        public static final int moments_share = 0x7f020076;
        public static final int qq_share = 0x7f020085;
        public static final int screen_shot_bg = 0x7f02008d;
        public static final int screenshot_share_bottom_bg = 0x7f02008e;
        public static final int share_orange_bg = 0x7f020092;
        public static final int topdialog_drag_line_bg = 0x7f020093;
        public static final int weixin_share = 0x7f0200a9;
    }
    public static final class id {
        public static final int group_view = 0x7f0d00c7;
        public static final int ll_root = 0x7f0d00c8;
        public static final int moments_view = 0x7f0d00c5;
        public static final int qq_view = 0x7f0d00c6;
        public static final int share_view = 0x7f0d00c9;
        public static final int weixin_view = 0x7f0d00c4;
    }
    public static final class layout {
        public static final int screenshot_share_bottom_layout = 0x7f04003d;
        public static final int screenshot_share_top_layout = 0x7f04003e;
    }
    public static final class style {
        public static final int ShareBottomDialog = 0x7f0a00d3;
        public static final int ShareBottomDialogAnimation = 0x7f0a00d4;
        public static final int ShareTopDialog = 0x7f0a00d5;
        public static final int ShareTopDialogAnimation = 0x7f0a00d6;
    }
}
