/*
 * Turns one VegaDataSet into lookups, so the reader can follow patients, treatments, agenda
 * sessions, acts, invoices and payments without rescanning lists. build computes every map eagerly
 * and is the only caller of the private constructor. Single-valued lookups return Optional.empty()
 * for a missing key. Acts are split two ways. Acts reached from an existing agenda session through
 * a mapping whose both ends exist are grouped by session. Acts reached by no such mapping are
 * grouped by treatment as orphans. Session sort indexes come from a registry built from each
 * session's date and start time.
 */
package app.gustave.connector.software.vega.synchronization.reader;

import static com.google.common.collect.ImmutableSet.toImmutableSet;
import static java.util.function.Function.identity;
import static java.util.stream.Collectors.groupingBy;
import static java.util.stream.Collectors.mapping;

import app.gustave.connector.software.common.session.SessionSortIndexRegistry;
import app.gustave.connector.software.common.session.SessionSortIndexRegistryBuilder;
import app.gustave.connector.software.vega.xml.domain.VegaDataSet;
import app.gustave.connector.software.vega.xml.domain.VegaInsuredPerson;
import app.gustave.connector.software.vega.xml.domain.VegaInvoice;
import app.gustave.connector.software.vega.xml.domain.VegaPatient;
import app.gustave.connector.software.vega.xml.domain.VegaPatientSession;
import app.gustave.connector.software.vega.xml.domain.VegaPatientSessionMapping;
import app.gustave.connector.software.vega.xml.domain.VegaPayment;
import app.gustave.connector.software.vega.xml.domain.VegaSession;
import app.gustave.connector.software.vega.xml.domain.VegaSessionCategory;
import app.gustave.connector.software.vega.xml.domain.VegaTreatment;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Immutable lookup indexes over one VegaDataSet, built once per extraction by build(). Sessions
 * are the agenda (RDV rows), patient sessions the acts (SEANCES rows), linked through the
 * SEANCESRDV mappings. Grouped look-ups return an empty set for an unknown key, never null.
 */
@AllArgsConstructor(access = AccessLevel.PRIVATE)
class VegaIndexedDataSet {

    @Getter(AccessLevel.PACKAGE)
    private final ImmutableList<VegaPatient> patients;
    @Getter(AccessLevel.PACKAGE)
    private final ImmutableList<VegaTreatment> treatments;
    @Getter(AccessLevel.PACKAGE)
    private final ImmutableList<VegaSession> sessions;
    private final ImmutableMap<String, VegaInsuredPerson> insuredPeopleById;
    private final ImmutableMap<String, VegaTreatment> treatmentsById;
    /**
     * Every treatment grouped under its patient id.
     */
    private final ImmutableMap<String, ImmutableSet<VegaTreatment>> treatmentsByPatientId;
    private final ImmutableMap<String, ImmutableSet<VegaSession>> sessionsByPatientId;
    private final ImmutableMap<String, ImmutableSet<VegaSession>> sessionsByTreatmentId;
    private final ImmutableMap<String, ImmutableSet<VegaPatientSession>> patientSessionsByTreatmentId;
    /**
     * Only mappings whose session and act both exist contribute, so a session with no such mapping
     * has no entry and gets an empty set.
     */
    private final ImmutableMap<String, ImmutableSet<VegaPatientSession>> patientSessionsBySessionId;
    /**
     * Acts whose id appears in no reaching mapping, grouped by treatment id.
     */
    private final ImmutableMap<String, ImmutableSet<VegaPatientSession>> orphanPatientSessionsByTreatmentId;
    private final ImmutableMap<String, ImmutableSet<VegaInvoice>> invoicesByPatientSessionId;
    private final ImmutableMap<String, VegaPayment> paymentsById;
    private final ImmutableMap<String, VegaSessionCategory> sessionCategoriesById;
    private final SessionSortIndexRegistry<String> sortIndexRegistry;

    ImmutableSet<VegaTreatment> getTreatmentsByPatientId(String patientId) {
        return treatmentsByPatientId.getOrDefault(patientId, ImmutableSet.of());
    }

    /**
     * The agenda sessions (RDV rows) of the patient.
     */
    ImmutableSet<VegaSession> getPatientSessions(String patientId) {
        return sessionsByPatientId.getOrDefault(patientId, ImmutableSet.of());
    }

    Optional<VegaInsuredPerson> getInsuredPerson(String insuredPersonId) {
        // ImmutableMap.get gives null for a missing key, which becomes Optional.empty().
        return Optional.ofNullable(insuredPeopleById.get(insuredPersonId));
    }

    Optional<VegaTreatment> getTreatmentById(String treatmentId) {
        return Optional.ofNullable(treatmentsById.get(treatmentId));
    }

    /**
     * The acts recorded for the treatment.
     */
    int countSessionsByTreatment(String treatmentId) {
        // Counts every act of the treatment, whether or not a mapping reaches it, and gives 0 for
        // an unknown treatment.
        return patientSessionsByTreatmentId.getOrDefault(treatmentId, ImmutableSet.of()).size();
    }

    ImmutableSet<VegaSession> getTreatmentSessions(String treatmentId) {
        // Agenda sessions, unlike countSessionsByTreatment, which counts acts.
        return sessionsByTreatmentId.getOrDefault(treatmentId, ImmutableSet.of());
    }

    ImmutableSet<VegaPatientSession> getPatientSessionsBySessionId(String sessionId) {
        // Only acts reached through a mapping whose session and act both exist.
        return patientSessionsBySessionId.getOrDefault(sessionId, ImmutableSet.of());
    }

    /**
     * Acts of the treatment that no agenda session reaches through the mappings.
     */
    ImmutableSet<VegaPatientSession> getOrphanPatientSessionsByTreatmentId(String treatmentId) {
        return orphanPatientSessionsByTreatmentId.getOrDefault(treatmentId, ImmutableSet.of());
    }

    /**
     * Returns all invoices of the act as a set, empty when there are none.
     */
    ImmutableSet<VegaInvoice> getInvoiceByPatientSessionId(String patientSessionId) {
        return invoicesByPatientSessionId.getOrDefault(patientSessionId, ImmutableSet.of());
    }

    Optional<VegaPayment> getPayment(String paymentId) {
        return Optional.ofNullable(paymentsById.get(paymentId));
    }

    Optional<VegaSessionCategory> getSessionCategory(String sessionCategoryId) {
        return Optional.ofNullable(sessionCategoriesById.get(sessionCategoryId));
    }

    int getSessionSortIndex(VegaSession vegaSession) {
        // The registry is looked up by session id. Its indexes were computed in build from every
        // session's date and start time.
        return sortIndexRegistry.getSessionSortIndex(vegaSession.getId());
    }

    /**
     * toImmutableMap throws IllegalArgumentException on a duplicate id, so a data set with repeated
     * ids fails here; the XML readers deduplicate them beforehand.
     */
    static VegaIndexedDataSet build(VegaDataSet dataSet) {
        // Used both to check that a mapping's act exists and to turn a kept mapping back into its
        // act. It throws on a duplicate act id.
        ImmutableMap<String, VegaPatientSession> patientSessionsById = index(dataSet.getPatientSessions(), VegaPatientSession::getId);
        // Ids of the agenda sessions, for the existence check on each mapping.
        ImmutableSet<String> sessionsIds = dataSet.getSessions().stream().map(VegaSession::getId).collect(toImmutableSet());
        // A mapping is kept only when both its session and its act exist. For example, a mapping
        // whose session id matches no RDV row is dropped, so its act becomes an orphan unless
        // another kept mapping reaches it.
        ImmutableList<VegaPatientSessionMapping> reachingMappings = dataSet.getPatientSessionMappings().stream()
                .filter(mapping -> sessionsIds.contains(mapping.getSessionId()) && patientSessionsById.containsKey(mapping.getPatientSessionId()))
                .collect(ImmutableList.toImmutableList());
        // Several mappings to the same act collapse into one id here.
        ImmutableSet<String> reachedPatientSessionsIds = reachingMappings.stream()
                .map(VegaPatientSessionMapping::getPatientSessionId)
                .collect(toImmutableSet());

        // The arguments must follow the fields' declaration order, because Lombok's constructor
        // takes them in that order. Swapping two maps of the same type would still compile.
        return new VegaIndexedDataSet(
                dataSet.getPatients(),
                dataSet.getTreatments(),
                dataSet.getSessions(),
                index(dataSet.getInsuredPeople(), VegaInsuredPerson::getId),
                index(dataSet.getTreatments(), VegaTreatment::getId),
                group(dataSet.getTreatments(), VegaTreatment::getPatientId),
                group(dataSet.getSessions(), VegaSession::getPatientId),
                group(dataSet.getSessions(), VegaSession::getTreatmentId),
                group(dataSet.getPatientSessions(), VegaPatientSession::getTreatmentId),
                ImmutableMap.copyOf(reachingMappings.stream().collect(groupingBy(VegaPatientSessionMapping::getSessionId,
                        mapping(mapping -> patientSessionsById.get(mapping.getPatientSessionId()), toImmutableSet())))),
                group(dataSet.getPatientSessions().stream()
                        .filter(patientSession -> !reachedPatientSessionsIds.contains(patientSession.getId()))
                        .collect(ImmutableList.toImmutableList()), VegaPatientSession::getTreatmentId),
                group(dataSet.getInvoices(), VegaInvoice::getPatientSessionId),
                index(dataSet.getPayments(), VegaPayment::getId),
                index(dataSet.getSessionCategories(), VegaSessionCategory::getId),
                SessionSortIndexRegistryBuilder.build(dataSet.getSessions(), VegaSession::getId, VegaSession::getDate, VegaSession::getStartTime));
    }

    private static <T> ImmutableMap<String, T> index(ImmutableList<T> values, Function<T, String> keyExtractor) {
        // toImmutableMap does not merge, so two values with the same key throw
        // IllegalArgumentException.
        return values.stream().collect(ImmutableMap.toImmutableMap(keyExtractor, identity()));
    }

    private static <T> ImmutableMap<String, ImmutableSet<T>> group(ImmutableList<T> values, Function<T, String> keyExtractor) {
        // groupingBy throws NullPointerException on a null key. Elements that are equal under
        // equals collapse into one within a group's set.
        Map<String, ImmutableSet<T>> groups = values.stream().collect(groupingBy(keyExtractor, toImmutableSet()));
        return ImmutableMap.copyOf(groups);
    }
}
