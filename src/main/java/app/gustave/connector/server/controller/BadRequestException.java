/*
 * Checked exception that Spring MVC answers with HTTP 400 through its @ResponseStatus annotation.
 */
package app.gustave.connector.server.controller;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
public class BadRequestException extends HttpStatusException {
}
