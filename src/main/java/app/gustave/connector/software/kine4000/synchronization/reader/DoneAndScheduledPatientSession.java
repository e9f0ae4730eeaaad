/*
 * Groups the done patient sessions of one date and physiotherapist login with an optional
 * scheduled session; Lombok generates the builder, getters, equality and string form.
 */
package app.gustave.connector.software.kine4000.synchronization.reader;

import app.gustave.connector.software.kine4000.database.domain.Kine4000PatientSession;
import app.gustave.connector.software.kine4000.database.domain.Kine4000ScheduledPatientSession;

import com.google.common.collect.ImmutableSet;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Builder(toBuilder = true)
@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
class DoneAndScheduledPatientSession {

	private final LocalDate doneDate;
	private final String physiotherapistLogin;

	private final ImmutableSet<Kine4000PatientSession> donePatientSessions;
	private final Optional<Kine4000ScheduledPatientSession> scheduledPatientSession;

	/**
	 * Prefers the scheduled session's date at its start time; without a scheduled session only the
	 * done date is known, so midnight of that day is used.
	 */
	public LocalDateTime getDateTime() {
		return scheduledPatientSession
				.map(patientSession -> patientSession.getDate().atTime(patientSession.getStartTime()))
				.orElseGet(() -> doneDate.atStartOfDay());
	}
}
