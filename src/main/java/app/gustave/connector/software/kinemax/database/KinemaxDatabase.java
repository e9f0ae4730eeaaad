/*
 * Pairs one JDBC connection with a jOOQ DSL context, so callers can start select queries and later
 * close the connection through a single AutoCloseable object.
 */
package app.gustave.connector.software.kinemax.database;

import java.sql.Connection;
import java.sql.SQLException;

import org.jooq.DSLContext;
import org.jooq.SelectField;
import org.jooq.SelectSelectStep;

public class KinemaxDatabase implements AutoCloseable {
    private final DSLContext dslContext;
    private final Connection connection;

    public KinemaxDatabase(Connection connection, DSLContext dslContext) {
        this.connection = connection;
        this.dslContext = dslContext;
    }

    public SelectSelectStep<org.jooq.Record> select(SelectField<?> ...field) {
        return this.dslContext.select(field);
    }

    public Connection getConnection() {
        return this.connection;
    }

    /**
     * Closes only the JDBC connection and leaves the DSL context untouched; use try-with-resources
     * to release it after querying.
     */
    @Override
    public void close() throws SQLException {
        connection.close();
    }
}
