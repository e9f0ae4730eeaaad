package app.gustave.connector.software.common.hfsql.xml.converter.table;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * What the conversion tool reported for one table: success, or the error message it wrote.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
class HfsqlTableXmlConversionResult {

    boolean success;
    Optional<String> errorMessage;

    /**
     * Success always comes with an empty message, and the private constructor leaves no other way
     * to build a result.
     */
    static HfsqlTableXmlConversionResult success() {
        return new HfsqlTableXmlConversionResult(true, Optional.empty());
    }

    /**
     * Optional.of rejects null, so a null message fails here with NullPointerException and an
     * error result always has a message.
     */
    static HfsqlTableXmlConversionResult error(String errorMessage) {
        return new HfsqlTableXmlConversionResult(false, Optional.of(errorMessage));
    }
}
