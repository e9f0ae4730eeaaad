/*
 * Answers a few client-side routes of the web app by forwarding them inside the server to
 * /index.html. Every other request passes down the filter chain unchanged.
 */
package app.gustave.connector.server.webapp;

import com.google.common.collect.ImmutableSet;

import jakarta.servlet.FilterChain;
import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.jspecify.annotations.NonNull;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Redirection des chemins de la Web App côté client vers sa page racine, en tant que ressource statique,
 * pour éviter une erreur 404 si c'est l'URL directe saisie par l'utilisateur.
 */
@Component
public class WebAppRoutesFilter extends OncePerRequestFilter {

    /**
     * Matching is exact against the request URI, which includes any context path and excludes the
     * query string. For example, "/logiciel?x=1" matches, but "/logiciel/" does not.
     */
    private static final ImmutableSet<String> WEBAPP_ROUTES = ImmutableSet.of(
            "/identification", "/identification-reussie", "/logiciel"
    );

    private static final String WEBAPP_ROOT_PATH = "/index.html";

    @Override
    protected void doFilterInternal(
            @NonNull HttpServletRequest request,
            @NonNull HttpServletResponse response,
            @NonNull FilterChain filterChain
    ) throws ServletException, IOException {
        if (isWebApplicationRoute(request.getRequestURI())) {
            RequestDispatcher requestDispatcher = request.getRequestDispatcher(WEBAPP_ROOT_PATH);
            // A server-side forward keeps the address the browser requested, so the client app can
            // read its route from it.
            requestDispatcher.forward(request, response);
        } else {
            // All other paths, including /index.html itself, continue to the rest of the chain.
            filterChain.doFilter(request, response);
        }
    }

    private boolean isWebApplicationRoute(String path) {
        return WEBAPP_ROUTES.contains(path);
    }
}
