/*
 * Checked exception raised when no software configuration is stored.
 */
package app.gustave.connector.software;

public class SoftwareNotConfiguredException extends Exception {
}
