package app.gustave.connector;

import app.gustave.common.location.Location;
import app.gustave.connector.backend.synchronization.domain.Office;
import app.gustave.connector.backend.synchronization.domain.Physiotherapist;

import com.google.common.collect.ImmutableSet;

import java.time.LocalDate;
import java.util.Optional;
import java.util.UUID;

/**
 * The office whose databases the reader tests read: the same two physiotherapists as the backend
 * stand-in's office.
 */
public final class TestOffice {

    /**
     * The ids are random on each run, so only names and identifiers are stable across runs.
     */
    public static final Office OFFICE = new Office(Location.FRANCE, ImmutableSet.of(
            new Physiotherapist(UUID.randomUUID(), "Claire", "Dupont", Optional.of("10001234567"), Optional.of(LocalDate.of(2015, 9, 1))),
            new Physiotherapist(UUID.randomUUID(), "Marc", "Leroy", Optional.of("10007654321"), Optional.empty())));

    /**
     * The same office, which also lists the first physiotherapist under "CD", the login that the
     * databases give her.
     */
    public static final Office OFFICE_ALSO_LISTING_A_LOGIN = new Office(Location.FRANCE, ImmutableSet.<Physiotherapist>builder()
            .addAll(OFFICE.getPhysiotherapists())
            .add(new Physiotherapist(UUID.randomUUID(), "Claire", "Dupont", Optional.of("CD"), Optional.empty()))
            .build());

    private TestOffice() {
    }
}
