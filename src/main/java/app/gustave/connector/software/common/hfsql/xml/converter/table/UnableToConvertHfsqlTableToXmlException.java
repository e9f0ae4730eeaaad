/*
 * Checked failure for a table conversion. Its message wraps the tool's error text, and helpers
 * search that text for known French error phrases.
 */
package app.gustave.connector.software.common.hfsql.xml.converter.table;

public class UnableToConvertHfsqlTableToXmlException extends Exception {
    public UnableToConvertHfsqlTableToXmlException(String tableName, String errorMessage) {
        super(buildErrorMessage(tableName, errorMessage));
    }

    public UnableToConvertHfsqlTableToXmlException(String tableName, String errorMessage, Throwable cause) {
        super(buildErrorMessage(tableName, errorMessage), cause);
    }

    /**
     * For example, table "T" with error "E" gives "Unable to convert table T, error message: E".
     */
    private static String buildErrorMessage(String tableName, String errorMessage) {
        return "Unable to convert table " + tableName + ", error message: " + errorMessage;
    }

    /**
     * Both checks search the full message with contains. They only work because the matcher passes
     * the tool's text through unchanged.
     */
    public boolean isWrongPassword() {
        return getMessage().contains("Mot de passe incorrect pour le fichier");
    }

    public boolean isFileNotFound() {
        return getMessage().contains("Impossible d'ouvrir le fichier");
    }
}
