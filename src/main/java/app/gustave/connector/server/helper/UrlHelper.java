/*
 * Derives URL facts from the incoming request's context path: the base URL as a string, and
 * whether its scheme is HTTPS.
 */
package app.gustave.connector.server.helper;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Service;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;
import org.springframework.web.util.UriComponents;

@Service
public class UrlHelper {

    public String computeBaseUrl(HttpServletRequest request) {
        return ServletUriComponentsBuilder
                .fromContextPath(request)
                .build()
                .toUriString();
    }

    public boolean isSecure(HttpServletRequest request) {
        UriComponents uriComponents
                = ServletUriComponentsBuilder.fromContextPath(request).build();
        return "https".equals(uriComponents.getScheme());
    }
}
