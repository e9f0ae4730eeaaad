/*
 * Holds the shared "/api" path prefix; the private constructor prevents instantiation.
 */
package app.gustave.connector.server.controller;

public class ApiPaths {
    private ApiPaths() { }

    public static final String API_PREFIX = "/api";
}
