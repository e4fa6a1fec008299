/*
 * Holds the API base address, a query path for each server action and default network timeouts in
 * one place.
 */
package com.seldetra.constants;

import java.util.concurrent.TimeUnit;

/**
 * Simple constants for api storing
 */
public interface ConstantsApi {

    String DEBUG_USER = "";
    String DEBUG_PASSWORD = "";

    interface Url {

        /**
         * Ends with a slash while each path below starts without one, so appending a path to it
         * yields a full address.
         */
        String API_URL = "https://conference-api.example/";

        String LOGIN = "index.php?controller=api&getAppUser=1";
        String GET_DOCUMENTS = "index.php?controller=api&getDoc=1";
        String SYMPOSIUM_LIST = "index.php?controller=api&getSimpoDate=1";
        String SEND_VOTA= "index.php?controller=api&setVoting=1";
        String GET_VOTA = "index.php?controller=api&getVotingApi=1";

        String SET_RATING = "index.php?controller=api&setRating=1";

        String SET_COMMENT = "index.php?controller=api&setRatingComment=1";

        String PRESENTATION_LIST = "index.php?controller=api&getPres=1";

        String SEARCH = "index.php?controller=api&getSpeakerSearch=1";

        String MESSAGES = "index.php?controller=api&getMessages=1";
        String DATE = "index.php?controller=api&getSimpo=1";

        String SEND_QUESTION = "index.php?controller=api&setQa=1";


        String MENU = "index.php?controller=api&getMenu=1";
        /**
         * Holds the full address, equal to API_URL followed by SEARCH.
         */
        String SEARCH_TEST = "https://conference-api.example/index.php?controller=api&getSpeakerSearch=1";
    }

    /**
     * The three timeouts below carry no unit of their own; this field holds the seconds unit.
     */
    TimeUnit DEFAULT_TIMEOUT_UNIT = TimeUnit.SECONDS;

    long DEFAULT_CONNECT_TIMEOUT = 15;
    long DEFAULT_READ_TIMEOUT = 15;
    long DEFAULT_WRITE_TIMEOUT = 15;
}
