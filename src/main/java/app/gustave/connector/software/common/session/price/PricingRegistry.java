/*
 * Looks up the pricing for a session type, location and date by going first through per-type
 * histories, then per-location histories, then dates.
 */
package app.gustave.connector.software.common.session.price;

import app.gustave.common.location.Location;

import com.google.common.collect.ImmutableSet;

import java.time.LocalDate;
import java.util.Optional;

class PricingRegistry {

    private final ImmutableSet<SessionTypePricingHistory> sessionTypesPricingHistory;

    PricingRegistry(final SessionTypePricingHistory... sessionTypesPricingHistory) {
        this.sessionTypesPricingHistory = ImmutableSet.copyOf(sessionTypesPricingHistory);
    }

    /**
     * The first type history whose set contains the type wins, in insertion order. If that history
     * has no matching location or date, the result is empty and later histories are not tried.
     */
    Optional<SessionPricing> findPricingForSessionTypeLocationAndDate(final String type, final Location location, final LocalDate date) {
        return sessionTypesPricingHistory.stream()
            .filter(sessionTypePricingHistory -> sessionTypePricingHistory.matchesSessionType(type))
            .findFirst()
            .flatMap(sessionTypePricingHistory -> sessionTypePricingHistory.findPricingAtLocationAndDate(location, date));
    }
}
