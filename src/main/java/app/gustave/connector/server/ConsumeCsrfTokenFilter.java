package app.gustave.connector.server;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.jspecify.annotations.NonNull;
import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * The CSRF token is deferred: reading it here makes the repository write the XSRF-TOKEN cookie on
 * every response, so the web app always has one to send back.
 */
public class ConsumeCsrfTokenFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(
            @NonNull HttpServletRequest request,
            @NonNull HttpServletResponse response,
            @NonNull FilterChain filterChain
    ) throws ServletException, IOException {
        // CsrfFilter stores the token under the CsrfToken class name; the attribute is null when
        // that filter did not handle this request, and then nothing is loaded.
        CsrfToken csrfToken = (CsrfToken) request.getAttribute(CsrfToken.class.getName());
        if (csrfToken != null) {
            // The return value is not needed; the call itself triggers the deferred load.
            csrfToken.getToken();
        }
        filterChain.doFilter(request, response);
    }
}
