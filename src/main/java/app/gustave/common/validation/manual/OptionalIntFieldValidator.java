/*
 * Adapts an Integer validator to an OptionalInt field. An empty value is skipped, and a present
 * one is boxed to Integer and checked by the wrapped validator under the same name, for example a
 * MinValueIntegerFieldValidator.
 */
package app.gustave.common.validation.manual;

import app.gustave.common.validation.ValidationHelper;

import java.util.OptionalInt;

public class OptionalIntFieldValidator implements FieldValidator<OptionalInt> {
    private final FieldValidator<Integer> fieldValidator;

    public OptionalIntFieldValidator(FieldValidator<Integer> fieldValidator) {
        this.fieldValidator = fieldValidator;
    }

    @Override
    public void validate(OptionalInt value, String name, ValidationHelper validationHelper) {
        if (value.isPresent()) {
            fieldValidator.validate(value.getAsInt(), name, validationHelper);
        }
    }
}
