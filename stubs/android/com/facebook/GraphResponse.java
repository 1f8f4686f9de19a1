// Stand-in for the Facebook Android SDK (Facebook sign-in): the response type handed to a Graph
// callback. No Facebook Graph server can be reached here; it carries nothing.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
