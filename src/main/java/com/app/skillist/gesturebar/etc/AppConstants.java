/*
 * Collects fixed values in one place: three request codes, key strings grouped by screen element
 * (the brightness bar, the bottom, left and right bars, and four corners), gesture and direction
 * labels, color defaults, and two parallel arrays of action display names in Korean and English.
 * getActionNames returns one whole array for the chosen language. The group getters copy chosen
 * entries by index into new arrays, so every group is tied to positions in ACTION_NAMES_KO and
 * ACTION_NAMES_EN. Inserting or reordering entries in either array shifts every index those
 * getters use.
 */
package com.app.skillist.gesturebar.etc;

import android.graphics.Color;

public class AppConstants {
    public static int REQUEST_CODE_MAIN = 24758364;
    public static int REQUEST_CODE_SETTINGS = 46545213;
    public static int REQUEST_CODE_SERVICE = 487215;

    /**
     * Any code that looks these keys up matches on the string value, not the field name, so
     * renaming a field changes nothing but editing a value no longer matches entries stored under
     * the old text.
     */
    public static String PREFERENCES_NAME = "setting";
    public static String VERSION_KEY = "version";
    public static String VERSION_CODE_KEY = "versionCode";
    public static String DISABLE_APPLICATION_KEY = "disableApplication";

    public static String OPEN_COUNT_KEY = "openCount";

    public static String BACKUP_FILE_NAME = "Gesture_Bar.DB";

    public static String WAIT_TIME_LEVEL_KEY = "waitTimeLevel";
    public static String VIBRATION_LEVEL_KEY = "vibrationLevel";
    public static String FULL_SCREEN_HIDE_KEY = "fullScreenHide";
    public static String TOUCH_PRIORITY_MODE_KEY = "touchPriorityMode";
    /**
     * Its value differs from TOUCH_PRIORITY_MODE_KEY only by the trailing 2, which keeps the two
     * keys distinct.
     */
    public static String TOUCH_TOP_PRIORITY_MODE_KEY = "touchPriorityMode2";
    public static String ACTION_TOAST_KEY = "actionToast";
    public static String REMOVE_NAV_BAR_KEY = "removeNavBar";

    /**
     * The Korean labels have 68 entries, at indices 0 to 67, and line up index by index with
     * ACTION_NAMES_EN. Both arrays must keep the same length and order, because every getter below
     * reads both with the same indices. The entries marked <알림> sit at the same positions as the
     * <Toast> entries in the English array.
     */
    static String[] ACTION_NAMES_KO = {"없음", "홈", "최근 앱 목록", "뒤로가기", "화면 분할 (7.0+)", "이전 어플리케이션 (7.0+)", "상단바 열기",
            "빠른 설정", "전원 메뉴 (6.0+)", "손전등 전환", "화면 끄기 (비밀번호)",  "투명화 (6.0+)",
            "1초 일시정지", "10초 일시정지",
            "어플리케이션", "바로가기", "와이파이 전환", "블루투스 전환", "동기화 전환", "벨소리 / 진동", "미디어 소리 조절 창", "미디어 소리 증가",
            "미디어 소리 감소", "회전 전환", "음성 명령", "글자로 인터넷 검색", "음성으로 인터넷 검색", "모든 Gesture Bar 일시정지",
            "미디어 소리 최대", "미디어 소리 최소", "(미디어) 재생 / 일시정지", "(미디어) 정지", "(미디어) 이전으로", "(미디어) 다음으로",
            "키보드 선택", "모든 Gesture Bar 투명화 (6.0+)", "스크린 샷 (5.0+)", "자동 밝기",
            "와이파이 전환 <알림>", "블루투스 전환 <알림>", "동기화 전환 <알림>", "벨소리 / 진동 <알림>", "회전 전환 <알림>", "손전등 전환 <알림>",
            "미디어 소리 증가 <알림>", "미디어 소리 감소 <알림>", "3초 일시정지", "제어 센터", "자동 밝기 전환", "자동 밝기 전환 <알림>",
            "미디어 소리 최대 <알림>", "미디어 소리 최소 <알림>", "비행기 모드 설정 화면",
            "WiFi(컨트롤 센터)", "블루투스(컨트롤 센터)", "동기화(컨트롤 센터)", "화면 끄기 (지문) - 베타", "회전(컨트롤 센터)",
            "Immersive Mode 전환", "설정 화면", "엣지 스크린(왼쪽)", "엣지 스크린(오른쪽)",
            "모든 Gesture Bar 일시정지 <알림>", "1초 일시정지 <알림>", "3초 일시정지 <알림>", "10초 일시정지 <알림>",
            "모든 Gesture Bar 투명화 (6.0+) <알림>", "투명화 (6.0+) <알림>"};
    /**
     * The English labels follow the same order; for example, index 16 is WiFi Toggle and index 38
     * is its <Toast> variant, the pair that getToggleActionNames places first.
     */
    static String[] ACTION_NAMES_EN = {"None", "Home", "Recent Apps", "Back", "Split Screen (7.0+)", "Previous App (7.0+)", "Expand StatusBar",
            "Quick Setting", "Power Menu (6.0+)", "Torch Toggle", "Screen Off (PIN)",
            "Transparent (6.0+)",  "1 Second Pause", "10 Seconds Pause",
            "Application", "Shortcut", "WiFi Toggle", "Bluetooth Toggle", "Sync Toggle", "RING / VIBRATE", "Media Volume Bar", "Media Volume Up",
            "Media Volume Down", "Auto Rotate Toggle", "Voice Command", "Text Web Search", "Voice Web Search", "All Gesture Bar Pause",
            "Media Volume Max", "Media Volume Min", "(Media) Play / Pause Toggle", "(Media) Stop", "(Media) Previous", "(Media) Next",
            "Change Keyboard", "All Gesture Bar Transparent (6.0+)", "Screen Shot (5.0+)", "Auto Brightness",
            "WiFi Toggle <Toast>", "Bluetooth Toggle <Toast>", "Sync Toggle <Toast>", "RING / VIBRATE <Toast>", "Auto Rotate Toggle <Toast>", "Torch Toggle <Toast>",
            "Media Volume Up <Toast>", "Media Volume Down <Toast>", "3 Seconds Pause", "Control Center", "Auto Brightness Toggle", "Auto Brightness Toggle <Toast>",
            "Media Volume Max <Toast>", "Media Volume Min <Toast>", "AirPlane Mode Screen",
            "WiFi(Control Center)", "Bluetooth(Control Center)", "Sync(Control Center)", "Screen Off (ALL) - Beta", "Rotate(Control Center)",
            "Immersive Mode Toggle", "Settings Screen", "Edge Screen(Left)", "Edge Screen(Right)",
            "All Gesture Bar Pause <Toast>", "1 Second Pause <Toast>", "3 Seconds Pause <Toast>", "10 Seconds Pause <Toast>",
            "All Gesture Bar Transparent (6.0+) <Toast>", "Transparent (6.0+) <Toast>"};


    /**
     * Returns the shared static array itself rather than a copy, so a caller that writes into it
     * changes the labels for every later caller; the group getters below avoid this by building
     * new arrays.
     */
    public static String[] getActionNames(boolean isKorean) {
        if (isKorean) {
            return ACTION_NAMES_KO;
        } else {
            return ACTION_NAMES_EN;
        }
    }

    public static String ADDITIONAL_GESTURE_KEY = "additional_gesture";

    public static String ORDER_INFO_KEY = "orderInfo";

    public static String MAIN_ACTIVITY_NAME = "MainActivity";

    /**
     * Each prefix ends in a space, so joining one to a gesture label, for example PREFIX_TOP +
     * GESTURE_SWIPE_UP, gives "Top Swipe Up" with no separator to add.
     */
    public static String PREFIX_TOP = "Top ";
    public static String PREFIX_BOTTOM = "Bottom ";
    public static String PREFIX_LEFT = "Left ";
    public static String PREFIX_RIGHT = "Right ";

    /**
     * The corner prefixes put one space between the two directions and one at the end; for
     * example, PREFIX_BOTTOM_RIGHT + GESTURE_LONG_PRESS gives "Bottom Right Long Press".
     */
    public static String PREFIX_TOP_LEFT = "Top Left ";
    public static String PREFIX_TOP_RIGHT = "Top Right ";

    public static String PREFIX_BOTTOM_LEFT = "Bottom Left ";
    public static String PREFIX_BOTTOM_RIGHT = "Bottom Right ";

    public static String SERVICE_NAME = "GestureAccessibilityService";

    /**
     * These values differ from ADDITIONAL_GESTURE_KEY, whose value uses an underscore, so the
     * three keys never collide.
     */
    public static String DEFAULT_GESTURE_KEY = "defaultGesture";
    public static String ADDITIONAL_GESTURE_NAME_KEY = "additionalGesture";

    /**
     * The four "& Wait" labels extend the swipe labels, so a prefix check on "Swipe Up" alone
     * would match both GESTURE_SWIPE_UP and GESTURE_SWIPE_UP_WAIT.
     */
    public static String GESTURE_SINGLE_TAP = "Single Tap";
    public static String GESTURE_SWIPE_UP = "Swipe Up";
    public static String GESTURE_SWIPE_DOWN = "Swipe Down";
    public static String GESTURE_SWIPE_LEFT = "Swipe Left";
    public static String GESTURE_SWIPE_RIGHT = "Swipe Right";
    public static String GESTURE_LONG_PRESS = "Long Press";
    public static String GESTURE_SWIPE_UP_WAIT = "Swipe Up & Wait";
    public static String GESTURE_SWIPE_DOWN_WAIT = "Swipe Down & Wait";
    public static String GESTURE_SWIPE_LEFT_WAIT = "Swipe Left & Wait";
    public static String GESTURE_SWIPE_RIGHT_WAIT = "Swipe Right & Wait";

    /**
     * Unlike the side bars, the brightness bar has auto brightness, software level and gesture
     * keys, and it has no keyboard-hide key.
     */
    public static String BRIGHTNESS_START_KEY = "brightnessStart";
    public static String AUTO_BRIGHTNESS_KEY = "autoBrightness";
    public static String BRIGHTNESS_SOFTWARE_LEVEL_KEY = "brightnessSoftwareLevel";
    public static String BRIGHTNESS_COLOR_KEY = "brightnessColor";
    public static String BRIGHTNESS_HEIGHT_KEY = "brightnessHeight";
    public static String BRIGHTNESS_WIDTH_KEY = "brightnessWidth";
    public static String BRIGHTNESS_POSITION_Y_KEY = "brightnessPositionY";
    public static String BRIGHTNESS_POSITION_X_KEY = "brightnessPositionX";
    public static String BRIGHTNESS_BORDER_COLOR_KEY = "brightnessBorderColor";
    public static String BRIGHTNESS_BORDER_SIZE_KEY = "brightnessBorderSize";
    public static String BRIGHTNESS_GESTURE_KEY = "brightnessGesture";

    /**
     * The bottom, left and right bars each have the same nine kinds of key: start, keyboard hide,
     * color, height, width, Y and X position, border color and border size.
     */
    public static String BOTTOM_START_KEY = "bottomStart";
    public static String BOTTOM_KEYBOARD_HIDE_KEY = "bottomBarKeyboardHide,";
    public static String BOTTOM_COLOR_KEY = "bottomColor";
    public static String BOTTOM_HEIGHT_KEY = "bottomHeight";
    public static String BOTTOM_WIDTH_KEY = "bottomWidth";
    public static String BOTTOM_POSITION_Y_KEY = "bottomPositionY";
    public static String BOTTOM_POSITION_X_KEY = "bottomPositionX";
    public static String BOTTOM_BORDER_COLOR_KEY = "bottomBorderColor";
    public static String BOTTOM_BORDER_SIZE_KEY = "bottomBorderSize";

    public static String LEFT_START_KEY = "leftStart";
    public static String LEFT_KEYBOARD_HIDE_KEY = "leftBarKeyboardHide";
    public static String LEFT_COLOR_KEY = "leftColor";
    public static String LEFT_HEIGHT_KEY = "leftHeight";
    public static String LEFT_WIDTH_KEY = "leftWidth";
    public static String LEFT_POSITION_Y_KEY = "leftPositionY";
    public static String LEFT_POSITION_X_KEY = "leftPositionX";
    public static String LEFT_BORDER_COLOR_KEY = "leftBorderColor";
    public static String LEFT_BORDER_SIZE_KEY = "leftBorderSize";

    public static String RIGHT_START_KEY = "rightStart";
    public static String RIGHT_KEYBOARD_HIDE_KEY = "rightBarKeyboardHide";
    public static String RIGHT_COLOR_KEY = "rightColor";
    public static String RIGHT_HEIGHT_KEY = "rightHeight";
    public static String RIGHT_WIDTH_KEY = "rightWidth";
    public static String RIGHT_POSITION_Y_KEY = "rightPositionY";
    public static String RIGHT_POSITION_X_KEY = "rightPositionX";
    public static String RIGHT_BORDER_COLOR_KEY = "rightBorderColor";
    public static String RIGHT_BORDER_SIZE_KEY = "rightBorderSize";

    /**
     * Each corner replaces the bars' height, width and position keys with one size key plus a
     * round key, which gives seven keys per corner.
     */
    public static String CORNER_TOP_LEFT_START_KEY = "cornerTopLeftStart";
    public static String CORNER_TOP_LEFT_ROUND_KEY = "cornerTopLeftRound";
    public static String CORNER_TOP_LEFT_KEYBOARD_HIDE_KEY = "cornerTopLeftKeyboardHide";
    public static String CORNER_TOP_LEFT_COLOR_KEY = "cornerTopLeftColor";
    public static String CORNER_TOP_LEFT_SIZE_KEY = "cornerTopLeftSize";
    public static String CORNER_TOP_LEFT_BORDER_COLOR_KEY = "cornerTopLeftBorderColor";
    public static String CORNER_TOP_LEFT_BORDER_SIZE_KEY = "cornerTopLeftBorderSize";

    public static String CORNER_TOP_RIGHT_START_KEY = "cornerTopRightStart";
    public static String CORNER_TOP_RIGHT_ROUND_KEY = "cornerTopRightRound";
    public static String CORNER_TOP_RIGHT_KEYBOARD_HIDE_KEY = "cornerTopRightKeyboardHide";
    public static String CORNER_TOP_RIGHT_COLOR_KEY = "cornerTopRightColor";
    public static String CORNER_TOP_RIGHT_SIZE_KEY = "cornerTopRightSize";
    public static String CORNER_TOP_RIGHT_BORDER_COLOR_KEY = "cornerTopRightBorderColor";
    public static String CORNER_TOP_RIGHT_BORDER_SIZE_KEY = "cornerTopRightBorderSize";

    public static String CORNER_BOTTOM_LEFT_START_KEY = "cornerBottomLeftStart";
    public static String CORNER_BOTTOM_LEFT_ROUND_KEY = "cornerBottomLeftRound";
    public static String CORNER_BOTTOM_LEFT_KEYBOARD_HIDE_KEY = "cornerBottomLeftKeyboardHide";
    public static String CORNER_BOTTOM_LEFT_COLOR_KEY = "cornerBottomLeftColor";
    public static String CORNER_BOTTOM_LEFT_SIZE_KEY = "cornerBottomLeftSize";
    public static String CORNER_BOTTOM_LEFT_BORDER_COLOR_KEY = "cornerBottomLeftBorderColor";
    public static String CORNER_BOTTOM_LEFT_BORDER_SIZE_KEY = "cornerBottomLeftBorderSize";

    public static String CORNER_BOTTOM_RIGHT_START_KEY = "cornerBottomRightStart";
    public static String CORNER_BOTTOM_RIGHT_ROUND_KEY = "cornerBottomRightRound";
    public static String CORNER_BOTTOM_RIGHT_KEYBOARD_HIDE_KEY = "cornerBottomRightKeyboardHide";
    public static String CORNER_BOTTOM_RIGHT_COLOR_KEY = "cornerBottomRightColor";
    public static String CORNER_BOTTOM_RIGHT_SIZE_KEY = "cornerBottomRightSize";
    public static String CORNER_BOTTOM_RIGHT_BORDER_COLOR_KEY = "cornerBottomRightBorderColor";
    public static String CORNER_BOTTOM_RIGHT_BORDER_SIZE_KEY = "cornerBottomRightBorderSize";


    public static int OLD_DEFAULT_COLOR = 1778362150;
    public static int OLD_DEFAULT_TOP_COLOR = 1901315132;

    /**
     * Color ints are packed ARGB with the alpha in the top byte, so 0xFF000000 is opaque black;
     * DEFAULT_COLOR_WHITE and COLOR_WHITE both hold 0xFFFFFFFF, which is opaque white.
     */
    public static int COLOR_BLACK = 0xFF000000;

    public static int DEFAULT_COLOR_WHITE = Color.WHITE;
    public static int COLOR_WHITE = 0xffffffff;


    public static int DEFAULT_BORDER_SIZE = 2;

    public static String DISABLE_BRIGHTNESS_BAR_KEY = "disableBrightnessBar";
    public static String DISABLE_BOTTOM_BAR_KEY = "disableBottomBar";
    public static String DISABLE_LEFT_BAR_KEY = "disableLeftBar";
    public static String DISABLE_RIGHT_BAR_KEY = "disableRightBar";

    /**
     * The corner disable keys use shortened values such as disableTopLCorner, not the
     * cornerTopLeft form of the corner keys above.
     */
    public static String DISABLE_TOP_LEFT_CORNER_KEY = "disableTopLCorner";
    public static String DISABLE_TOP_RIGHT_CORNER_KEY = "disableTopRCorner";
    public static String DISABLE_BOTTOM_LEFT_CORNER_KEY = "disableBottomLCorner";
    public static String DISABLE_BOTTOM_RIGHT_CORNER_KEY = "disableBottomRCorner";

    public static String EDGE_SCREEN_STATE_KEY = "edgeScreenState";


    /**
     * Builds a new 13-entry menu of action groups. Positions 0, 3, 4, 8, 10, 11 and 12 reuse
     * single action names from indices 0, 14, 15, 24, 47, 60 and 61 (None, Application, Shortcut,
     * Voice Command, Control Center, and Edge Screen left and right). The remaining six positions
     * are group labels written here in each language.
     */
    public static String[] getActionTypeNames(boolean isKorean) {
        if (isKorean) {
            return new String[] {ACTION_NAMES_KO[0], "기본 동작", "전환 동작", ACTION_NAMES_KO[14], ACTION_NAMES_KO[15], "Gesture Bar 제어", "미디어 소리 제어", "미디어 제어", ACTION_NAMES_KO[24], "검색", ACTION_NAMES_KO[47], ACTION_NAMES_KO[60], ACTION_NAMES_KO[61]};
        } else {
            return new String[] {ACTION_NAMES_EN[0], "Normal Action", "Toggle Action", ACTION_NAMES_EN[14], ACTION_NAMES_EN[15], "Gesture Bar Control", "Media Volume Control", "Media Control", ACTION_NAMES_EN[24], "Web Search", ACTION_NAMES_EN[47], ACTION_NAMES_EN[60], ACTION_NAMES_EN[61]};
        }
    }

    /**
     * Returns a new 14-entry array: indices 1 to 8, then 56 and 10 for the two screen-off entries,
     * then 34, 37, 59 and 52. Callers see the order written here, not the index order.
     */
    public static String[] getSystemActionNames(boolean isKorean) {
        if (isKorean) {
            return new String[] {ACTION_NAMES_KO[1], ACTION_NAMES_KO[2], ACTION_NAMES_KO[3], ACTION_NAMES_KO[4], ACTION_NAMES_KO[5], ACTION_NAMES_KO[6], ACTION_NAMES_KO[7], ACTION_NAMES_KO[8], ACTION_NAMES_KO[56], ACTION_NAMES_KO[10],ACTION_NAMES_KO[34], ACTION_NAMES_KO[37], ACTION_NAMES_KO[59], ACTION_NAMES_KO[52]};
        } else {
            return new String[] {ACTION_NAMES_EN[1], ACTION_NAMES_EN[2], ACTION_NAMES_EN[3], ACTION_NAMES_EN[4], ACTION_NAMES_EN[5], ACTION_NAMES_EN[6], ACTION_NAMES_EN[7], ACTION_NAMES_EN[8], ACTION_NAMES_EN[56], ACTION_NAMES_EN[10], ACTION_NAMES_EN[34], ACTION_NAMES_EN[37], ACTION_NAMES_EN[59], ACTION_NAMES_EN[52]};
        }
    }

    /**
     * Pairs each toggle with its <Toast> twin: 16/38 WiFi, 17/39 Bluetooth, 18/40 Sync, 9/43
     * Torch, 23/42 Auto Rotate, 19/41 ring mode and 48/49 Auto Brightness. The fifteenth entry, 58
     * Immersive Mode Toggle, has no twin. As a result, plain entries sit at even positions and
     * toast variants at odd ones, up to position 13.
     */
    public static String[] getToggleActionNames(boolean isKorean) {
        if (isKorean) {
            return new String[] {ACTION_NAMES_KO[16], ACTION_NAMES_KO[38], ACTION_NAMES_KO[17], ACTION_NAMES_KO[39], ACTION_NAMES_KO[18], ACTION_NAMES_KO[40], ACTION_NAMES_KO[9], ACTION_NAMES_KO[43], ACTION_NAMES_KO[23], ACTION_NAMES_KO[42], ACTION_NAMES_KO[19], ACTION_NAMES_KO[41], ACTION_NAMES_KO[48], ACTION_NAMES_KO[49], ACTION_NAMES_KO[58]};
        } else {
            return new String[] {ACTION_NAMES_EN[16], ACTION_NAMES_EN[38], ACTION_NAMES_EN[17], ACTION_NAMES_EN[39], ACTION_NAMES_EN[18], ACTION_NAMES_EN[40], ACTION_NAMES_EN[9], ACTION_NAMES_EN[43], ACTION_NAMES_EN[23], ACTION_NAMES_EN[42], ACTION_NAMES_EN[19], ACTION_NAMES_EN[41], ACTION_NAMES_EN[48], ACTION_NAMES_EN[49], ACTION_NAMES_EN[58]};
        }
    }

    /**
     * Returns two entries: text web search (25), then voice web search (26).
     */
    public static String[] getSearchActionNames(boolean isKorean) {
        if (isKorean) {
            return new String[] {ACTION_NAMES_KO[25], ACTION_NAMES_KO[26]};
        }
        return new String[] {ACTION_NAMES_EN[25], ACTION_NAMES_EN[26]};
    }

    /**
     * Starts with the volume bar (20), then pairs up, down, max and min with their <Toast> twins,
     * 21/44, 22/45, 28/50 and 29/51, for nine entries.
     */
    public static String[] getVolumeActionNames(boolean isKorean) {
        if (isKorean) {
            return new String[] {ACTION_NAMES_KO[20], ACTION_NAMES_KO[21], ACTION_NAMES_KO[44], ACTION_NAMES_KO[22], ACTION_NAMES_KO[45], ACTION_NAMES_KO[28], ACTION_NAMES_KO[50], ACTION_NAMES_KO[29], ACTION_NAMES_KO[51]};
        } else {
            return new String[] {ACTION_NAMES_EN[20], ACTION_NAMES_EN[21], ACTION_NAMES_EN[44], ACTION_NAMES_EN[22], ACTION_NAMES_EN[45], ACTION_NAMES_EN[28], ACTION_NAMES_EN[50], ACTION_NAMES_EN[29], ACTION_NAMES_EN[51]};
        }
    }

    /**
     * Returns twelve entries in six plain/<Toast> pairs: all-bar pause 27/62, one second 12/63,
     * three seconds 46/64, ten seconds 13/65, all-bar transparent 35/66 and single transparent
     * 11/67.
     */
    public static String[] getPauseActionNames(boolean isKorean) {
        if (isKorean) {
            return new String[] {ACTION_NAMES_KO[27], ACTION_NAMES_KO[62], ACTION_NAMES_KO[12], ACTION_NAMES_KO[63], ACTION_NAMES_KO[46], ACTION_NAMES_KO[64], ACTION_NAMES_KO[13], ACTION_NAMES_KO[65], ACTION_NAMES_KO[35], ACTION_NAMES_KO[66], ACTION_NAMES_KO[11], ACTION_NAMES_KO[67]};
        } else {
            return new String[] {ACTION_NAMES_EN[27], ACTION_NAMES_EN[62], ACTION_NAMES_EN[12], ACTION_NAMES_EN[63], ACTION_NAMES_EN[46], ACTION_NAMES_EN[64], ACTION_NAMES_EN[13], ACTION_NAMES_EN[65], ACTION_NAMES_EN[35], ACTION_NAMES_EN[66], ACTION_NAMES_EN[11], ACTION_NAMES_EN[67]};
        }
    }

    /**
     * Returns the four playback controls in index order 30 to 33: play/pause, stop, previous and
     * next.
     */
    public static String[] getMediaPlaybackNames(boolean isKorean) {
        if (isKorean) {
            return new String[] {ACTION_NAMES_KO[30], ACTION_NAMES_KO[31], ACTION_NAMES_KO[32], ACTION_NAMES_KO[33]};
        }
        return new String[] {ACTION_NAMES_EN[30], ACTION_NAMES_EN[31], ACTION_NAMES_EN[32], ACTION_NAMES_EN[33]};
    }
}
