package com.belrinor.remind;

public class Constant {
    // SharedPreferences file that PersistenceHelper uses
    public static final String FILE_NAME = "remind_prefs";

    // preference keys
    public static final String USER_INFO = "user_info";
    public static final String APP_STAT = "app_stat";
    public static final String SYS_PASSWORD = "sys_password";
    public static final String SYS_THEME = "sys_theme";
    public static final String CTM_THEME = "ctm_theme";     // the custom themes' image paths
    public static final String EVENT_CATAGORY = "event_catagory";
    public static final String TOKEN = "token";
    public static final String EVERYDAY_REMIND = "everyday_remind";
    public static final String RUN_FIRST_TIME = "run_first_time";
    public static final String RUN_FLAG = "run_flag";
    public static final String CHANGE_FLAG = "change_flag";

    // preference values
    public static final String RUN_FLAG_FIRST = "first";
    public static final String RUN_FLAG_SECOND = "second";
    public static final String CHANGE_FLAG_YES = "yes";

    // intent extras
    public static final String ITEM_KEY = "item_key";
    public static final String EVENT_LIST = "event_list";

    // WeChat app id (placeholder)
    public static final String APP_ID = "wx0000000000000000";

    // Message.what of HttpAsyncTask results
    public static final int HTTP_REQUEST = 1;
    public static final int HTTP_UPDATE = 2;
    public static final int HTTP_INITDATA = 3;
    public static final int HTTP_APPSTAT = 4;
    public static final int HTTP_LOGIN = 5;

    // request codes (fragments allow only the lower 16 bits)
    public static final int REQUEST_EVENT_ADD = 101;
    public static final int REQUEST_THEME = 102;
    public static final int REQUEST_USER_INFO = 103;
    public static final int RESULT_FROM_ALBUM = 104;
    public static final int RESULT_FROM_CAMERA = 105;
    public static final int RESULT_FROM_GRID = 106;

    // the festivals SplashActivity seeds
    public static final String FESTIVAL = "春节,元宵节,元旦,清明节,劳动节,儿童节,端午节,七夕节,中秋节,教师节,重阳节,国庆节";
}
