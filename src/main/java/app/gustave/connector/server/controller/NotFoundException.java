/*
 * Checked exception that Spring MVC answers with HTTP 404 through @ResponseStatus; the second
 * constructor keeps the underlying cause.
 */
package app.gustave.connector.server.controller;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.NOT_FOUND)
public class NotFoundException extends HttpStatusException {
    public NotFoundException() {
    }

    public NotFoundException(Throwable cause) {
        super(cause);
    }
}
