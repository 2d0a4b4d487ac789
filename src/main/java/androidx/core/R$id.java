/*
 * Maps names to integer ID constants held in public static fields, and no code here reads or
 * changes them.
 */
package androidx.core;

public abstract class R$id {
    /**
     * This value is one below accessibility_custom_action_0, so it sits just ahead of the custom
     * action run.
     */
    public static int accessibility_action_clickable_span = 2131361808;
    /**
     * The thirty-two custom action IDs run consecutively from 2131361809 to 2131361840 and are
     * numbered in the text order of their names, so action_10 follows action_1 and action_2
     * follows action_19.
     */
    public static int accessibility_custom_action_0 = 2131361809;
    public static int accessibility_custom_action_1 = 2131361810;
    public static int accessibility_custom_action_10 = 2131361811;
    public static int accessibility_custom_action_11 = 2131361812;
    public static int accessibility_custom_action_12 = 2131361813;
    public static int accessibility_custom_action_13 = 2131361814;
    public static int accessibility_custom_action_14 = 2131361815;
    public static int accessibility_custom_action_15 = 2131361816;
    public static int accessibility_custom_action_16 = 2131361817;
    public static int accessibility_custom_action_17 = 2131361818;
    public static int accessibility_custom_action_18 = 2131361819;
    public static int accessibility_custom_action_19 = 2131361820;
    /**
     * Twelve names sort before this one (0, 1 and 10 to 19), so its value is 2131361809 plus 12,
     * giving 2131361821.
     */
    public static int accessibility_custom_action_2 = 2131361821;
    public static int accessibility_custom_action_20 = 2131361822;
    public static int accessibility_custom_action_21 = 2131361823;
    public static int accessibility_custom_action_22 = 2131361824;
    public static int accessibility_custom_action_23 = 2131361825;
    public static int accessibility_custom_action_24 = 2131361826;
    public static int accessibility_custom_action_25 = 2131361827;
    public static int accessibility_custom_action_26 = 2131361828;
    public static int accessibility_custom_action_27 = 2131361829;
    public static int accessibility_custom_action_28 = 2131361830;
    public static int accessibility_custom_action_29 = 2131361831;
    /**
     * In the same way, 23 names sort before action_3, giving 2131361809 plus 23, which is
     * 2131361832.
     */
    public static int accessibility_custom_action_3 = 2131361832;
    public static int accessibility_custom_action_30 = 2131361833;
    public static int accessibility_custom_action_31 = 2131361834;
    public static int accessibility_custom_action_4 = 2131361835;
    public static int accessibility_custom_action_5 = 2131361836;
    public static int accessibility_custom_action_6 = 2131361837;
    public static int accessibility_custom_action_7 = 2131361838;
    public static int accessibility_custom_action_8 = 2131361839;
    public static int accessibility_custom_action_9 = 2131361840;
    /**
     * The tag IDs continue in name order from 2131362345 through 2131362354, then resume at
     * 2131362357 for the last three, so these values do not form one unbroken run.
     */
    public static int tag_accessibility_actions = 2131362345;
    public static int tag_accessibility_clickable_spans = 2131362346;
    public static int tag_accessibility_heading = 2131362347;
    public static int tag_accessibility_pane_title = 2131362348;
    public static int tag_compat_insets_dispatch = 2131362349;
    public static int tag_on_apply_window_listener = 2131362350;
    public static int tag_on_receive_content_listener = 2131362351;
    public static int tag_on_receive_content_mime_types = 2131362352;
    public static int tag_screen_reader_focusable = 2131362353;
    public static int tag_state_description = 2131362354;
    public static int tag_unhandled_key_event_manager = 2131362357;
    public static int tag_unhandled_key_listeners = 2131362358;
    public static int tag_window_insets_animation_callback = 2131362359;
}
