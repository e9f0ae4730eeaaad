/*
 * Indexes matched physiotherapists by license identifier, so session readers can check whether a
 * physiotherapist is synchronized and look up the identifier it was matched by. Instances are
 * created only through build, and the immutable map does not change afterward.
 */
package app.gustave.connector.software.vega.synchronization.reader;

import static com.google.common.collect.ImmutableMap.toImmutableMap;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.NoSuchElementException;
import java.util.function.Function;

class VegaSynchronizedPhysiotherapistsRegistry {
    private final ImmutableMap<String, VegaSynchronizedPhysiotherapist> synchronizedPhysiotherapistsByLicenseIdentifier;

    private VegaSynchronizedPhysiotherapistsRegistry(ImmutableMap<String, VegaSynchronizedPhysiotherapist> synchronizedPhysiotherapistsByLicenseIdentifier) {
        this.synchronizedPhysiotherapistsByLicenseIdentifier = synchronizedPhysiotherapistsByLicenseIdentifier;
    }

    public static VegaSynchronizedPhysiotherapistsRegistry build(ImmutableSet<VegaSynchronizedPhysiotherapist> physiotherapists) {
        // Two entries with the same license identifier (for example one matched by login, one by
        // license) are one physiotherapist, so the first one is kept.
        ImmutableMap<String, VegaSynchronizedPhysiotherapist> synchronizedPhysiotherapistsByLicenseIdentifier = physiotherapists.stream()
                .collect(toImmutableMap(VegaSynchronizedPhysiotherapist::licenseIdentifier, Function.identity(), (first, second) -> first));
        return new VegaSynchronizedPhysiotherapistsRegistry(synchronizedPhysiotherapistsByLicenseIdentifier);
    }

    /**
     * Lookup is by license identifier only. A login never becomes a key here, even when it was the
     * value used for matching.
     */
    boolean isSynchronized(String licenseIdentifier) {
        return synchronizedPhysiotherapistsByLicenseIdentifier.containsKey(licenseIdentifier);
    }

    /**
     * Throws NoSuchElementException for an unknown license, so callers check isSynchronized first,
     * as readNoteSessions does. The returned value is the requested identifier, which may be a
     * login rather than the license.
     */
    String getPhysiotherapistIdentifier(String licenseIdentifier) {
        VegaSynchronizedPhysiotherapist synchronizedPhysiotherapist = synchronizedPhysiotherapistsByLicenseIdentifier.get(licenseIdentifier);
        if (synchronizedPhysiotherapist == null) {
            throw new NoSuchElementException();
        }
        return synchronizedPhysiotherapist.identifier();
    }
}
