/*
 * Builds the pricing SessionDefinition for one Vega patient session: the treatment code,
 * uppercased, with its coefficient, plus optional extra price, travel type, week-end and night
 * flags, and three travel distances.
 */
package app.gustave.connector.software.vega.synchronization.reader;

import app.gustave.connector.software.common.session.price.SessionDefinition;
import app.gustave.connector.software.vega.xml.domain.VegaPatientSession;

import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
class VegaSessionDefinitionComputer {

    private final TravelTypeComputer travelTypeComputer;

    VegaSessionDefinitionComputer(TravelTypeComputer travelTypeComputer) {
        this.travelTypeComputer = travelTypeComputer;
    }

    SessionDefinition computeSessionDefinition(VegaPatientSession vegaPatientSession) {

        // Only at-home sessions get a travel type, computed from the uppercased comment. Any other
        // session gets an empty travel type.
        Optional<String> travelType = vegaPatientSession.isAtHome()
                // the travel type is given in this so-called "comment"
                ? Optional.of(travelTypeComputer.computeTravelType(vegaPatientSession.getComment().toUpperCase()))
                : Optional.empty();

        // extra price value in vega data file is in cents, we need to convert it in euros:
        Optional<Double> extraPrice = Optional.of(vegaPatientSession.getExtraPrice())
                                              .filter(price -> price > 0)
                                              .map(price -> price / 100d);

        // The extra price is already in euros at this point: a stored 1250 becomes 12.5, and a
        // value of zero or below gives no extra price at all. The week-end flag is what drives the
        // public-holiday extra price.
        return SessionDefinition.builder(vegaPatientSession.getTreatmentCode().toUpperCase(), vegaPatientSession.getTreatmentCoefficient())
                                .extraPrice(extraPrice)
                                .travelType(travelType)
                                .publicHolidayExtraPrice(vegaPatientSession.isWeekEnd())
                                .nightExtraPrice(vegaPatientSession.isNight())
                                .standardTravelDistanceKilometers(vegaPatientSession.getStandardTravelDistanceKilometers())
                                .mountainTravelDistanceKilometers(vegaPatientSession.getMountainTravelDistanceKilometers())
                                .hikingTravelDistanceKilometers(vegaPatientSession.getHikingTravelDistanceKilometers())
                                .build();
    }

}
