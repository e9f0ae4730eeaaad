package app.gustave.connector.backend.synchronization.domain;

import app.gustave.common.location.Location;

import com.google.common.collect.ImmutableSet;

import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * The office as the backend describes it: where it is and the physiotherapists it declares.
 */
@Value
@NonFinal
public class Office {

    Location location;
    /**
     * An immutable set: duplicates collapse by Physiotherapist equality and insertion order is
     * kept.
     */
    ImmutableSet<Physiotherapist> physiotherapists;
}
