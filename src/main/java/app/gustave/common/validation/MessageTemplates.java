/*
 * Message templates that this package's validators pass to ValidationHelper when reporting a
 * violation. Each value is a brace-wrapped key that the validation provider resolves during
 * message interpolation.
 */
package app.gustave.common.validation;

public class MessageTemplates {

    /**
     * Each constant is a standard message key, so a manual check reports the same text as the
     * matching annotation would.
     */
    public static final String NOT_BLANK = "{jakarta.validation.constraints.NotBlank.message}";
    public static final String NOT_EMPTY = "{jakarta.validation.constraints.NotEmpty.message}";
    public static final String NOT_NULL = "{jakarta.validation.constraints.NotNull.message}";

    public static final String EMAIL = "{jakarta.validation.constraints.Email.message}";

    public static final String MIN = "{jakarta.validation.constraints.Min.message}";
    public static final String MAX = "{jakarta.validation.constraints.Max.message}";

    public static final String PATTERN = "{jakarta.validation.constraints.Pattern.message}";
    /**
     * This key comes from Hibernate Validator's own constraint set, not the jakarta.validation
     * one.
     */
    public static final String URL = "{org.hibernate.validator.constraints.URL.message}";

    public static final String PAST = "{jakarta.validation.constraints.Past.message}";
    public static final String PAST_OR_PRESENT = "{jakarta.validation.constraints.PastOrPresent.message}";

    public static final String FUTURE_OR_PRESENT = "{jakarta.validation.constraints.FutureOrPresent.message}";
    public static final String FUTURE = "{jakarta.validation.constraints.Future.message}";

    public static final String SIZE = "{jakarta.validation.constraints.Size.message}";
}
