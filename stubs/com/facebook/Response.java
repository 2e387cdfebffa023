// Stand-in for the Facebook Android SDK 3.x (not served by any registry): a Graph API response; a null error means success.
package com.facebook;

public class Response {
    private final Exception error;

    Response(Exception error) {
        this.error = error;
    }

    /**
     * Returns a plain Exception, while the SDK returns a FacebookRequestError.
     */
    public Exception getError() {
        return error;
    }
}
