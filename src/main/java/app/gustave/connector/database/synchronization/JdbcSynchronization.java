/*
 * Maps synchronization history records between the domain types and the SYNCHRONIZATIONS table.
 * build turns a creation request into a row marked new, while rows read back go through the
 * persistence constructor and are marked not new. toSynchronization converts a stored row back to
 * the domain record. The status is stored by enum ordinal and the optional error as embedded
 * columns.
 */
package app.gustave.connector.database.synchronization;

import app.gustave.connector.synchronization.history.domain.Synchronization;
import app.gustave.connector.synchronization.history.domain.SynchronizationCreation;
import app.gustave.connector.synchronization.history.domain.SynchronizationError;
import app.gustave.connector.synchronization.history.domain.SynchronizationStatus;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.PersistenceCreator;
import org.springframework.data.annotation.Transient;
import org.springframework.data.domain.Persistable;
import org.springframework.data.relational.core.mapping.Embedded;
import org.springframework.data.relational.core.mapping.Table;

@Table("SYNCHRONIZATIONS")
@Data
@AllArgsConstructor
class JdbcSynchronization implements Persistable<UUID> {

    @Id
    private final UUID id;
    private final Instant startInstant;
    private final Instant endInstant;
    /**
     * Ordinal of SynchronizationStatus, so reordering the enum constants changes the meaning of
     * stored values.
     */
    private final int status;
    /**
     * With USE_NULL, a row whose error columns are all null loads with a null error rather than an
     * empty object.
     */
    @Embedded(onEmpty = Embedded.OnEmpty.USE_NULL)
    private final JdbcSynchronizationError error;

    /**
     * Not stored. Lombok derives isNew() from this field, which satisfies Persistable and lets
     * Spring Data choose insert over update even though the id is already set.
     */
    @Transient
    private boolean isNew;

    /**
     * Spring Data uses this constructor when loading rows, so loaded entities are treated as
     * existing.
     */
    @PersistenceCreator
    public JdbcSynchronization(
            final UUID id,
            final Instant startInstant,
            final Instant endInstant,
            final int status,
            final JdbcSynchronizationError error) {
        this.id = id;
        this.startInstant = startInstant;
        this.endInstant = endInstant;
        this.status = status;
        this.error = error;
        this.isNew = false;
    }

    Synchronization toSynchronization() {
        final Optional<SynchronizationError> synchronizationError =
                Optional.ofNullable(this.error).map(JdbcSynchronizationError::toSynchronizationError);

        return new Synchronization(
                this.id,
                this.startInstant,
                this.endInstant,
                SynchronizationStatus.values()[this.status],
                synchronizationError);
    }

    static JdbcSynchronization build(final SynchronizationCreation synchronizationCreation) {
        return new JdbcSynchronization(
                synchronizationCreation.getId(),
                synchronizationCreation.getStartInstant(),
                synchronizationCreation.getEndInstant(),
                synchronizationCreation.getStatus().ordinal(),
                synchronizationCreation.getError().map(JdbcSynchronizationError::build).orElse(null),
                true);
    }
}
