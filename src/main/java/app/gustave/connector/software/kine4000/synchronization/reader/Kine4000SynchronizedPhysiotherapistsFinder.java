/*
 * For each requested license identifier, finds the logins of the physiotherapists holding it and
 * returns all of them as login/license pairs. When no physiotherapist holds an identifier, the
 * identifier itself stands in as the login, so every requested identifier yields at least one
 * pair.
 */
package app.gustave.connector.software.kine4000.synchronization.reader;

import app.gustave.connector.software.kine4000.database.domain.Kine4000Physiotherapist;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSet;

import java.util.stream.Stream;

import org.springframework.stereotype.Service;

@Service
class Kine4000SynchronizedPhysiotherapistsFinder {
    /**
     * Identifiers {A, B}, with physiotherapists x and y both on A, give {(x, A), (y, A), (B, B)}.
     * Identical pairs collapse through equality.
     */
    ImmutableSet<Kine4000SynchronizedPhysiotherapist> findSynchronizedPhysiotherapists(ImmutableCollection<Kine4000Physiotherapist> physiotherapists, ImmutableSet<String> licenseIdentifiers) {
        return licenseIdentifiers.stream()
                .flatMap(licenseIdentifier -> findSynchronizedPhysiotherapistsForLicenseIdentifier(physiotherapists, licenseIdentifier).stream())
                .collect(ImmutableSet.toImmutableSet());
    }

    private ImmutableSet<Kine4000SynchronizedPhysiotherapist> findSynchronizedPhysiotherapistsForLicenseIdentifier(ImmutableCollection<Kine4000Physiotherapist> physiotherapists, String licenseIdentifier) {
        final var physiotherapistsByLicenseIdentifier = findPhysiotherapistsForLicenseIdentifier(physiotherapists, licenseIdentifier)
                .map(physiotherapist -> new Kine4000SynchronizedPhysiotherapist(physiotherapist.getLogin(), licenseIdentifier))
                .collect(ImmutableSet.toImmutableSet());
        if (!physiotherapistsByLicenseIdentifier.isEmpty()) {
            return physiotherapistsByLicenseIdentifier;
        }

        return ImmutableSet.of(new Kine4000SynchronizedPhysiotherapist(licenseIdentifier, licenseIdentifier));
    }

    private Stream<Kine4000Physiotherapist> findPhysiotherapistsForLicenseIdentifier(ImmutableCollection<Kine4000Physiotherapist> physiotherapists, String licenseIdentifier) {
        // The match is exact and case-sensitive, and a physiotherapist with a null license
        // identifier causes a NullPointerException.
        return physiotherapists.stream()
                .filter(physiotherapist -> physiotherapist.getLicenseIdentifier().equals(licenseIdentifier));
    }

}
