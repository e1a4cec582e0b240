package com.amazon.alta.h2clientservice.hh2service.api;

import com.amazon.alta.h2clientservice.hh2service.HH2Response;

public final class SetAgreementStatusHH2Response extends HH2Response {

    // Dummy method for HH2 response specific parsing.
    @Override
    protected void parseResponse() {
        // Nothing is read from the response body for this call.
        return;
    }
}
