/*
 * Derives phone number region codes from a Location: the location's own code serves as the
 * default, and the codes of every other location serve as fallbacks.
 */
package app.gustave.connector.software.common.patient;

import static com.google.common.collect.ImmutableSet.toImmutableSet;

import app.gustave.common.location.Location;

import com.google.common.collect.ImmutableSet;

import java.util.EnumSet;

import org.springframework.stereotype.Service;

@Service
public class PhoneNumberRegionComputer {

    public String computeDefaultRegionCode(Location location) {
        return location.getRegionCode();
    }

    public ImmutableSet<String> computeFallbackRegionsCodes(Location location) {
        // complementOf yields every Location constant except the given one, in declaration order,
        // and the immutable set keeps that order while merging any repeated region codes.
        return EnumSet.complementOf(EnumSet.of(location))
                .stream()
                .map(Location::getRegionCode)
                .collect(toImmutableSet());
    }
}
