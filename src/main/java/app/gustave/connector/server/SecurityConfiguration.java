/*
 * Builds the single HTTP security filter chain. Every request is permitted, OAuth2 login uses an
 * injected authorization-request repository, a custom authorized-client service and a success
 * handler, and the session policy is stateless. CSRF tokens travel in a cookie, and an extra
 * filter runs directly after the CSRF check.
 */
package app.gustave.connector.server;

import app.gustave.connector.backend.authentication.repository.BackendAuthenticationTokenRepository;
import app.gustave.connector.oauth2.client.CustomOAuth2AuthorizedClientService;
import app.gustave.connector.server.oauth.CookieOAuth2AuthenticationRequestRepository;
import app.gustave.connector.server.oauth.OAuth2LoginSuccessHandler;

import org.springframework.boot.web.server.autoconfigure.ServerProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.csrf.CookieCsrfTokenRepository;
import org.springframework.security.web.csrf.CsrfFilter;
import org.springframework.security.web.csrf.CsrfTokenRequestAttributeHandler;
import org.springframework.security.web.util.matcher.AndRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;

@Configuration
public class SecurityConfiguration {
    @Bean
    public SecurityFilterChain filterChain(HttpSecurity httpSecurity,
                                                     CookieOAuth2AuthenticationRequestRepository cookieOAuth2AuthenticationRequestRepository,
                                                     CustomOAuth2AuthorizedClientService customOAuth2AuthorizedClientService,
                                                     BackendAuthenticationTokenRepository backendAuthenticationTokenRepository,
                                                     ServerProperties serverProperties) throws Exception {
        String oAuth2SuccessUrl = "http://localhost:" + serverProperties.getPort() + "/identification-reussie";

        return httpSecurity.authorizeHttpRequests(authorizeHttpRequests -> authorizeHttpRequests.anyRequest().permitAll())
                .oauth2Login(oauth2Login -> oauth2Login
                        .authorizationEndpoint(authorizationEndPoint -> authorizationEndPoint.authorizationRequestRepository(cookieOAuth2AuthenticationRequestRepository))
                        .authorizedClientService(customOAuth2AuthorizedClientService)
                        .successHandler(new OAuth2LoginSuccessHandler(oAuth2SuccessUrl, backendAuthenticationTokenRepository)))
                .csrf(csrf -> csrf.requireCsrfProtectionMatcher(createEnableCsrfProtectionRequestMatcher())
                        .csrfTokenRepository(CookieCsrfTokenRepository.withHttpOnlyFalse())
                        .csrfTokenRequestHandler(new CsrfTokenRequestAttributeHandler()))
                .addFilterAfter(new ConsumeCsrfTokenFilter(), CsrfFilter.class)
                .sessionManagement(sessionManagement -> sessionManagement.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
                .build();
    }

    // CSRF protection only applies to requests that carry no X-Requested-With header
    private RequestMatcher createEnableCsrfProtectionRequestMatcher() {
        RequestMatcher noRequestedByHeaderRequestMatcher = request -> request.getHeader("X-Requested-With") == null;

        // Both matchers must match. DEFAULT_CSRF_MATCHER skips GET, HEAD, TRACE and OPTIONS, so a
        // POST without the header is checked, while a POST sending X-Requested-With:
        // XMLHttpRequest, or any GET, is not checked.
        return new AndRequestMatcher(CsrfFilter.DEFAULT_CSRF_MATCHER, noRequestedByHeaderRequestMatcher);
    }
}
