/*
 * Implements the domain synchronization history repository over the JDBC repository, converting
 * entities with JdbcSynchronization's build and toSynchronization. Creation inserts a new row and
 * turns integrity violations into the exception built by H2ExceptionHelper. Reads return domain
 * records, and cleanup deletes by start instant.
 */
package app.gustave.connector.database.synchronization;

import app.gustave.connector.database.H2ExceptionHelper;
import app.gustave.connector.synchronization.history.domain.Synchronization;
import app.gustave.connector.synchronization.history.domain.SynchronizationCreation;
import app.gustave.connector.synchronization.history.repository.SynchronizationsRepository;

import com.google.common.collect.ImmutableList;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class SynchronizationsRepositoryImpl implements SynchronizationsRepository {

    private final JdbcSynchronizationsRepository jdbcSynchronizationsRepository;

    public SynchronizationsRepositoryImpl(final JdbcSynchronizationsRepository jdbcSynchronizationsRepository) {
        this.jdbcSynchronizationsRepository = jdbcSynchronizationsRepository;
    }

    public void create(final SynchronizationCreation synchronizationCreation) {
        // The built entity is flagged new, so save inserts, and an id clash or constraint failure
        // surfaces as DataIntegrityViolationException.
        try {
            JdbcSynchronization jdbcSynchronization = JdbcSynchronization.build(synchronizationCreation);
            jdbcSynchronizationsRepository.save(jdbcSynchronization);
        } catch (DataIntegrityViolationException e) {
            throw H2ExceptionHelper.handleDataIntegrityViolationException("Synchronization", e);
        }
    }

    public Optional<Synchronization> findById(final UUID id) {
        return jdbcSynchronizationsRepository.findById(id).map(JdbcSynchronization::toSynchronization);
    }

    /**
     * Collects into an ImmutableList, so callers receive an unmodifiable page with the newest
     * first.
     */
    public ImmutableList<Synchronization> findAllSynchronizationsSortedByDateDesc(final Pageable pageable) {
        return jdbcSynchronizationsRepository.findAllByOrderByStartInstantDesc(pageable).stream()
                .map(JdbcSynchronization::toSynchronization)
                .collect(ImmutableList.toImmutableList());
    }

    /**
     * Rows whose start instant is strictly earlier than the argument are removed; endInstant plays
     * no part.
     */
    public void deleteSynchronizationsOlderThan(final Instant instant) {
        jdbcSynchronizationsRepository.deleteAllByStartInstantLessThan(instant);
    }
}
