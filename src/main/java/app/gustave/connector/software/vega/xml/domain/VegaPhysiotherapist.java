/*
 * Immutable physiotherapist record of license identifier and login; constructor arguments follow
 * field order.
 */
package app.gustave.connector.software.vega.xml.domain;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.ToString;

@AllArgsConstructor
@Data
@ToString
public class VegaPhysiotherapist {
	private final String licenseIdentifier;

	private final String login;
}
