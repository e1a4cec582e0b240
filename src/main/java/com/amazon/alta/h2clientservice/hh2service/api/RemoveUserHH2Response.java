/*
 * Reads a removeUser reply as household data, through GetHouseholdHH2Response's parsing unchanged.
 */
package com.amazon.alta.h2clientservice.hh2service.api;

public final class RemoveUserHH2Response extends GetHouseholdHH2Response {
}
