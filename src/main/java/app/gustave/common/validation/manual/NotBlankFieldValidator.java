/*
 * Reports the not-blank message when a string is null or holds only characters that trim removes,
 * so " " fails and " a " passes.
 */
package app.gustave.common.validation.manual;

import app.gustave.common.validation.MessageTemplates;
import app.gustave.common.validation.ValidationHelper;

public class NotBlankFieldValidator implements FieldValidator<String> {
    @Override
    public void validate(String value, String name, ValidationHelper validationHelper) {
        if (value == null || value.trim().isEmpty()) {
            validationHelper.addViolation(MessageTemplates.NOT_BLANK, name);
        }
    }
}
