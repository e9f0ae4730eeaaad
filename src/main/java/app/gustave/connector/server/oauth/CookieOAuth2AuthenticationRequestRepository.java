/*
 * Keeps the OAuth2 authorization request between the redirect to the provider and the callback in
 * a short-lived cookie rather than a server session. Saving Java-serializes the request and
 * Base64url-encodes the bytes into the cookie value. Loading reverses this through a class filter.
 * Removing loads the value, then expires the cookie. Every cookie read, write and delete goes
 * through the injected CookieHelper.
 */
package app.gustave.connector.server.oauth;

import app.gustave.connector.server.helper.CookieHelper;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.Base64;

import org.springframework.security.oauth2.client.web.AuthorizationRequestRepository;
import org.springframework.security.oauth2.core.endpoint.OAuth2AuthorizationRequest;
import org.springframework.stereotype.Service;
import org.springframework.util.SerializationUtils;

@Service
public class CookieOAuth2AuthenticationRequestRepository
        implements AuthorizationRequestRepository<OAuth2AuthorizationRequest> {

    public static final String OAUTH2_AUTHORIZATION_REQUEST_COOKIE_NAME
            = "oauth2_connector_auth_request";

    /**
     * The login round trip must finish within these 180 seconds, or the callback finds no cookie
     * and loading yields null.
     */
    private static final int COOKIE_VALIDITY_DURATION_SECONDS = 180;

    /**
     * Encoder and decoder must share the URL-safe alphabet, or stored values fail to decode.
     */
    private static final Base64.Encoder URL_ENCODER = Base64.getUrlEncoder();

    private static final Base64.Decoder URL_DECODER = Base64.getUrlDecoder();

    /**
     * Only classes directly in java.lang or java.util, or anywhere under
     * org.springframework.security.oauth2.core, are accepted. The trailing "!*" rejects all
     * others, so readObject throws InvalidClassException, an IOException that surfaces here as
     * IllegalArgumentException.
     */
    private static final ObjectInputFilter AUTHORIZATION_REQUEST_FILTER = ObjectInputFilter.Config.createFilter(
            "java.lang.*;java.util.*;org.springframework.security.oauth2.core.**;!*");

    private final CookieHelper cookieHelper;

    public CookieOAuth2AuthenticationRequestRepository(CookieHelper cookieHelper) {
        this.cookieHelper = cookieHelper;
    }

    /**
     * Yields null when the cookie is absent. A present but malformed value throws instead of
     * returning null.
     */
    public OAuth2AuthorizationRequest loadAuthorizationRequest(HttpServletRequest request) {
        return cookieHelper.readCookie(request, OAUTH2_AUTHORIZATION_REQUEST_COOKIE_NAME)
                .map(CookieOAuth2AuthenticationRequestRepository::deserialize)
                .orElse(null);
    }

    private static OAuth2AuthorizationRequest deserialize(String serialized) {
        // Invalid Base64 characters throw IllegalArgumentException here, before any stream is
        // opened.
        byte[] bytes = URL_DECODER.decode(serialized);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            // Must come before the first readObject, because the stream refuses a filter set
            // afterwards.
            in.setObjectInputFilter(AUTHORIZATION_REQUEST_FILTER);
            return (OAuth2AuthorizationRequest) in.readObject();
        } catch (IOException ex) {
            throw new IllegalArgumentException("Failed to deserialize object", ex);
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException("Failed to deserialize object type", ex);
        }
    }

    public void saveAuthorizationRequest(OAuth2AuthorizationRequest authorizationRequest,
                                         HttpServletRequest request,
                                         HttpServletResponse response) {

        String value = serialize(authorizationRequest);
        cookieHelper.addCookie(request, response,
                OAUTH2_AUTHORIZATION_REQUEST_COOKIE_NAME, value, COOKIE_VALIDITY_DURATION_SECONDS);
    }

    private static String serialize(OAuth2AuthorizationRequest authorizationRequest) {
        return URL_ENCODER.encodeToString(
                SerializationUtils.serialize(authorizationRequest));
    }

    /**
     * Loads first so the caller still receives the stored request, then expires the cookie in the
     * response so later requests stop carrying it.
     */
    public OAuth2AuthorizationRequest removeAuthorizationRequest(HttpServletRequest request,
                                                                 HttpServletResponse response) {
        OAuth2AuthorizationRequest authorizationRequest = loadAuthorizationRequest(request);
        cookieHelper.deleteCookie(request, response, OAUTH2_AUTHORIZATION_REQUEST_COOKIE_NAME);
        return authorizationRequest;
    }
}
