/*
 * Holds shared constants: the log tag, the bundled font asset path, network settings in API, and
 * intent action strings in Action.
 */
package com.fensalia.appointuit;

public abstract class SharedConstants {

    public static final String LOG_TAG = "appointuit";

    public static final String FONT_PATH = "fonts/georgia.ttf";

    public abstract class API {
        public static final String CHARSET    = "utf-8";
        /**
         * Read from the JVM system property "appointuit.server_url" once, when the class is
         * initialised. The default is used when the property is unset.
         */
        public static final String SERVER_URL = System.getProperty("appointuit.server_url", "https://api.clinic-portal.example/web/");
        /**
         * A string, not a number, so it is compared as text.
         */
        public static final String UNDEF_ID   = "-1";
        public static final int    TIMEOUT    = 100000;
    }

    /**
     * Intent action identifiers. Each value differs, so each one routes to a single action.
     */
    public abstract class Action {
        public static final String REGULAR_DOCTOR               = "APPOINTUIT.REGULAR_DOCTOR";
        public static final String SELECT_DOCTOR                = "APPOINTUIT.SELECT_DOCTOR";
        public static final String SELECT_PREFERRED_DOCTOR      = "APPOINTUIT.SELECT_PREFFERED_DOCTOR";
        public static final String REGISTRATION_CURRENT_PATIENT = "APPOINTUIT.CURRENT_PATIENT";
        public static final String REGISTRATION_NEW_PATIENT     = "APPOINTUIT.NEW_PATIENT";
        public static final String ANY_DOCTOR                   = "APPOINTUIT.ANY_DOCTOR";

        public static final String FETCHED_REGULAR_DOCTOR       = "APPOINTUIT.FETCHED_REGULAR_DOCTOR";
    }

}
