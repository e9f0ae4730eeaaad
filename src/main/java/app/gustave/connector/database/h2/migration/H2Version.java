package app.gustave.connector.database.h2.migration;

/**
 * Declaration order is the order in which H2VersionDetector tries the drivers.
 */
public enum H2Version {
    CURRENT,
    V21,
    V1,
}
