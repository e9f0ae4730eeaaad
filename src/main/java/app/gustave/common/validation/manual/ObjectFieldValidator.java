/*
 * Validates an object by extracting each registered field with its function and passing the field
 * value to that field's validator under a path name. Instances are built only through
 * buildRequiredObjectValidator, whose configurer adds name, extractor and validator triples to a
 * builder. Because this class is itself a FieldValidator, a nested object can be registered as a
 * field, which gives paths such as address.city. A null object reports a not-null violation, and
 * its fields are skipped.
 */
package app.gustave.common.validation.manual;

import app.gustave.common.validation.MessageTemplates;
import app.gustave.common.validation.ValidationHelper;

import com.google.common.collect.ImmutableSet;

import java.util.function.Function;

import lombok.Data;

public class ObjectFieldValidator<T> implements FieldValidator<T> {

    private final ImmutableSet<FieldConstraint<T, ?>> fieldConstraints;

    private ObjectFieldValidator(ImmutableSet<FieldConstraint<T, ?>> fieldConstraints) {
        this.fieldConstraints = fieldConstraints;
    }

    @Override
    public void validate(T value, String name, ValidationHelper validationHelper) {
        if (value == null) {
            validationHelper.addViolation(MessageTemplates.NOT_NULL, name);
        } else {
            // The root call passes an empty name, so field names stay bare. A nested call named
            // address gives the prefix "address.", so its city field is reported as address.city.
            String namePrefix = name.isEmpty() ? "" : name + ".";
            for(FieldConstraint<T, ?> fieldConstraint : this.fieldConstraints) {
                validateField(fieldConstraint, namePrefix, value, validationHelper);
            }
        }
    }

    /**
     * Generic in F so that the extractor's result type and the validator's parameter type are tied
     * together, which the wildcard in the set cannot express by itself.
     */
    private  <F> void validateField(FieldConstraint<T, F> fieldConstraint,
                                    String namePrefix,
                                    T value,
                                    ValidationHelper validationHelper) {
        F field = fieldConstraint.getFieldExtractor().apply(value);
        FieldValidator<F> fieldValidator = fieldConstraint.getFieldValidator();

        String fieldName = namePrefix + fieldConstraint.getName();
        fieldValidator.validate(field, fieldName, validationHelper);
    }

    @Data
    private static class FieldConstraint<T, F> {
        private final String name;
        private final Function<T, F> fieldExtractor;
        private final FieldValidator<F> fieldValidator;
    }

    /**
     * Only the builder the configurer returns is built, so a configurer must return the builder it
     * was given or one it chained from it.
     */
    public static <T> ObjectFieldValidator<T> buildRequiredObjectValidator(Function<ObjectFieldValidationBuilder<T>, ObjectFieldValidationBuilder<T>> configurer) {
        ObjectFieldValidationBuilder<T> objectFieldValidationBuilder = new ObjectFieldValidationBuilder<>();
        objectFieldValidationBuilder = configurer.apply(objectFieldValidationBuilder);
        return objectFieldValidationBuilder.build();
    }

    public static class ObjectFieldValidationBuilder<T> {

        private ImmutableSet.Builder<FieldConstraint<T, ?>> fieldValidatorsBuilder = ImmutableSet.builder();

        public <F> ObjectFieldValidationBuilder<T> addFieldConstraint(String name,
                                                                      Function<T, F> fieldExtractor,
                                                                      FieldValidator<F> fieldValidator) {
            fieldValidatorsBuilder.add(new FieldConstraint<>(name, fieldExtractor, fieldValidator));
            return this;
        }

        private ObjectFieldValidator<T> build() {
            return new ObjectFieldValidator<T>(fieldValidatorsBuilder.build());
        }
    }
}
