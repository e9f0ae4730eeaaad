/*
 * Wire form of the OAuth 2 tokens that the backend sends. toOAuth2Tokens and build copy the six
 * components one to one, in the same order, between this record and the domain OAuth2Tokens, so
 * adding a component means updating both methods and both constructors.
 */
package app.gustave.connector.backend.authentication.authenticator;

import app.gustave.connector.backend.authentication.domain.OAuth2Tokens;

import com.google.common.collect.ImmutableSet;

import java.time.Instant;

public record WsOAuth2Tokens(
        String accessToken,
        Instant issueInstant,
        Instant expirationInstant,
        ImmutableSet<String> scopes,
        String refreshToken,
        String principalName
) {

    public OAuth2Tokens toOAuth2Tokens() {
        return new OAuth2Tokens(accessToken, issueInstant, expirationInstant, scopes, refreshToken, principalName);
    }

    public static WsOAuth2Tokens build(OAuth2Tokens oAuth2Tokens) {
        return new WsOAuth2Tokens(
                oAuth2Tokens.accessToken(),
                oAuth2Tokens.issueInstant(),
                oAuth2Tokens.expirationInstant(),
                oAuth2Tokens.scopes(),
                oAuth2Tokens.refreshToken(),
                oAuth2Tokens.principalName()
        );
    }

}
