/*
 * Gathers app-wide constants: Italian-locale date formatters, extra keys, tag names, sentinel
 * defaults, time spans in milliseconds and pixel sizes, some computed once when the interface is
 * first initialized.
 */
package com.seldetra.constants;

import com.seldetra.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public interface Const {
    String LOG_TAG = "mLog";

    DateFormat FORMAT_DATE_FROM = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALIAN);
    /**
     * Spells the month out in Italian, while FORMAT_DATE_FROM uses the numeric year-month-day
     * form.
     */
    DateFormat FORMAT_DATE_TO = new SimpleDateFormat("dd MMMM yyyy", Locale.ITALIAN);
    /**
     * Puts the short weekday and the unpadded day number on two lines; the two formatters below
     * give each part alone.
     */
    DateFormat FORMAT_DATE_TO_SEARCH = new SimpleDateFormat("EEE\nd", Locale.ITALIAN);
    DateFormat FORMAT_DATE_TO_SEARCH_DAY = new SimpleDateFormat("EEE", Locale.ITALIAN);
    DateFormat FORMAT_DATE_TO_SEARCH_NUMBER = new SimpleDateFormat("d", Locale.ITALIAN);

    int ELEMENT_DEFAULT_SIZE = 3;
    boolean WITH_LOGIN = true;

    // DEFAULT VALUE
    int DEFAULT_INTEGER_VALUE = Integer.MIN_VALUE;
    long DEFAULT_LONG_VALUE = Long.MIN_VALUE;
    String DEFAULT_STRING_VALUE = null;

    // EXTRAS
    String EXTRA_URL = "EXTRA_URL";
    String EXTRA_ACTION = "EXTRA_ACTION";
    String EXTRA_MY_AGENDA = "EXTRA_MY_AGENDA";
    String EXTRA_MODE = "EXTRA_MODE";
    String EXTRA_ITEM = "EXTRA_ITEM";
    String EXTRA_FULL = "EXTRA_FULL";
    String EXTRA_OBJECT = "EXTRA_OBJECT";
    String EXTRA_PAGE = "EXTRA_PAGE";
    String EXTRA_SERIALIZABLE_1 = "EXTRA_SERIALIZABLE_1";

    // ACTIONS

    String ACTION_NETWORK_CHANGE = "com.seldetra.ACTION_NETWORK_CHANGE";

    String FORMAT_DATE = "yyyy-MM-dd";
    String FORMAT_HOURS_MINUTES_SECONDS = "HH:mm:ss";
    String FORMAT_INSTALLMENT_DATE = "dd/MM/yy";

    // SIZE

    int DP_48 = Utils.convertDpToPixel(48);
    /**
     * Each DP_ field holds Utils.convertDpToPixel of its literal, computed once at interface
     * initialization, not on each read.
     */
    int DP_56 = Utils.convertDpToPixel(56);
    int DP_64 = Utils.convertDpToPixel(64);
    int DP_40 = Utils.convertDpToPixel(40);
    int DP_35 = Utils.convertDpToPixel(35);
    int DP_16 = Utils.convertDpToPixel(16);
    int DP_8 = Utils.convertDpToPixel(8);
    int DP_4 = Utils.convertDpToPixel(4);
    int DP_2 = Utils.convertDpToPixel(2);


    String TAG_CATALOG = "catalog";
    String TAG_PREFER = "prefer";
    String TAG_DOCUMENTS = "documents";
    String TAG_HOME = "home";
    String TAG_NEWS = "news";
    String TAG_SCADENZIARIO = "scade";


    int MAX_LOG_SIZE = 512;
    boolean DEBUG = false;

    String CHANNEL_NOTIFICATIONS = "Notifications";

    /**
     * Read once from the runtime at initialization, so later changes are not reflected.
     */
    int CORES_NUMBER = Runtime.getRuntime().availableProcessors();

    // TIME
    long THREE_DAYS = 3 * 24 * 60 * 60 * 1000;
    /**
     * The products are evaluated in int and then widened to long; the largest, one week, is
     * 604800000 ms and stays below the int limit.
     */
    long ONE_WEEK = 7 * 24 * 60 * 60 * 1000;
    long ONE_DAY = 24 * 60 * 60 * 1000;
    long ONE_HOUR = 60 * 60 * 1000;
    long HALF_HOUR = 30 * 60 * 1000;
    long FIFTEEN_MINUTES = 15 * 60 * 1000;
    long SEVEN_MINUTES = 7 * 60 * 1000;
}
