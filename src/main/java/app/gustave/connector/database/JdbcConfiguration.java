package app.gustave.connector.database;

import java.util.Optional;

import org.jspecify.annotations.NonNull;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jdbc.core.convert.JdbcCustomConversions;
import org.springframework.data.jdbc.core.mapping.JdbcMappingContext;
import org.springframework.data.jdbc.repository.config.AbstractJdbcConfiguration;
import org.springframework.data.relational.RelationalManagedTypes;
import org.springframework.data.relational.core.mapping.NamingStrategy;

/**
 * JDBC custom configuration.
 */
@Configuration
public class JdbcConfiguration extends AbstractJdbcConfiguration {
	/**
	 * Configure the JDBC mapping context to disable the quoting of the identifier.
	 *
	 * @param namingStrategy     the naming strategy.
	 * @param customConversions  the custom conversions.
	 * @param jdbcManagedTypes   the JDBC managed types.
	 * @return the JDBC mapping context.
	 */
	@Override
	@NonNull
	public JdbcMappingContext jdbcMappingContext(@NonNull final Optional<NamingStrategy> namingStrategy,
												 @NonNull final JdbcCustomConversions customConversions,
												 @NonNull final RelationalManagedTypes jdbcManagedTypes) {
		// Builds the default context first, then only switches quoting off, so table and column
		// names reach the database unquoted.
		final JdbcMappingContext context = super.jdbcMappingContext(namingStrategy, customConversions, jdbcManagedTypes);
		context.setForceQuote(false); // Disable the quote identifiers.
		return context;
	}

	/**
	 * @return the JDBC custom conversions.
	 */
	@Override
	@NonNull
	public JdbcCustomConversions jdbcCustomConversions() {
		// Returns conversions with no custom converters, so only the default type mappings apply.
		return new JdbcCustomConversions();
	}
}
