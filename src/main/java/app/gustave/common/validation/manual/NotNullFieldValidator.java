/*
 * Reports the not-null message under the field's name when a value of any type is null. Non-null
 * values pass without further checks.
 */
package app.gustave.common.validation.manual;

import app.gustave.common.validation.MessageTemplates;
import app.gustave.common.validation.ValidationHelper;

public class NotNullFieldValidator<T> implements FieldValidator<T> {
    public NotNullFieldValidator() {
    }

    @Override
    public void validate(T value, String name, ValidationHelper validationHelper) {
        if (value == null) {
            validationHelper.addViolation(MessageTemplates.NOT_NULL, name);
        }
    }
}
