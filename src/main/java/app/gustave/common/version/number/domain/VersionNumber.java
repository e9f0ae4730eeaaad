/*
 * Parsed version; Lombok generates the constructor, getters, equals, hashCode and toString.
 */
package app.gustave.common.version.number.domain;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class VersionNumber {

    private final int major;
    private final int minor;
    private final int fix;
    private final VersionQualifier qualifier;

}
