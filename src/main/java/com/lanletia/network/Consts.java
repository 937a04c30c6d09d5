/*
 * Holds process-wide constants for the network layer: a fixed company id, server addresses, mail
 * settings, and relative job routes built from that id.
 */
package com.lanletia.network;

public class Consts {
    /**
     * The only mutable field here: public, static and non-final, so any code can change it and
     * every reader sees the shared value.
     */
    public static boolean NEW_APP_LAUNCH = false;

    public static final String COMPANY_ID = "sourceology";
    public static final String DOMAIN = "https://api.jobsapp.example/";
    public static final String API_CONTACT_TEMP = "http://www.contact-temp.example/";
    public static final String MAX_HIRE_EMAIL = "applicant@apply.recruiting.example";
    public static final String EMAIL_CODE = "1983";
    public static final String EMAIL_SUBJECT = "Crestline Personnel";
    public static final String API_TOTAL_NUMBER_OF_JOBS = "https://api.jobsapp.example/admin/company/count/sourceology";


    /**
     * Equals the relative path in ApiEndpoint.getJobCount. DOMAIN followed by this path equals
     * API_TOTAL_NUMBER_OF_JOBS.
     */
    public static final String _API_TOTAL_NUMBER_OF_JOBS = "admin/company/count/" + COMPANY_ID;
    public static final String _API_JOB_MATCHES = "app/user/matches/";
    public static final String _API_GET_JOB_UPDATE = "app/jobs/isnew/" + COMPANY_ID + "/";
    public static final String _API_GET_JOBS = "jobs/" + COMPANY_ID + "/";
    public static final String _API_GET_USER_INFO = "app/user/info/";
}
