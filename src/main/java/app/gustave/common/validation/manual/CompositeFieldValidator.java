/*
 * Runs every validator in a fixed set against the same value under the same name. Each failing
 * member adds its own violation, and no member's result stops the others from running.
 */
package app.gustave.common.validation.manual;

import app.gustave.common.validation.ValidationHelper;

import com.google.common.collect.ImmutableSet;

public class CompositeFieldValidator<T> implements FieldValidator<T> {

    private final ImmutableSet<FieldValidator<T>> fieldValidators;

    public CompositeFieldValidator(ImmutableSet<FieldValidator<T>> fieldValidators) {
        this.fieldValidators = fieldValidators;
    }

    @Override
    public void validate(T value, String name, ValidationHelper validationHelper) {
        for (FieldValidator<T> fieldValidator : fieldValidators) {
            fieldValidator.validate(value, name, validationHelper);
        }
    }
}
