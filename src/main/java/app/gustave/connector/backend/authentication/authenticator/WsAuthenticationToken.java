/*
 * Token endpoint reply; BackendAuthenticator reads only oauth2Tokens and fails when it is empty.
 */
package app.gustave.connector.backend.authentication.authenticator;

import java.time.Instant;
import java.util.Optional;

record WsAuthenticationToken(String token, Instant expirationInstant, Optional<WsOAuth2Tokens> oauth2Tokens) {}
