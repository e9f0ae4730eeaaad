/*
 * Read-only lookup from login to license identifier, built from the finder's pairs, that says
 * whether a login is synchronized and under which license.
 */
package app.gustave.connector.software.kine4000.synchronization.reader;

import static lombok.AccessLevel.PRIVATE;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.NoSuchElementException;

import lombok.experimental.FieldDefaults;

@FieldDefaults(makeFinal = true, level = PRIVATE)
class Kine4000SynchronizedPhysiotherapistsRegistry {
    /**
     * Keyed by login, so each login maps to exactly one license identifier.
     */
    ImmutableMap<String, String> licenceIdentifiersByLogin;

    private Kine4000SynchronizedPhysiotherapistsRegistry(ImmutableMap<String, String> licenceIdentifiersByLogin) {
        this.licenceIdentifiersByLogin = licenceIdentifiersByLogin;
    }

    /**
     * Two entries may share a login, for example the same login under two license identifiers; the
     * first one is kept.
     */
    public static Kine4000SynchronizedPhysiotherapistsRegistry build(ImmutableSet<Kine4000SynchronizedPhysiotherapist> physiotherapists) {
        // The input set's iteration order decides which duplicate comes first. A null login or
        // license makes toImmutableMap throw NullPointerException.
        final var licenceIdentifiersByLogin = physiotherapists.stream()
                .collect(ImmutableMap.toImmutableMap(
                        Kine4000SynchronizedPhysiotherapist::getLogin,
                        Kine4000SynchronizedPhysiotherapist::getLicenseIdentifier,
                        (first, second) -> first
                ));

        return new Kine4000SynchronizedPhysiotherapistsRegistry(licenceIdentifiersByLogin);
    }

    /**
     * Call this before getLicenseIdentifier, which throws for unknown logins.
     */
    boolean isSynchronized(String login) {
        return this.licenceIdentifiersByLogin.containsKey(login);
    }

    /**
     * An absent login throws NoSuchElementException without a message instead of returning null.
     */
    String getLicenseIdentifier(String login) {
        final var licenseIdentifier = this.licenceIdentifiersByLogin.get(login);
        if (licenseIdentifier == null) {
            throw new NoSuchElementException();
        }

        return licenseIdentifier;
    }
}
