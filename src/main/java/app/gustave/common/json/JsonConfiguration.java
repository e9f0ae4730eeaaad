/*
 * Defines the application's Spring JSON mappers. Two Jackson 3 JsonMapper beans come from one
 * shared builder and differ only in whether unknown properties fail deserialization. The primary
 * mapper reuses the strict one, and a separate Jackson 2 ObjectMapper repeats the lenient
 * settings.
 */
package app.gustave.common.json;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_ABSENT;
import static com.fasterxml.jackson.annotation.JsonInclude.Include.USE_DEFAULTS;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

import tools.jackson.databind.DeserializationFeature;
import tools.jackson.databind.cfg.DateTimeFeature;
import tools.jackson.databind.json.JsonMapper;

@Configuration
public class JsonConfiguration {

    @Bean
    @RejectUnknownFields
    public JsonMapper rejectUnknownFieldsObjectMapper() {
        return buildCommonObjectMapper(false);
    }

    @Bean
    @Primary
    public JsonMapper objectMapper(@RejectUnknownFields JsonMapper jsonMapper) {
        return jsonMapper;
    }

    @Bean
    @AcceptUnknownFields
    public JsonMapper acceptUnknownFieldsObjectMapper() {
        return buildCommonObjectMapper(true);
    }

    /**
     * The flag is inverted into FAIL_ON_UNKNOWN_PROPERTIES: true ignores unknown fields, false
     * makes them fail. NON_ABSENT leaves out nulls and empty Optionals when writing, and dates and
     * durations are written as text rather than numbers.
     */
    private JsonMapper buildCommonObjectMapper(final boolean acceptUnknownFields) {
        return JsonMapper.builder()
                .findAndAddModules()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, !acceptUnknownFields)
                .changeDefaultPropertyInclusion(current -> current.withValueInclusion(NON_ABSENT))
                .configure(DateTimeFeature.WRITE_DATES_AS_TIMESTAMPS, false)
                .configure(DateTimeFeature.WRITE_DURATIONS_AS_TIMESTAMPS, false)
                .build();
    }

    @Bean
    @AcceptUnknownFieldsJackson2
    public ObjectMapper acceptUnknownFieldsJackson2ObjectMapper() {
        return new ObjectMapper()
                .findAndRegisterModules()
                .configure(com.fasterxml.jackson.databind.DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .setDefaultPropertyInclusion(JsonInclude.Value.construct(NON_ABSENT, USE_DEFAULTS))
                .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false)
                .configure(SerializationFeature.WRITE_DURATIONS_AS_TIMESTAMPS, false);
    }

}
