/*
 * Storage contract for synchronization history: records new runs from a creation object, looks one
 * up by id, lists pages newest first, and removes old entries.
 */
package app.gustave.connector.synchronization.history.repository;

import app.gustave.connector.synchronization.history.domain.Synchronization;
import app.gustave.connector.synchronization.history.domain.SynchronizationCreation;

import com.google.common.collect.ImmutableList;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.domain.Pageable;

public interface SynchronizationsRepository {

    void create(SynchronizationCreation synchronization);

    Optional<Synchronization> findById(UUID synchronizationId);
    /**
     * The Pageable picks the page and its size; results come back as an immutable list.
     */
    ImmutableList<Synchronization> findAllSynchronizationsSortedByDateDesc(Pageable pageable);

    /**
     * Removes history entries older than the given instant.
     */
    void deleteSynchronizationsOlderThan(Instant instant);
}
