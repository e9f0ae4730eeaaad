/*
 * Pairs a login with the license identifier it is synchronized under. @Data bases equality on both
 * fields, which lets sets drop identical pairs.
 */
package app.gustave.connector.software.kine4000.synchronization.reader;

import static lombok.AccessLevel.PRIVATE;

import java.beans.ConstructorProperties;

import lombok.Data;
import lombok.experimental.FieldDefaults;

@Data
@FieldDefaults(level = PRIVATE, makeFinal = true)
class Kine4000SynchronizedPhysiotherapist {
    String login;
    String licenseIdentifier;

    @ConstructorProperties({"login", "licenseIdentifier"})
    public Kine4000SynchronizedPhysiotherapist(String login, String licenseIdentifier) {
        this.login = login;
        this.licenseIdentifier = licenseIdentifier;
    }

}
