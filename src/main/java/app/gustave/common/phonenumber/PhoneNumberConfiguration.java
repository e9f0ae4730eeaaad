/*
 * Spring configuration that exposes the parser, formatter and registry builder as beans. Spring
 * passes the parser and formatter beans into the builder's factory method, so the builder uses the
 * same instances injected elsewhere.
 */
package app.gustave.common.phonenumber;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PhoneNumberConfiguration {

    @Bean
    public PhoneNumberParser phoneNumberParser() {
        return new PhoneNumberParser();
    }

    @Bean
    public PhoneNumberFormatter phoneNumberFormatter() {
        return new PhoneNumberFormatter();
    }

    @Bean
    public PersonPhoneNumberRegistryBuilder personPhoneNumberRegistryBuilder(
            PhoneNumberParser phoneNumberParser,
            PhoneNumberFormatter phoneNumberFormatter
    ) {
        return new PersonPhoneNumberRegistryBuilder(phoneNumberParser, phoneNumberFormatter);
    }
}
