package com.zenvolix.documentscanner;

/**
 * String resource IDs passed to setText, getString and Toast. FirstTimeActivity and MainActivity
 * rely on the permission, storage and onboarding entries; values must match the named strings.
 */
public abstract class R$string {
    public static int app_directory_created = 2131689501;
    public static int camera_error_message = 2131689521;
    public static int camera_permission_denied_message = 2131689523;
    public static int cancel = 2131689524;
    public static int create_pdf_dialog_title = 2131689534;
    public static int enter_pdf_filename_hint = 2131689554;
    public static int error_creating_directory = 2131689557;
    public static int error_creating_directory_permission_needed = 2131689558;
    public static int error_no_pdf_path = 2131689563;
    public static int error_pdf_file_not_found = 2131689567;
    public static int get_started = 2131689579;
    public static int go_to_settings = 2131689580;
    public static int go_to_settings_alt = 2131689581;
    public static int invalid_filename = 2131689587;
    public static int manage_storage_permission_denied_toast = 2131689606;
    public static int manage_storage_permission_dialog_message = 2131689607;
    public static int next = 2131689692;
    public static int onboarding_desc_1 = 2131689698;
    public static int onboarding_desc_2 = 2131689699;
    public static int onboarding_desc_3 = 2131689700;
    public static int onboarding_title_1 = 2131689701;
    public static int onboarding_title_2 = 2131689702;
    public static int onboarding_title_3 = 2131689703;
    public static int permission_camera_rationale = 2131689721;
    public static int permission_denied_dialog_message_prefix = 2131689722;
    public static int permission_required_title = 2131689723;
    public static int permission_storage_rationale = 2131689724;
    public static int save = 2131689731;
    public static int scanner_crop_error = 2131689745;
    public static int scanner_filter_error = 2131689747;
    public static int storage_permission_needed_for_directory = 2131689759;
    public static int toast_no_edges_detected_manual = 2131689761;
    public static int toast_no_pages_to_create_pdf = 2131689762;
    public static int toast_page_added = 2131689763;
}
