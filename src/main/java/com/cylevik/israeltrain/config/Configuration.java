package com.cylevik.israeltrain.config;

import com.cylevik.israeltrain.retrofit.RestSetStatus;
import com.cylevik.israeltrain.utils.Language;

/**
 * Addresses and switches of the app. Data comes from the api host, pages from the operator's site.
 */
public class Configuration {

    private static final String API_URL = RestSetStatus.BASE_URL + "rail/v01/";
    private static final String SITE_URL = "http://www.train-operator.example/";

    public static String getStationsUrl() {
        return API_URL + "Stationsv2/";
    }

    public static String getSchedulesUrl() {
        return API_URL + "Schedules/";
    }

    public static String getRssBaseUrl() {
        return API_URL + "GeneralUpdates/";
    }

    public static String getMapWebViewUrl() {
        return SITE_URL + "map/";
    }

    public static String getAboutPageUrl(Language language) {
        return SITE_URL + pathOf(language) + "/about/";
    }

    public static String getTicketFaqUrl(Language language) {
        return SITE_URL + pathOf(language) + "/tickets/faq/";
    }

    private static String pathOf(Language language) {
        return language == Language.ENGLISH ? "en" : language == Language.ARABIC ? "ar" : "he";
    }

    public static String getTicketPurchaseUrl() {
        return SITE_URL + "tickets/purchase/";
    }

    public static String getPricePolicyReformWebSiteUrl() {
        return SITE_URL + "price-reform/";
    }

    /**
     * The contact server that keeps the weekly trains a device gets messages about. The system
     * property "contact.server" replaces its scheme and host, e.g. to reach a local replacement.
     */
    public static String getContactUpdateUrl() {
        return System.getProperty("contact.server", "https://capi.inforu.co.il") + "/api/Contact/Update";
    }

    public static String getCallCenterPhone() {
        return "*0000";
    }

    public static String getFacebookAppId() {
        return "000000000000000";
    }

    /**
     * false: errors are told in dialogs, which offer both "try again" and "close".
     */
    public static boolean isInteractionViaSnackBarEnabled() {
        return false;
    }
}
