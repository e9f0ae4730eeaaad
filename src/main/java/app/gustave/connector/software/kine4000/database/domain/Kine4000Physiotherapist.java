/*
 * Pairs a physiotherapist's login with a license identifier as an immutable value.
 */
package app.gustave.connector.software.kine4000.database.domain;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class Kine4000Physiotherapist {

    String login;
    String licenseIdentifier;

}
