package com.galsaren.DragNDrop;

public final class R {

    public static final class drawable {
        public static final int icmpmove = 2130837636;
        public static final int icon=2130837637;
    }

    public static final class id {
        public static final int ImageView01 = 2131296331;
        public static final int TextView01 = 2131296332;
    }

    public static final class layout {
        public static final int dragitem = 2130903059;
        public static final int dragndroplistview = 2130903060;
    }

    public static final class string {
        public static final int app_name  =2131361792;
        public static final int hello  =2131361794;
    }
}
