/*
 * Spring service that reads, writes and removes cookies on servlet requests and responses. Whether
 * a written cookie is Secure comes from UrlHelper's view of the request.
 */
package app.gustave.connector.server.helper;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Arrays;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class CookieHelper {

    private final UrlHelper urlHelper;

    public CookieHelper(UrlHelper urlHelper) {
        this.urlHelper = urlHelper;
    }

    /**
     * getCookies returns null when the request has no cookies, hence the Optional; when several
     * cookies share the name, the first one wins.
     */
    public Optional<String> readCookie(HttpServletRequest request, String name) {
        return Optional.ofNullable(request.getCookies()).stream()
                .flatMap(Arrays::stream)
                .filter(cookie -> cookie.getName().equals(name))
                .map(Cookie::getValue)
                .findFirst();
    }

    /**
     * The cookie is HTTP only, valid for the whole site, and secure when the request came over
     * HTTPS.
     */
    public void addCookie(HttpServletRequest request, HttpServletResponse response, String name, String value, int maxAgeSeconds) {
        Cookie cookie = new Cookie(name, value);
        cookie.setPath("/");
        cookie.setHttpOnly(true);
        cookie.setSecure(urlHelper.isSecure(request));
        cookie.setMaxAge(maxAgeSeconds);
        response.addCookie(cookie);
    }

    /**
     * Removal sends an empty cookie on the same path with max age 0, which browsers treat as
     * deletion.
     */
    public void deleteCookie(HttpServletRequest request, HttpServletResponse response, String name) {
        addCookie(request, response, name, "", 0);
    }
}
