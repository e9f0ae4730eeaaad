package app.gustave.common.repository;

import lombok.Getter;

import org.jspecify.annotations.Nullable;

/**
 * Exception thrown when a foreign key constraint is violated.
 */
@Getter
public class ForeignKeyViolationException extends RuntimeException {

    /**
     * Lombok generates a getter for each field, so callers can map the violation to a response
     * without parsing the message.
     */
    private final String entityName;
    private final String indexName;
    private final Object value;

    public ForeignKeyViolationException(final String entityName, final String indexName, final Object value) {
        // Delegates with a null cause for violations detected before any underlying exception
        // exists.
        this(entityName, indexName, value, null);
    }

    /**
     * Constructs a new ForeignKeyViolationException.
     *
     * @param entityName the name of the entity class
     * @param indexName the name index
     * @param value the value of the key
     * @param cause the cause
     */
    @SuppressWarnings("ConstructorParametersNullity")
    public ForeignKeyViolationException(
        final String entityName,
        final String indexName,
        final Object value,
        final @Nullable Throwable cause
    ) {
        // The message embeds value via string concatenation, so a null value prints as "null"
        // rather than failing.
        super("Foreign key violation for entity " + entityName + " (" + indexName + "): value " + value + " not found", cause);
        this.entityName = entityName;
        this.indexName = indexName;
        this.value = value;
    }

}
