/*
 * Jackson date deserializer that delegates to HfsqlDateDeserializer but returns null when the date
 * text cannot be parsed. Wrong-token errors are still thrown.
 */
package app.gustave.connector.software.common.hfsql.xml.jackson;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

import tools.jackson.core.JacksonException;
import tools.jackson.core.JsonParser;
import tools.jackson.databind.DeserializationContext;
import tools.jackson.databind.deser.std.StdDeserializer;

public class HfsqlLenientDateDeserializer extends StdDeserializer<LocalDate> {
    private final HfsqlDateDeserializer hfsqlDateDeserializer;

    public HfsqlLenientDateDeserializer() {
        super(LocalDate.class);
        this.hfsqlDateDeserializer = new HfsqlDateDeserializer();
    }

    @Override
    public LocalDate deserialize(JsonParser jsonParser, DeserializationContext context) throws JacksonException {
        // A new HfsqlDateDeserializer is built once per instance and reused for every call.
        try {
            return hfsqlDateDeserializer.deserialize(jsonParser, context);
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
