/*
 * Qualifier kind paired with its numeric suffix, for example RC and 2 from "-RC.2". Both factories
 * use 0, the same number the parser gives when no suffix is written.
 */
package app.gustave.common.version.number.domain;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class VersionQualifier {

    private final Qualifier qualifier;
    private final int number;

    public static VersionQualifier stable() {
        return new VersionQualifier(Qualifier.STABLE, 0);
    }

    public static VersionQualifier snapshot() {
        return new VersionQualifier(Qualifier.SNAPSHOT, 0);
    }

}
