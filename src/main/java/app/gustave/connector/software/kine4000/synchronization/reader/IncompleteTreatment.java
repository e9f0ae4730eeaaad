/*
 * Holds a treatment with its count of sessions so far and an optional count of sessions still
 * remaining, and derives a new instance per added session without changing the old one.
 */
package app.gustave.connector.software.kine4000.synchronization.reader;

import app.gustave.connector.software.kine4000.database.domain.Kine4000Treatment;

import java.util.Optional;
import java.util.OptionalInt;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@AllArgsConstructor
@Getter
@EqualsAndHashCode
@ToString
class IncompleteTreatment {
	private final Kine4000Treatment treatment;
	private final int effectiveTreatmentSessions;
	private final OptionalInt remainingSessions;

	Optional<IncompleteTreatment> addOneExtraSession() {
		return Optional.of(this).filter(IncompleteTreatment::canAddSession).map(IncompleteTreatment::addSession);
	}

	/**
	 * An empty remaining count means no limit; otherwise at least two must remain, so 3 becomes 2,
	 * while 1 makes addOneExtraSession return empty.
	 */
	private boolean canAddSession() {
		return
				!this.remainingSessions.isPresent() ||
						this.remainingSessions.getAsInt() > 1;
	}

	private IncompleteTreatment addSession() {
		OptionalInt newRemainingSessions = this.remainingSessions.isPresent()
				? OptionalInt.of(this.remainingSessions.getAsInt() - 1)
				: OptionalInt.empty();
		return new IncompleteTreatment(
				this.treatment,
				this.effectiveTreatmentSessions + 1,
				newRemainingSessions
		);
	}
}
