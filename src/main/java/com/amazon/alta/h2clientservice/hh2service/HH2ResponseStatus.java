package com.amazon.alta.h2clientservice.hh2service;

/**
 * All of the possible statuses for an HH2 response.
 */
public enum HH2ResponseStatus {

    /**
     * Present if the call succeeded.
     */
    OK,

    /**
     * Present if the call failed because something went wrong at a lower-level. Some examples include the device not
     * being connected or a network call being made on the UI thread.
     */
    NETWORK_ERROR,

    /**
     * Present if the call failed because something was wrong the request or the response being parsed.
     */
    PARSE_ERROR,

    /**
     * Present if the call failed because something bad happened in the HH2 service.
     */
    SERVER_ERROR

}
