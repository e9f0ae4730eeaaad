/*
 * Builds synchronization ids for the two kinds of session: scheduled sessions keep their entity
 * id, and unscheduled ones get a fixed suffix.
 */
package app.gustave.connector.software.kine4000.synchronization.reader;

import app.gustave.connector.software.kine4000.database.domain.Kine4000PatientSession;
import app.gustave.connector.software.kine4000.database.domain.Kine4000ScheduledPatientSession;

public class Kine4000SessionIdComputer {
    private Kine4000SessionIdComputer() {

    }

    public static String computeScheduledPatientSessionId(Kine4000ScheduledPatientSession scheduledPatientSession) {
        return scheduledPatientSession.getId();
    }

    public static String computePatientSessionId(Kine4000PatientSession patientSession) {
        // The suffix keeps "42" from an unscheduled session apart from a scheduled "42".
        return patientSession.getId() + "_NOT_SCHEDULED";
    }
}
