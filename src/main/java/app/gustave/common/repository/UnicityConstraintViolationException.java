package app.gustave.common.repository;

import lombok.Getter;

import org.jspecify.annotations.Nullable;

/**
 * Exception thrown when an unicity constraint is violated.
 */
@Getter
public class UnicityConstraintViolationException extends RuntimeException {

    /**
     * Same shape as the foreign key exception, so handlers can treat both uniformly by entity,
     * index and value.
     */
    private final String entityName;
    private final String indexName;
    private final Object value;

    public UnicityConstraintViolationException(final String entityName, final String indexName, final Object value) {
        // A null cause here marks a violation raised by a check in code, not a wrapped lower-level
        // error.
        this(entityName, indexName, value, null);
    }

    /**
     * Constructs a new UnicityConstraintViolationException.
     *
     * @param entityName the name of the entity class
     * @param indexName the name index
     * @param value the value of the key
     * @param cause the cause
     */
    @SuppressWarnings("ConstructorParametersNullity")
    public UnicityConstraintViolationException(
        final String entityName,
        final String indexName,
        final Object value,
        final @Nullable Throwable cause
    ) {
        // This message is built once at construction, so the text always matches the field values.
        super("Unicity constraint violation for entity " + entityName + " (" + indexName + "): value " + value + " should be unique", cause);
        this.entityName = entityName;
        this.indexName = indexName;
        this.value = value;
    }

}
