/*
 * Tests a value by pulling a key out of it and then applying a separate predicate to that key, so
 * a filter can keep or drop items based on one field.
 */
package app.gustave.connector.software.common.hfsql.clean;

import java.util.function.Function;
import java.util.function.Predicate;

public class KeyBasedCleaner<T, K> implements Predicate<T> {
    private final Function<T, K> keyExtractor;
    private final Predicate<K> keyPredicate;

    private KeyBasedCleaner(Function<T, K> keyExtractor, Predicate<K> keyPredicate) {
        this.keyExtractor = keyExtractor;
        this.keyPredicate = keyPredicate;
    }

    @Override
    public boolean test(T t) {
        K key = this.keyExtractor.apply(t);
        return this.keyPredicate.test(key);
    }

    public static <T, K> KeyBasedCleaner<T, K> clean(Function<T, K> keyExtractor, Predicate<K> emptyKeyPredicate) {
        return new KeyBasedCleaner<>(keyExtractor, emptyKeyPredicate);
    }

    public static <T> KeyBasedCleaner<T, String> cleanEmptyStringKey(Function<T, String> keyExtractor) {
        // Keeps an item only when its key is non-null and has at least one non-whitespace
        // character; for example null and "  " are rejected, while " a" passes.
        return clean(keyExtractor, value -> value != null && !value.isBlank());
    }
}
