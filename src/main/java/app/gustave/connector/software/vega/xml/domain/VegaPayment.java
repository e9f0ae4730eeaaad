/*
 * Immutable payment record naming its physiotherapist and time; Lombok generates constructor,
 * getters and equality.
 */
package app.gustave.connector.software.vega.xml.domain;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.ToString;

@AllArgsConstructor
@Data
@ToString
public class VegaPayment {
	private final String id;

	private final String physiotherapistId;

	private final LocalDateTime dateTime;
}
