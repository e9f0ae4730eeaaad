/*
 * Adapts a validator for T to an Optional<T> field. An empty Optional passes with no check, and a
 * present value is checked by the wrapped validator under the same name.
 */
package app.gustave.common.validation.manual;

import app.gustave.common.validation.ValidationHelper;

import java.util.Optional;

public class OptionalFieldValidator<T> implements FieldValidator<Optional<T>> {
    private final FieldValidator<T> fieldValidator;

    public OptionalFieldValidator(FieldValidator<T> fieldValidator) {
        this.fieldValidator = fieldValidator;
    }

    @Override
    public void validate(Optional<T> optionalValue, String name, ValidationHelper validationHelper) {
        optionalValue.ifPresent(value ->
            fieldValidator.validate(value, name, validationHelper));
    }
}
