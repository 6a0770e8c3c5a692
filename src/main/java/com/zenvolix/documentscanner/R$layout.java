package com.zenvolix.documentscanner;

/**
 * Layout resource IDs; each value must stay equal to the ID of the layout it names.
 */
public abstract class R$layout {
    public static int activity_first_time = 2131427356;
    public static int activity_main = 2131427358;
    public static int activity_pdf_viewer = 2131427359;
    public static int activity_saved_documents = 2131427361;
    public static int activity_scanner = 2131427362;
    public static int activity_splash = 2131427363;
    public static int item_document = 2131427383;
    public static int item_pdf_page = 2131427385;
    public static int onboarding_page = 2131427444;
}
