/*
 * Spring Data JDBC row for the software configuration, converted to and from the domain
 * SoftwareConfiguration. Implementing Persistable lets the caller decide through isNew whether a
 * save inserts or updates.
 */
package app.gustave.connector.database.software;

import app.gustave.connector.software.configuraton.domain.SoftwareConfiguration;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.PersistenceCreator;
import org.springframework.data.annotation.Transient;
import org.springframework.data.domain.Persistable;
import org.springframework.data.relational.core.mapping.Table;

/**
 * The persisted software configuration, a single row under a fixed id.
 */
@Table("SOFTWARE_CONFIGURATION")
@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
class JdbcSoftwareConfiguration implements Persistable<String> {

	@Id
	private final String id;
	private final String name;
	/**
	 * Not a column; rows read from the table come through the persistence creator, which sets it
	 * false so saving them again updates.
	 */
	@Transient
	private final boolean isNew;

	@PersistenceCreator
	public JdbcSoftwareConfiguration(final String id, final String name) {
		this.id = id;
		this.name = name;
		this.isNew = false;
	}

	SoftwareConfiguration toSoftwareConfiguration() {
		return new SoftwareConfiguration(name);
	}

	/**
	 * The caller passes isNew true for a first save so Spring Data inserts the row, false to
	 * update it.
	 */
	static JdbcSoftwareConfiguration build(final String id, final SoftwareConfiguration softwareConfiguration, final boolean isNew) {
		return new JdbcSoftwareConfiguration(id, softwareConfiguration.getName(), isNew);
	}
}
