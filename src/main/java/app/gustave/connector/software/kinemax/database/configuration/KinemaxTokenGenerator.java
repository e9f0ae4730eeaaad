package app.gustave.connector.software.kinemax.database.configuration;

/**
 * Builds the Kinemax token from its raw bytes.
 */
public class KinemaxTokenGenerator {
    public static String generateToken() {
        byte[] tokenBytes = {/* TOKEN_BYTES_PLACEHOLDER */};
        // Decodes with the platform default charset, so results can differ between JVMs.
        return new String(tokenBytes);
    }
}
