package app.gustave.connector.software.vega.synchronization.reader;

import app.gustave.connector.software.vega.xml.domain.VegaPatientSession;
import app.gustave.connector.software.vega.xml.domain.VegaSession;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * A Vega session group: an optional main session, its additional sessions and the main patient sessions.
 * Invoices of the additional sessions are added to the invoices of the main patient sessions.
 * A group without main session is made of orphan patient sessions and is read as a whole-day session.
 */
@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor(access = AccessLevel.PRIVATE)
class VegaSessionGroup {

    /**
     * Absent for groups made only of orphan patient sessions.
     */
    private final Optional<VegaSession> mainSession;

    private final ImmutableSet<VegaSession> additionalSessions;

    private final ImmutableList<VegaPatientSession> mainPatientSessions;

    static VegaSessionGroup buildWithMainSession(
            VegaSession mainSession,
            ImmutableSet<VegaSession> additionalSessions,
            ImmutableList<VegaPatientSession> mainPatientSessions) {
        // A null main session gives the same group as buildWithoutSession.
        return new VegaSessionGroup(Optional.ofNullable(mainSession), additionalSessions, mainPatientSessions);
    }

    static VegaSessionGroup buildWithoutSession(
            ImmutableSet<VegaSession> additionalSessions,
            ImmutableList<VegaPatientSession> mainPatientSessions) {
        return new VegaSessionGroup(Optional.empty(), additionalSessions, mainPatientSessions);
    }

}
