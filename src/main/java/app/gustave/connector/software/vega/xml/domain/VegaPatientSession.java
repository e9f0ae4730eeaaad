/*
 * Immutable record of one patient session: its treatment, physiotherapist, patient and payment
 * links, plus pricing, travel and timing details. Lombok generates getters, equality, a string
 * form and a constructor that takes every instance field in declaration order, so reordering
 * fields changes the argument order.
 */
package app.gustave.connector.software.vega.xml.domain;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.ToString;

@AllArgsConstructor
@Data
@ToString
public final class VegaPatientSession {
	/**
	 * Being static, this is left out of the generated constructor; it is a fixed value to compare
	 * state against.
	 */
	public static final int CANCELLED_STATE = 6;

	private final String id;

	private final String treatmentId;

	private final String physiotherapistId;

	private final String patientId;

	private final String paymentId;

	@Getter
	private final int state;

	private final boolean atHome;

	private final String treatmentCode;

	private final double treatmentCoefficient;

	private final boolean weekEnd;

	private final boolean night;

	private final int extraPrice;

	private final String comment;

	private final int standardTravelDistanceKilometers;

	private final int mountainTravelDistanceKilometers;

	private final int hikingTravelDistanceKilometers;

	private final LocalDateTime dateTime;
}
