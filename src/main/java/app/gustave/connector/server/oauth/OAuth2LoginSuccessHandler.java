/*
 * After a successful OAuth2 login, clears the backend authentication token repository and then
 * redirects the browser to a fixed URL. The redirect is delegated to Spring's
 * SimpleUrlAuthenticationSuccessHandler, built once from the URL passed to the constructor. The
 * class is not annotated as a bean, so whoever constructs it chooses that URL.
 */
package app.gustave.connector.server.oauth;

import app.gustave.connector.backend.authentication.repository.BackendAuthenticationTokenRepository;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationSuccessHandler;

public class OAuth2LoginSuccessHandler implements AuthenticationSuccessHandler {

    private final SimpleUrlAuthenticationSuccessHandler delegate;

    private final BackendAuthenticationTokenRepository backendAuthenticationTokenRepository;

    public OAuth2LoginSuccessHandler(String redirectUrl,
                                     BackendAuthenticationTokenRepository backendAuthenticationTokenRepository) {
        // The given URL becomes the delegate's default target, used for every successful login.
        this.delegate = new SimpleUrlAuthenticationSuccessHandler(redirectUrl);
        this.backendAuthenticationTokenRepository = backendAuthenticationTokenRepository;
    }

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request,
                                        HttpServletResponse response,
                                        Authentication authentication) throws IOException, ServletException {
        // Clearing runs before the redirect, so stored tokens are gone before the response is
        // sent. If clear throws, no redirect is written.
        this.backendAuthenticationTokenRepository.clear();
        this.delegate.onAuthenticationSuccess(request, response, authentication);
    }
}
