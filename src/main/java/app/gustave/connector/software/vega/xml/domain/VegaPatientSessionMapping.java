/*
 * Immutable pair linking a session id to a patient session id, in that constructor order.
 */
package app.gustave.connector.software.vega.xml.domain;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.ToString;

@AllArgsConstructor
@Data
@ToString
public class VegaPatientSessionMapping {
	private final String sessionId;
	private final String patientSessionId;
}
