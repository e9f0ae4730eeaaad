/*
 * One dated price entry holding a base price plus basic, enhanced and three per-kilometer travel
 * allowance amounts, effective from its date.
 */
package app.gustave.connector.software.common.session.price;

import java.time.LocalDate;

record SessionPricing(
    LocalDate date,
    int basePrice,
    int basicTravelAllowancePrice,
    int enhancedTravelAllowancePrice,
    int standardKilometerTravelAllowancePrice,
    int mountainKilometerTravelAllowancePrice,
    int hikingKilometerTravelAllowancePrice) {

}
