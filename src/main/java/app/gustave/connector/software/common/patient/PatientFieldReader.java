/*
 * Normalizes raw patient text fields, replacing a blank mandatory name with a placeholder and
 * turning null or whitespace-only optional values into an empty Optional.
 */
package app.gustave.connector.software.common.patient;

import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class PatientFieldReader {

    /**
     * The name must not be null, because isBlank is called on it directly; a name of only spaces
     * returns "?".
     */
    public String readMandatoryName(String name) {
        return name.isBlank() ? "?" : name;
    }

    public Optional<String> readOptionalValue(String optionalValue) {
        return Optional.ofNullable(optionalValue)
                .filter(value -> !value.trim().isBlank());
    }
}
