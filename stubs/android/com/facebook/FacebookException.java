// Stand-in for the Facebook Android SDK (Facebook sign-in): the error type a sign-in callback
// receives. No Facebook server can be reached here; the stand-in sign-in never raises it.
package com.facebook;

public class FacebookException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}
