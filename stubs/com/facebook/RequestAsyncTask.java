// Stand-in for the Facebook Android SDK 3.x (not served by any registry): runs requests, answering on the main thread.
package com.facebook;

public class RequestAsyncTask {
    private final Request[] requests;

    public RequestAsyncTask(Request... requests) {
        this.requests = requests;
    }

    /**
     * Runs nothing in the background, unlike the SDK's AsyncTask; each request completes from a
     * main-thread message.
     */
    public RequestAsyncTask execute() {
        for (final Request request : requests) {
            Session.post(new Runnable() {
                public void run() {
                    request.complete();
                }
            });
        }
        return this;
    }
}
