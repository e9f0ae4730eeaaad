/*
 * Spring Data JDBC row holding the Vega database password. The password is encrypted with
 * EncryptionService when the row is built from the domain object, and decrypted when converted
 * back. Persistable's isNew, chosen by the caller, decides between insert and update on save.
 */
package app.gustave.connector.database.vega;

import app.gustave.connector.encryption.service.EncryptionService;
import app.gustave.connector.software.vega.database.configuration.domain.VegaDatabaseConfiguration;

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
 * The persisted Vega database configuration; the password is stored encrypted.
 */
@Table("VEGA_DATABASE_CONFIGURATION")
@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
class JdbcVegaDatabaseConfiguration implements Persistable<String> {

	@Id
	private final String id;
	private final String encryptedPassword;
	/**
	 * Never stored; forced to false for loaded rows so that saving them updates.
	 */
	@Transient
	private final boolean isNew;

	@PersistenceCreator
	public JdbcVegaDatabaseConfiguration(final String id, final String encryptedPassword) {
		this.id = id;
		this.encryptedPassword = encryptedPassword;
		this.isNew = false;
	}

	/**
	 * Decryption runs on each conversion; the entity itself only holds the encrypted text.
	 */
	VegaDatabaseConfiguration toVegaDatabaseConfiguration(final EncryptionService encryptionService) {
		return new VegaDatabaseConfiguration(encryptionService.decrypt(encryptedPassword));
	}

	static JdbcVegaDatabaseConfiguration build(final String id,
											   final VegaDatabaseConfiguration vegaDatabaseConfiguration,
											   final boolean isNew,
											   final EncryptionService encryptionService) {
		// The plain password is encrypted before the constructor runs, so the row never holds it.
		return new JdbcVegaDatabaseConfiguration(id, encryptionService.encrypt(vegaDatabaseConfiguration.getPassword()), isNew);
	}
}
