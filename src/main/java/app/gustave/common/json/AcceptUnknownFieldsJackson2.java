/*
 * Runtime Spring qualifier, usable on methods, parameters, fields and types, that pairs a bean
 * with the injection points carrying the same annotation.
 */
package app.gustave.common.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.beans.factory.annotation.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.TYPE})
public @interface AcceptUnknownFieldsJackson2 {
}
