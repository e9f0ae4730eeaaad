/*
 * Entry point for running an object validator from inside a constraint validator's isValid. It
 * wraps the supplied context in a fresh ValidationHelper and validates the root object under an
 * empty name, so field paths get no prefix. It returns false if any check reported a violation.
 */
package app.gustave.common.validation.manual;

import app.gustave.common.validation.ValidationHelper;

import jakarta.validation.ConstraintValidatorContext;

public class ManualValidator<T> {
    private final ObjectFieldValidator<T> objectFieldValidator;

    private ManualValidator(ObjectFieldValidator<T> objectFieldValidator) {
        this.objectFieldValidator = objectFieldValidator;
    }

    public boolean isValid(T value, ConstraintValidatorContext constraintValidatorContext) {
        ValidationHelper validationHelper = new ValidationHelper(constraintValidatorContext);
        objectFieldValidator.validate(value, "", validationHelper);
        return validationHelper.isValid();
    }

    public static <T> ManualValidator<T> build(ObjectFieldValidator<T> objectFieldValidator) {
        return new ManualValidator<>(objectFieldValidator);
    }

}
