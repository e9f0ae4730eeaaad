/*
 * Spring Data JDBC queries over synchronization rows: paged reads with the newest first, and bulk
 * deletion by start time.
 */
package app.gustave.connector.database.synchronization;

import java.time.Instant;
import java.util.List;
import java.util.UUID;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jdbc.repository.query.Modifying;
import org.springframework.data.jdbc.repository.query.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;

public interface JdbcSynchronizationsRepository
        extends CrudRepository<JdbcSynchronization, UUID>, PagingAndSortingRepository<JdbcSynchronization, UUID> {

    /**
     * A derived query that sorts by start instant, descending; the pageable bounds the slice
     * returned.
     */
    List<JdbcSynchronization> findAllByOrderByStartInstantDesc(Pageable pageable);

    /**
     * The comparison is strict, so a row starting exactly at the given instant is kept.
     */
    @Modifying
    @Query("DELETE FROM SYNCHRONIZATIONS WHERE START_INSTANT < :instant")
    void deleteAllByStartInstantLessThan(@Param("instant") Instant instant);
}
