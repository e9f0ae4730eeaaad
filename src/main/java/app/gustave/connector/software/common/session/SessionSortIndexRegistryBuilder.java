/*
 * Assigns each session a zero-based rank within its own day. Sessions are grouped by the extracted
 * date, each day's group is sorted by time and then identifier, and each identifier is mapped to
 * its position. The resulting registry is keyed by identifier rather than by the session object,
 * so callers query it with identifiers.
 */
package app.gustave.connector.software.common.session;

import static java.time.LocalTime.MIDNIGHT;
import static java.util.Comparator.comparing;
import static java.util.stream.Collectors.groupingBy;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMap;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public class SessionSortIndexRegistryBuilder {

    private SessionSortIndexRegistryBuilder() {
    }

    public static <S, I extends Comparable<I>> SessionSortIndexRegistry<I> build(
            ImmutableCollection<S> sessions,
            Function<S, I> identifierExtractor,
            Function<S, LocalDate> dateExtractor,
            Function<S, Optional<LocalTime>> timeExtractor
    ) {
        // The date extractor must not return null, since groupingBy rejects null keys.
        Map<LocalDate, List<S>> sessionsByDate = sessions.stream()
                .collect(groupingBy(dateExtractor));

        ImmutableMap<I, Integer> sessionsSortIndices = computeSessionsSortIndices(identifierExtractor, timeExtractor, sessionsByDate);

        return new SessionSortIndexRegistry<>(sessionsSortIndices);
    }

    private static <S, I extends Comparable<I>> ImmutableMap<I, Integer> computeSessionsSortIndices(Function<S, I> identifierExtractor, Function<S, Optional<LocalTime>> timeExtractor, Map<LocalDate, List<S>> sessionsByDate) {
        ImmutableMap.Builder<I, Integer> sessionsSortIndicesBuilder = ImmutableMap.builder();
        // A session with no time is treated as midnight, so it sorts before timed sessions of that
        // day; equal times fall back to identifier order, keeping the ranking deterministic.
        // Example: A (id 1, 10:00), B (id 2, no time), C (id 3, 10:00) get B=0, A=1, C=2.
        Comparator<S> comparator = comparing(timeExtractor.andThen(optionalTime -> optionalTime.orElse(MIDNIGHT)))
                .thenComparing(identifierExtractor);
        for (List<S> daySessions : sessionsByDate.values()) {
            // A fresh counter per day restarts indices at zero; AtomicInteger is used because the
            // lambda below cannot reassign a local int.
            AtomicInteger sortIndex = new AtomicInteger(0);
            daySessions.stream()
                    .sorted(comparator)
                    .forEach(session -> {
                        // Identifiers must be unique across all days, since Guava's ImmutableMap
                        // builder throws on duplicate keys when build is called.
                        sessionsSortIndicesBuilder.put(identifierExtractor.apply(session), sortIndex.get());
                        sortIndex.incrementAndGet();
                    });
        }
        return sessionsSortIndicesBuilder.build();
    }
}
