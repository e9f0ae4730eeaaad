/*
 * Holds a matched physiotherapist's license identifier and login, plus the requested value it was
 * matched by.
 */
package app.gustave.connector.software.vega.synchronization.reader;

record VegaSynchronizedPhysiotherapist(String licenseIdentifier, String login, String identifier) {
}
