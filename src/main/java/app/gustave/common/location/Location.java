/*
 * Lists supported French territories, each with its time zone and a two-letter ISO 3166 region
 * code; the zones are resolved once when the enum loads.
 */
package app.gustave.common.location;

import java.time.ZoneId;

import lombok.Getter;

public enum Location {

    /**
     * ZoneId.of throws on an unknown ID, so a bad zone ID fails enum initialisation.
     */
    FRANCE(ZoneId.of("Europe/Paris"), "FR"),

    GUADELOUPE(ZoneId.of("America/Guadeloupe"), "GP"),

    MARTINIQUE(ZoneId.of("America/Martinique"), "MQ"),

    FRENCH_GUYANA(ZoneId.of("America/Cayenne"), "GF"),

    REUNION(ZoneId.of("Indian/Reunion"), "RE"),

    MAYOTTE(ZoneId.of("Indian/Mayotte"), "YT");

    @Getter
    private final ZoneId zoneId;

    @Getter
    private final String regionCode;

    Location(final ZoneId zoneId, final String regionCode) {
        this.zoneId = zoneId;
        this.regionCode = regionCode;
    }
}
