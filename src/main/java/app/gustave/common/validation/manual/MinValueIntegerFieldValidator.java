/*
 * Reports the standard minimum message when an Integer is below the configured bound. The bound is
 * inclusive: with minValue 1, a value of 1 passes and 0 fails.
 */
package app.gustave.common.validation.manual;

import app.gustave.common.validation.MessageTemplates;
import app.gustave.common.validation.ValidationHelper;

public class MinValueIntegerFieldValidator implements FieldValidator<Integer> {
    private final int minValue;

    public MinValueIntegerFieldValidator(int minValue) {
        this.minValue = minValue;
    }

    @Override
    public void validate(Integer value, String name, ValidationHelper validationHelper) {
        if (value < minValue) {
            validationHelper.addViolation(MessageTemplates.MIN, name);
        }
    }
}
