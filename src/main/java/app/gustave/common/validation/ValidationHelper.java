/*
 * Wraps a ConstraintValidatorContext so manual checks can report several violations, each
 * optionally attached to a property, and records whether any were reported. Create one per
 * validation run, call addViolation as checks fail, then read isValid.
 */
package app.gustave.common.validation;

import jakarta.validation.ConstraintValidatorContext;

public class ValidationHelper {

    private final ConstraintValidatorContext context;
    /**
     * Becomes true on the first violation and is never reset, so isValid stays false for the rest
     * of this helper's life.
     */
    private boolean hasViolations = false;

    public ValidationHelper(ConstraintValidatorContext context) {
        this.context = context;
        // Disable default constraint violation
        context.disableDefaultConstraintViolation();
    }

    public void addViolation(String messageTemplate, String field) {
        context.buildConstraintViolationWithTemplate(messageTemplate)
                .addPropertyNode(field)
                .addConstraintViolation();
        this.hasViolations = true;
    }

    public void addViolation(String messageTemplate) {
        context.buildConstraintViolationWithTemplate(messageTemplate)
                .addConstraintViolation();
        this.hasViolations = true;
    }

    public boolean isValid() {
        return !hasViolations;
    }
}
