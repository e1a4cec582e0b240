package com.amazon.alta.h2clientservice.hh2service.api;

/**
 * UpdateUserHH2Response parses and builds UpdateUser responses.
 */
public final class UpdateUserHH2Response extends GetHouseholdHH2Response {
}
