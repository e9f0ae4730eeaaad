/*
 * Passes only the first value seen for each extracted key; the key set grows with each new key and
 * is kept for as long as the instance lives.
 */
package app.gustave.connector.software.common.hfsql.clean;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

public class Deduplicator<T, K> implements Predicate<T> {
    public static <T, K> Deduplicator<T, K> deduplicate(Function<T, K> keyExtractor) {
        return new Deduplicator<>(keyExtractor);
    }

    private final Function<T, K> keyExtractor;
    private final Set<K> keys = new HashSet<>();

    private Deduplicator(Function<T, K> keyExtractor) {
        this.keyExtractor = keyExtractor;
    }

    @Override
    public boolean test(T value) {
        K key = this.keyExtractor.apply(value);
        // Set.add returns false when the key is already present, so a repeated key fails the test;
        // a null key is stored and matched like any other key.
        return this.keys.add(key);
    }
}
