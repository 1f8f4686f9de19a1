/*
 * Builds each service URL by appending a path to BASE_URL, which is read from the tracker.url
 * system property with a default. The concatenations run once at class initialization, so
 * reassigning BASE_URL afterwards leaves the other strings unchanged.
 */
package com.zalrirex.sleeptracker.Request;

public class ENDPOINTS {

    public static String BASE_URL = System.getProperty("tracker.url", "https://tracker-service.example/");
    public static String SIGN_UP = BASE_URL + "api/account/register";
    public static String USER = BASE_URL + "api/users";
    public static String UPDATE_USER = BASE_URL + "api/users/update";
    public static String TOKEN = BASE_URL + "token";
    public static String DELETE_ACCOUNT = BASE_URL + "api/account";
    public static String CHANGE_PASSWORD = BASE_URL + "api/account/changepassword";
    public static String FORGOT_PASSWORD = BASE_URL + "api/account/forgotpassword";

    public static String FACEBOOK = BASE_URL + "api/account/register/facebook";

    public static String POST_SLEEP = BASE_URL + "api/sleep";

    public static String SLEEPS = BASE_URL + "api/sleep";
    /**
     * The trailing slash lets callers append a path segment directly.
     */
    public static String LOAD_MORE_SLEEPS = BASE_URL + "api/sleep/loadmore/";
}
