/*
 * Checked exception for an unknown software id, with message "<id> software not found".
 */
package app.gustave.connector.software;

public class SoftwareNotFoundException extends Exception {

    public SoftwareNotFoundException(String name) {
        super(name + " software not found");
    }
}
