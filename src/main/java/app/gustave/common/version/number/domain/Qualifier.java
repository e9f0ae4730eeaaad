/*
 * Qualifier kinds whose declaration order, from SNAPSHOT up to STABLE, sets release ranking.
 */
package app.gustave.common.version.number.domain;

public enum Qualifier {
    SNAPSHOT, ALPHA, BETA, RC, STABLE
}
