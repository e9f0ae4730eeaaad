/*
 * Chooses between two nullable row lists: the first when it has elements, else the fallback when
 * it has elements, else an empty list, so callers never receive null; for example (empty, [a])
 * gives [a].
 */
package app.gustave.connector.software.kine4000.database.reader;

import com.google.common.collect.ImmutableList;

import org.jspecify.annotations.Nullable;

class NonEmptyListReader {

    static <T> ImmutableList<T> getNonEmptyList(
            @Nullable ImmutableList<T> list,
            @Nullable ImmutableList<T> fallbackList
    ) {
        if (list != null && !list.isEmpty()) {
            return list;
        }

        if (fallbackList != null && !fallbackList.isEmpty()) {
            return fallbackList;
        }

        return ImmutableList.of();
    }
}
