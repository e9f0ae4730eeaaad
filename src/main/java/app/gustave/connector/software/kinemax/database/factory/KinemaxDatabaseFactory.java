/*
 * Opens a new PostgreSQL connection from the configured host, port, database name and credentials,
 * and wraps it with a PostgreSQL-dialect jOOQ context in a KinemaxDatabase. Spring injects the
 * configuration into this service. Each create() call opens a separate connection, which the
 * caller owns and must close.
 */
package app.gustave.connector.software.kinemax.database.factory;

import app.gustave.connector.software.kinemax.database.KinemaxDatabase;
import app.gustave.connector.software.kinemax.database.configuration.KinemaxDatabaseConfiguration;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.jooq.DSLContext;
import org.jooq.SQLDialect;
import org.jooq.impl.DSL;
import org.springframework.stereotype.Service;

@Service
public class KinemaxDatabaseFactory {
    private final KinemaxDatabaseConfiguration kinemaxDatabaseConfiguration;

    public KinemaxDatabaseFactory(KinemaxDatabaseConfiguration kinemaxDatabaseConfiguration) {
        this.kinemaxDatabaseConfiguration = kinemaxDatabaseConfiguration;
    }

    public KinemaxDatabase create() throws SQLException {
        String connectionUrl = this.buildJdbcConnectionUrl();
        String username = this.kinemaxDatabaseConfiguration.getLogin();
        String password = this.kinemaxDatabaseConfiguration.getPassword();

        Connection connection = DriverManager.getConnection(connectionUrl, username, password);

        DSLContext dslContext = DSL.using(connection, SQLDialect.POSTGRES);

        return new KinemaxDatabase(connection, dslContext);
    }

    private String buildJdbcConnectionUrl(){
        return "jdbc:postgresql://" + this.kinemaxDatabaseConfiguration.getHost() + ":" + this.kinemaxDatabaseConfiguration.getPort() + "/" + this.kinemaxDatabaseConfiguration.getName();
    }
}
