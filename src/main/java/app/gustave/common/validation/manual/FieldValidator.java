/*
 * Common contract for field checks: inspect a value and report any violation to the helper under
 * the given name.
 */
package app.gustave.common.validation.manual;

import app.gustave.common.validation.ValidationHelper;

public interface FieldValidator<T> {

    void validate(T value, String name, ValidationHelper validationHelper);
}
