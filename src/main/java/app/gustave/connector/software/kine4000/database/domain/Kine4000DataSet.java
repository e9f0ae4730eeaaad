/*
 * Groups the lists of Kine4000 records into one value. Lombok @Value makes each field private and
 * final, with getters and an all-args constructor, while @NonFinal keeps the class open to
 * subclassing.
 */
package app.gustave.connector.software.kine4000.database.domain;

import com.google.common.collect.ImmutableList;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class Kine4000DataSet {

    ImmutableList<Kine4000Physiotherapist> physiotherapists;
    ImmutableList<Kine4000Patient> patients;
    ImmutableList<Kine4000Treatment> treatments;
    ImmutableList<Kine4000PatientSession> patientSessions;
    ImmutableList<Kine4000PatientSessionInvoice> patientSessionInvoices;
    ImmutableList<Kine4000Payment> payments;
    ImmutableList<Kine4000ScheduledPatientSession> scheduledPatientSessions;

}
