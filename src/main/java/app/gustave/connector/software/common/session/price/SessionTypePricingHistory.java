/*
 * Groups location pricing histories under a set of session type names, so several types can share
 * one set of prices.
 */
package app.gustave.connector.software.common.session.price;

import app.gustave.common.location.Location;

import com.google.common.collect.ImmutableSet;

import java.time.LocalDate;
import java.util.Optional;

class SessionTypePricingHistory {

    private final ImmutableSet<String> sessionTypes;
    private final ImmutableSet<LocationPricingHistory> locationsPricingHistory;

    SessionTypePricingHistory(final ImmutableSet<String> sessionTypes, final LocationPricingHistory... locationsPricingHistory) {
        // The type set is kept as passed, while the location histories are copied from the varargs
        // array.
        this.sessionTypes = sessionTypes;
        this.locationsPricingHistory = ImmutableSet.copyOf(locationsPricingHistory);
    }

    boolean matchesSessionType(final String type) {
        return sessionTypes.contains(type);
    }

    /**
     * The first location history containing the location wins, in argument order. If it has
     * nothing dated on or before the date, later histories are not tried.
     */
    Optional<SessionPricing> findPricingAtLocationAndDate(final Location location, final LocalDate date) {
        return locationsPricingHistory.stream()
            .filter(locationPricingHistory -> locationPricingHistory.matchesLocation(location))
            .findFirst()
            .flatMap(locationPricingHistory -> locationPricingHistory.findPricingAtDate(date));
    }
}
