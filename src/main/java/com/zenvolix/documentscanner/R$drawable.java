package com.zenvolix.documentscanner;

/**
 * Drawable resource IDs; FirstTimeActivity swaps between the dot_active and dot_inactive entries.
 */
public abstract class R$drawable {
    public static int dot_active = 2131165321;
    public static int dot_inactive = 2131165322;
    public static int ic_flash_off = 2131165339;
    public static int ic_flash_on = 2131165340;
    public static int ic_image_placeholder = 2131165343;
    public static int ic_logo = 2131165347;
}
