/*
 * Gathers constants the screens share: the server address, the tags under which fragments are
 * added and found, and how many tags a row shows.
 */
package com.beldanor.appv2.utils;

/**
 * Server addresses, fragment tags and list limits shared by the screens.
 * HOST and SERVER come from the system property "beldanor.host" (the stub backend on this
 * machine unless set otherwise).
 */
public class Const {
    /**
     * Read once when the class loads; with no system property set the default address is used, and
     * because the field is not final it can be replaced at run time.
     */
    public static String HOST = System.getProperty("beldanor.host", "http://127.0.0.1:8088");
    /**
     * Copies HOST's value at class load, so a later change to HOST does not reach SERVER; set both
     * when switching servers.
     */
    public static String SERVER = HOST;

    /**
     * Each tag's text equals its constant name, so tags stay distinct as long as names do, which a
     * lookup by tag relies on to find the right fragment.
     */
    public static final String FRAGMENT_TAG_MAP = "FRAGMENT_TAG_MAP";
    public static final String FRAGMENT_TAG_BUILDING_LIST = "FRAGMENT_TAG_BUILDING_LIST";
    public static final String FRAGMENT_TAG_REPORT_LIST = "FRAGMENT_TAG_REPORT_LIST";
    public static final String FRAGMENT_TAG_SHOP_LIST = "FRAGMENT_TAG_SHOP_LIST";
    public static final String FRAGMENT_TAG_SEARCH_DLG = "FRAGMENT_TAG_SEARCH_DLG";
    public static final String FRAGMENT_TAG_HOUSE_LIST = "FRAGMENT_TAG_HOUSE_LIST";
    public static final String FRAGMENT_TAG_AREA_REPORT_LIST = "FRAGMENT_TAG_AREA_REPORT_LIST";
    public static final String FRAGMENT_TAG_LIVING_AREA = "FRAGMENT_TAG_LIVING_AREA";
    public static final String FRAGMENT_TAG_DYNAMIC_REPORT_LIST = "FRAGMENT_TAG_DYNAMIC_REPORT_LIST";
    public static final String FRAGMENT_TAG_ALL_DIARY_LIST = "FRAGMENT_TAG_ALL_DIARY_LIST";
    public static final String FRAGMENT_TAG_BUILDING_BASIC_INFO = "FRAGMENT_TAG_BUILDING_BASIC_INFO";
    public static final String FRAGMENT_TAG_BUILDING_BIG_DATA = "FRAGMENT_TAG_BUILDING_BIG_DATA";
    public static final String FRAGMENT_TAG_DEAL_BIG_DATA = "FRAGMENT_TAG_DEAL_BIG_DATA";
    public static final String FRAGMENT_TAG_OFFER_BIG_DATA = "FRAGMENT_TAG_OFFER_BIG_DATA";
    public static final String FRAGMENT_TAG_HOUSE_BASIC_INFO = "FRAGMENT_TAG_HOUSE_BASIC_INFO";
    public static final String FRAGMENT_TAG_HOUSE_BIG_DATA = "FRAGMENT_TAG_HOUSE_BIG_DATA";
    public static final String FRAGMENT_TAG_LOGIN_NEED = "FRAGMENT_TAG_LOGIN_NEED";
    public static final String FRAGMENT_TAG_LOGIN_SUCCESS = "FRAGMENT_TAG_LOGIN_SUCCESS";

    /** Tags shown on a building row. */
    public static final int MAX_BLIST_TAG_COUNT = 3;
    /** Tags shown on a house row. */
    public static final int MAX_HOUSE_LIST_TAG_COUNT = 3;
}
