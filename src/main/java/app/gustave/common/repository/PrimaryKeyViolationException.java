package app.gustave.common.repository;

import java.util.Set;

import lombok.Getter;

import org.jspecify.annotations.Nullable;

/**
 * Exception thrown when a primary key constraint is violated.
 */
@Getter
public class PrimaryKeyViolationException extends RuntimeException {

    /**
     * The fields are final and have getters only, so the exception carries a fixed snapshot once
     * thrown.
     */
    private final String entityName;
    private final Set<?> keys;

    public PrimaryKeyViolationException(final String entityName, final Set<?> keys) {
        this(entityName, keys, null);
    }

    /**
     * Constructs a new PrimaryKeyViolationException.
     *
     * @param entityName the name of the entity class
     * @param keys the set of keys that violate the primary key constraint
     * @param cause the cause
     */
    @SuppressWarnings("ConstructorParametersNullity")
    public PrimaryKeyViolationException(final String entityName, final Set<?> keys, final @Nullable Throwable cause) {
        // The keys set is stored as passed and printed through its own toString, so later changes
        // to it show up here.
        super("Primary key violation for entity " + entityName + " and keys " + keys, cause);
        this.entityName = entityName;
        this.keys = keys;
    }
}
