package app.gustave.connector.software.common.patient;

import app.gustave.common.validation.manual.EmailFieldValidator;

import org.springframework.stereotype.Service;

/**
 * Checks the e-mail addresses read from a practice database with the validation library's rule.
 */
@Service
public class EmailAddressValidator {

    /**
     * A single library validator is built with this service and reused for every call.
     */
    private final EmailFieldValidator emailFieldValidator = new EmailFieldValidator();

    /**
     * The whole rule lives in EmailFieldValidator; this method adds no check of its own.
     */
    public boolean isValid(String emailAddress) {
        return emailFieldValidator.isValid(emailAddress);
    }
}
