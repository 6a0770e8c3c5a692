package com.zenvolix.documentscanner;

/**
 * Color resource IDs referenced by name; a value must stay equal to the ID of the resource it
 * names.
 */
public abstract class R$color {
    public static int almost_white = 2131034139;
    public static int filter_button_default_text_color = 2131034207;
    public static int filter_button_selected_text_color = 2131034208;
}
