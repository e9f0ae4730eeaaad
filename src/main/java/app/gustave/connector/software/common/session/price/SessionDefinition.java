/*
 * Describes one session to be priced: its type and coefficient, an optional extra or total price,
 * a travel type and distances, holiday and night flags, and an optional second treatment.
 */
package app.gustave.connector.software.common.session.price;

import static java.util.Optional.empty;

import java.util.Optional;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class SessionDefinition {

    private final String type;
    private final double coefficient;
    private final Optional<Double> totalPriceIncludingExtraPrice;
    private final Optional<Double> extraPrice;
    private final Optional<String> travelType;
    private final boolean publicHolidayExtraPrice;
    private final boolean nightExtraPrice;
    private final int standardTravelDistanceKilometers;
    private final int mountainTravelDistanceKilometers;
    private final int hikingTravelDistanceKilometers;
    private final Optional<AdditionalSessionDefinition> additionalSessionDefinition;

    /**
     * Replaces Lombok's generated factory so that every Optional starts empty, both flags start
     * false and all distances start at zero, leaving type and coefficient to the caller. With zero
     * distances, no kilometer price is looked up.
     */
    public static SessionDefinitionBuilder builder() {
        return new SessionDefinitionBuilder()
            .totalPriceIncludingExtraPrice(empty())
            .extraPrice(empty())
            .travelType(empty())
            .publicHolidayExtraPrice(false)
            .nightExtraPrice(false)
            .standardTravelDistanceKilometers(0)
            .mountainTravelDistanceKilometers(0)
            .hikingTravelDistanceKilometers(0)
            .additionalSessionDefinition(empty());
    }

    /**
     * Shortcut for the two values the defaults leave unset.
     */
    public static SessionDefinitionBuilder builder(final String type, final double coefficient) {
        return builder()
            .type(type)
            .coefficient(coefficient);
    }

    /**
     * A second treatment priced with its own type and coefficient and added to the main standard
     * price.
     */
    @Data
    public static class AdditionalSessionDefinition {

        private final String type;
        private final double coefficient;
    }
}
