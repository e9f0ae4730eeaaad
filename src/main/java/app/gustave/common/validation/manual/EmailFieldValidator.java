/*
 * Checks a string field against Hibernate Validator's email rule and reports the standard email
 * message under the field's name when the check fails. The rule object is built once, when the
 * class loads, from the @Email annotation on this class, so that annotation's default attributes
 * configure it.
 */
package app.gustave.common.validation.manual;

import app.gustave.common.validation.MessageTemplates;
import app.gustave.common.validation.ValidationHelper;

import jakarta.validation.constraints.Email;

import org.hibernate.validator.internal.constraintvalidators.bv.EmailValidator;

@Email
public class EmailFieldValidator implements FieldValidator<String> {

    @Override
    public void validate(String value, String name, ValidationHelper validationHelper) {
        if (!isValid(value)) {
            validationHelper.addViolation(MessageTemplates.EMAIL, name);
        }
    }

    public boolean isValid(String value) {
        // No ConstraintValidatorContext exists outside a real constraint call, so null is passed
        // in its place.
        return EMAIL_VALIDATOR.isValid(value, null);
    }

    private static final EmailValidator EMAIL_VALIDATOR = buildEmailValidator();

    // Initializes the validator from the @Email annotation on this class
    private static EmailValidator buildEmailValidator() {
        EmailValidator emailValidator = new EmailValidator();
        Email email = EmailFieldValidator.class.getAnnotation(Email.class);
        emailValidator.initialize(email);
        return emailValidator;
    }
}
