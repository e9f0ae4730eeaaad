/*
 * Matches Vega physiotherapists against a set of requested identifiers. A physiotherapist matches
 * when either its license identifier or its login equals the requested value. Each match is
 * recorded with the requested value as its identifier, and the matches for all requested values
 * are merged into one set.
 */
package app.gustave.connector.software.vega.synchronization.reader;

import static com.google.common.collect.ImmutableSet.toImmutableSet;

import app.gustave.connector.software.vega.xml.domain.VegaPhysiotherapist;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSet;

import java.util.stream.Stream;

import org.springframework.stereotype.Service;

@Service
class VegaSynchronizedPhysiotherapistsFinder {

    ImmutableSet<VegaSynchronizedPhysiotherapist> findSynchronizedPhysiotherapists(
            ImmutableCollection<VegaPhysiotherapist> physiotherapists, ImmutableSet<String> licenseIdentifiers) {
        return licenseIdentifiers.stream()
                .flatMap(licenseIdentifier -> findSynchronizedPhysiotherapistsForLicenseIdentifier(physiotherapists, licenseIdentifier).stream())
                .collect(toImmutableSet());
    }

    private ImmutableSet<VegaSynchronizedPhysiotherapist> findSynchronizedPhysiotherapistsForLicenseIdentifier(
            ImmutableCollection<VegaPhysiotherapist> physiotherapists, String licenseIdentifier) {
        // One physiotherapist can match two requested values, one equal to its license and one to
        // its login. That gives two records that differ only in identifier, and the registry later
        // keeps one per license.
        ImmutableSet<VegaSynchronizedPhysiotherapist> physiotherapistsByLicenseIdentifier = findPhysiotherapistsForLicenseIdentifier(
                physiotherapists, licenseIdentifier)
                .map(physiotherapist ->
                        new VegaSynchronizedPhysiotherapist(physiotherapist.getLicenseIdentifier(),
                                physiotherapist.getLogin(), licenseIdentifier))
                .collect(toImmutableSet());
        // A requested value with no matching physiotherapist contributes an empty set and is not
        // reported as an error.
        if (!physiotherapistsByLicenseIdentifier.isEmpty()) {
            return physiotherapistsByLicenseIdentifier;
        }
        return ImmutableSet.of();
    }

    private Stream<VegaPhysiotherapist> findPhysiotherapistsForLicenseIdentifier(
            ImmutableCollection<VegaPhysiotherapist> physiotherapists,
            String licenseIdentifier) {
        return physiotherapists.stream()
                .filter(physiotherapist -> physiotherapist.getLicenseIdentifier().equals(licenseIdentifier) ||
                        physiotherapist.getLogin().equals(licenseIdentifier));
    }
}
