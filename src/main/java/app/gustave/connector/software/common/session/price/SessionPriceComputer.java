/*
 * Turns a SessionDefinition into Price values split into a social security share, a mutual share
 * and an extra amount, using BasePriceComputer for the per-type, per-location and per-date base
 * amounts. The session price, the standard travel price and the kilometer travel price come from
 * separate public methods. The two travel prices are zero when the definition has no travel type.
 */
package app.gustave.connector.software.common.session.price;

import static java.lang.Math.max;
import static java.lang.Math.round;

import app.gustave.common.location.Location;
import app.gustave.connector.backend.synchronization.domain.Price;

import java.time.LocalDate;

import org.springframework.stereotype.Service;

@Service
public class SessionPriceComputer {

    private final BasePriceComputer basePriceComputer;

    public SessionPriceComputer(final BasePriceComputer basePriceComputer) {
        this.basePriceComputer = basePriceComputer;
    }

    /**
     * Example with a standard price of 2000 and coverage of 70: social security is 1400 and mutual
     * is 600, while the extra is computed separately from the definition.
     */
    public Price computeSessionPrice(final SessionDefinition sessionDefinition, final int socialSecurityCoveragePercentage, final Location location, final LocalDate date) {
        var standardPrice = computeStandardPrice(sessionDefinition, location, date);
        var extraPrice = computeExtraPrice(sessionDefinition, standardPrice);
        var socialSecurityPrice = computeSocialSecurityPrice(standardPrice, socialSecurityCoveragePercentage);
        // Mutual takes the remainder, so it goes negative when coverage exceeds 100.
        var mutualFundPrice = standardPrice - socialSecurityPrice;
        // Each part is clamped at zero, so a total price below the standard price gives a negative
        // extra that is reported as 0.
        return new Price(
            ensureNotNegative(socialSecurityPrice),
            ensureNotNegative(mutualFundPrice),
            ensureNotNegative(extraPrice));
    }

    private int ensureNotNegative(final int value) {
        return max(value, 0);
    }

    /**
     * Sums the main treatment, the optional additional treatment and the optional holiday and
     * night supplements, each supplement looked up with the main session type.
     */
    private int computeStandardPrice(final SessionDefinition sessionDefinition, final Location location, final LocalDate date) {
        var mainTreatmentStandardPrice = computeStandardPrice(sessionDefinition.getType(), sessionDefinition.getCoefficient(), location, date);

        var additionalTreatmentStandardPrice = sessionDefinition.getAdditionalSessionDefinition()
            .map(additionalSessionDefinition -> computeStandardPrice(
                additionalSessionDefinition.getType(),
                additionalSessionDefinition.getCoefficient(),
                location,
                date))
            .orElse(0L);

        var publicHolidayExtraPrice = sessionDefinition.isPublicHolidayExtraPrice()
            ? basePriceComputer.computePublicHolidayExtraPrice(sessionDefinition.getType())
            : 0L;

        var nightExtraPrice = sessionDefinition.isNightExtraPrice()
            ? basePriceComputer.computeNightExtraPrice(sessionDefinition.getType())
            : 0L;

        // toIntExact throws ArithmeticException if the long sum exceeds the int range.
        return Math.toIntExact(mainTreatmentStandardPrice + additionalTreatmentStandardPrice + publicHolidayExtraPrice + nightExtraPrice);
    }

    private long computeStandardPrice(final String type, final double coefficient, final Location location, final LocalDate date) {
        // The coefficient scales the base price and is rounded half up: a coefficient of 1.5 on a
        // base of 1333 gives 1999.5, which rounds to 2000.
        return round(coefficient * basePriceComputer.computeBasePrice(type, location, date));
    }

    /**
     * An extra price takes precedence over a total price, and both are multiplied by 100 and
     * rounded. Example: a total of 25.5 with a standard price of 2000 gives 2550 - 2000 = 550.
     */
    private Integer computeExtraPrice(final SessionDefinition sessionDefinition, final int standardPrice) {
        return sessionDefinition.getExtraPrice()
            .map(extraPrice -> Math.toIntExact(round(extraPrice * 100)))
            .or(() -> sessionDefinition.getTotalPriceIncludingExtraPrice()
                .map(totalPrice -> Math.toIntExact(round(totalPrice * 100) - standardPrice)))
            .orElse(0);
    }

    /**
     * Flat travel allowance for the travel type, split like the session price but without clamping
     * and with no extra part.
     */
    public Price computeStandardTravelPrice(final SessionDefinition sessionDefinition, final int socialSecurityCoveragePercentage, final Location location, final LocalDate date) {
        return sessionDefinition.getTravelType()
            .map(travelType -> {
                var standardPrice = computeStandardTravelAmount(sessionDefinition, location, date);
                var socialSecurityPrice = computeSocialSecurityPrice(standardPrice, socialSecurityCoveragePercentage);
                var mutualPrice = standardPrice - socialSecurityPrice;
                return new Price(socialSecurityPrice, mutualPrice, 0);
            })
            .orElseGet(Price::zero);
    }

    private int computeStandardTravelAmount(final SessionDefinition sessionDefinition, final Location location, final LocalDate date) {
        var sessionType = sessionDefinition.getType();
        // orElseThrow cannot fire here, because callers only reach this inside a map over a
        // present travel type.
        return basePriceComputer.computeTravelAllowancePrice(sessionType, sessionDefinition.getTravelType()
            .orElseThrow(), location, date);
    }

    public Price computeKilometersTravelPrice(final SessionDefinition sessionDefinition, final int socialSecurityCoveragePercentage, final Location location, final LocalDate date) {
        return sessionDefinition.getTravelType()
            .map(travelType -> {
                var standardPrice = computeKilometersTravelAllowanceAmount(sessionDefinition, location, date);
                var socialSecurityPrice = computeSocialSecurityPrice(standardPrice, socialSecurityCoveragePercentage);
                var mutualPrice = standardPrice - socialSecurityPrice;
                return new Price(socialSecurityPrice, mutualPrice, 0);
            })
            .orElseGet(Price::zero);
    }

    /**
     * Adds price per kilometer times distance for each of the three categories, asking
     * BasePriceComputer only about categories with a positive distance. Example: 12 standard km at
     * 30, 0 mountain km, and 5 hiking km at 50 give 610.
     */
    private int computeKilometersTravelAllowanceAmount(final SessionDefinition sessionDefinition, final Location location, final LocalDate date) {
        var sessionType = sessionDefinition.getType();
        var travelAllowancePrice = 0;
        var standardTravelDistanceKilometers = sessionDefinition.getStandardTravelDistanceKilometers();
        if (standardTravelDistanceKilometers > 0) {
            travelAllowancePrice += (basePriceComputer.computeStandardKilometerTravelAllowancePrice(sessionType, location, date) * standardTravelDistanceKilometers);
        }
        var mountainTravelDistanceKilometers = sessionDefinition.getMountainTravelDistanceKilometers();
        if (mountainTravelDistanceKilometers > 0) {
            travelAllowancePrice += (basePriceComputer.computeMountainKilometerTravelAllowancePrice(sessionType, location, date) * mountainTravelDistanceKilometers);
        }
        var hikingTravelDistanceKilometers = sessionDefinition.getHikingTravelDistanceKilometers();
        if (hikingTravelDistanceKilometers > 0) {
            travelAllowancePrice += (basePriceComputer.computeHikingKilometerTravelAllowancePrice(sessionType, location, date) * hikingTravelDistanceKilometers);
        }
        return travelAllowancePrice;
    }

    /**
     * Computed in double so the product cannot overflow int and the division keeps its fraction
     * before rounding: 1555 at 70 percent gives 1088.5, which rounds to 1089.
     */
    private int computeSocialSecurityPrice(final double standardPrice, final int socialSecurityCoveragePercentage) {
        return Math.toIntExact(round((standardPrice * socialSecurityCoveragePercentage) / 100));
    }
}
