/*
 * Immutable session record with a date, optional start and end times, recurrence end, subject and
 * status. Lombok generates a constructor taking the fields in declaration order, so reordering
 * them changes its parameters.
 */
package app.gustave.connector.software.vega.xml.domain;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.ToString;

@AllArgsConstructor
@Data
@ToString
public final class VegaSession {

	private final String id;

	private final String physiotherapistId;

	private final String patientId;

	private final LocalDate date;

	/**
	 * Either time may be empty, so callers must unwrap the Optional before use.
	 */
	private final Optional<LocalTime> startTime;

	private final Optional<LocalTime> endTime;

	private final LocalDate recurrenceEndDate;

	private final String subject;

	private final boolean wholeDay;

	private final String treatmentId;

	private final int status;

	private final String sessionCategoryId;
}
