/*
 * Looks up the precomputed position of a session within its day from an immutable map filled by
 * SessionSortIndexRegistryBuilder.
 */
package app.gustave.connector.software.common.session;

import com.google.common.collect.ImmutableMap;

import java.util.Optional;

public class SessionSortIndexRegistry<S> {

    private final ImmutableMap<S, Integer> sessionsSortIndices;

    /**
     * Package-private, so registries are created through the builder in this package.
     */
    SessionSortIndexRegistry(ImmutableMap<S, Integer> sessionsSortIndices) {
        this.sessionsSortIndices = sessionsSortIndices;
    }

    /**
     * Lookup relies on the key's equals and hashCode; an unknown key raises IllegalStateException
     * rather than returning a default.
     */
    public int getSessionSortIndex(S session) {
        return Optional.ofNullable(sessionsSortIndices.get(session))
                .orElseThrow(() -> new IllegalStateException("No session found"));
    }

}
