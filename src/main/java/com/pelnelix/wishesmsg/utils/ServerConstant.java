package com.pelnelix.wishesmsg.utils;

import com.pelnelix.wishesmsg.R;
import com.pelnelix.wishesmsg.WishMessageApplication;

/**
 * The content server's addresses, on the base URL of the setting R.string.server_url. The
 * templates are filled by String.format.
 */
public class ServerConstant {

    private static String getBaseUrl() {
        return WishMessageApplication.getContext().getString(R.string.server_url);
    }

    public static String getCategoryListURL() {
        return getBaseUrl() + "categories";
    }

    /**
     * Category id, page (from 1) and posts a page.
     */
    public static String getPostPageListURL() {
        return getBaseUrl() + "posts?category=%d&page=%d&count=%d";
    }

    public static String getPopularUrl() {
        return getBaseUrl() + "popular";
    }

    /**
     * Post id.
     */
    public static String getMessageListURL() {
        return getBaseUrl() + "post?id=%d";
    }

    /**
     * The URL-encoded search text.
     */
    public static String getSearchURL() {
        return getBaseUrl() + "search?q=%s";
    }

    public static String getRateAppUrl() {
        return getBaseUrl() + "page/rate";
    }

    public static String getPrivacyPolicyUrl() {
        return getBaseUrl() + "page/privacy";
    }

    public static String getAboutUsUrl() {
        return getBaseUrl() + "page/about";
    }
}
