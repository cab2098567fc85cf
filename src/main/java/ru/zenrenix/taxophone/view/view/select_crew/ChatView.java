package ru.zenrenix.taxophone.view.view.select_crew;

/**
 * The order screen's chat panel. Other panels read its window measures: windowHeight, the app window's height
 * in pixels as last measured (0 before that), and keyboardThreshold, the height loss in pixels above which the
 * soft keyboard counts as open.
 */
public class ChatView {
    public static int windowHeight;
    public static int keyboardThreshold = 200;
}
