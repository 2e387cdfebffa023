package com.tortador.backend;

public interface ServerResponseListener {
    /**
     * The response arrives as Object, so serverResponse is what tells the listener which call
     * produced it.
     */
    public void onSuccess(Object response, InstorzServerResponse serverResponse);
    public void onError(InstorzServerError error);
}
