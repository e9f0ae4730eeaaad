/*
 * Holds a dated pricing history for a set of locations. The constructor sorts the entries newest
 * first, so a date lookup can return the first entry not after that date.
 */
package app.gustave.connector.software.common.session.price;

import app.gustave.common.location.Location;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Optional;

class LocationPricingHistory {

    private final ImmutableSet<Location> locations;
    private final ImmutableList<SessionPricing> pricingHistory;

    LocationPricingHistory(final EnumSet<Location> locations, final SessionPricing... pricingHistory) {
        this.locations = ImmutableSet.copyOf(locations);
        this.pricingHistory = Arrays.stream(pricingHistory)
            .sorted(Comparator.comparing(SessionPricing::date)
                .reversed())
            .collect(ImmutableList.toImmutableList());
    }

    boolean matchesLocation(final Location location) {
        return locations.contains(location);
    }

    /**
     * With entries at dates A before B, a day between them gives A, a day on or after B gives B,
     * and a day before A gives empty.
     */
    Optional<SessionPricing> findPricingAtDate(final LocalDate date) {
        return pricingHistory.stream()
            .filter(pricing -> !pricing.date()
                .isAfter(date))
            .findFirst();
    }
}
