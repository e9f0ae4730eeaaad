/*
 * Checked exception that Spring MVC answers with HTTP 401 through @ResponseStatus; the second
 * constructor wraps the underlying cause.
 */
package app.gustave.connector.server.controller;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.UNAUTHORIZED)
public class UnauthorizedException extends HttpStatusException {
    public UnauthorizedException() {
    }

    public UnauthorizedException(Throwable cause) {
        super(cause);
    }
}
