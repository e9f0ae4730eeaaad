package app.gustave.connector.database;

import app.gustave.common.repository.PrimaryKeyViolationException;

import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.DuplicateKeyException;

/**
 * Handle the H2 exceptions.
 */
public class H2ExceptionHelper {
	/**
	 * Handle the H2 data integrity violation exceptions.
	 * @param entityName the entity name
	 * @param dataIntegrityViolationException the data integrity violation exception.
	 * @return the custom exception or else the original exception.
	 */
	public static RuntimeException handleDataIntegrityViolationException(final String entityName,
																		 final DataIntegrityViolationException dataIntegrityViolationException) {
		// Only a DuplicateKeyException whose message names a UUID key is turned into a
		// PrimaryKeyViolationException; every other integrity violation is returned unchanged for
		// the caller to throw.
		if (dataIntegrityViolationException instanceof final DuplicateKeyException duplicateKeyException) {
			final String message = duplicateKeyException.getMessage();
			if (message != null) {
				// Picks the first UUID literal following the VALUES clause of the failed insert in
				// the message text, so a change in that message format makes this fall back to the
				// original exception.
				final Matcher matcher = Pattern.compile("VALUES \\( /\\* [0-9]+ \\*/ UUID '([^']+)'").matcher(message);
				if (matcher.find()) {
					return new PrimaryKeyViolationException(entityName, Set.of(UUID.fromString(matcher.group(1))), dataIntegrityViolationException);
				}
			}
		}
		return dataIntegrityViolationException;
	}
}
