/*
 * Immutable result of one synchronization run: its start, the time spent on extraction and push,
 * the physiotherapists declared and found, the connector version, the software and the final
 * status.
 */
package app.gustave.connector.backend.synchronization.domain;

import com.google.common.collect.ImmutableSet;

import java.time.Duration;
import java.time.Instant;
import java.util.Optional;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class SynchronizationReport {

    Instant startInstant;

    Duration extractionDuration;

    Duration pushDuration;

    ImmutableSet<PhysiotherapistIdentifier> declaredPhysiotherapists;

    ImmutableSet<PhysiotherapistIdentifier> foundPhysiotherapists;

    String connectorVersion;

    String software;

    SynchronizationStatus status;

    /**
     * Optional, so a report with no error attached is stated outright rather than left null.
     */
    Optional<SynchronizationReportError> error;
}
