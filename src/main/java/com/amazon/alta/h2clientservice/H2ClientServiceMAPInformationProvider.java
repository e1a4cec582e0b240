/*
 * Subclasses the MAP information provider without adding any behaviour.
 */
package com.amazon.alta.h2clientservice;

import com.amazon.identity.auth.device.api.MAPInformationProvider;

public class H2ClientServiceMAPInformationProvider extends MAPInformationProvider {

}
