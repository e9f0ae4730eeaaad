/*
 * Jackson deserializer that reads a date from text through HfsqlDateTimeParser.parseDate. Empty
 * text gives null, and tokens that are not strings are rejected.
 */
package app.gustave.connector.software.common.hfsql.xml.jackson;

import java.time.LocalDate;

import tools.jackson.core.JacksonException;
import tools.jackson.core.JsonParser;
import tools.jackson.core.JsonToken;
import tools.jackson.databind.DeserializationContext;
import tools.jackson.databind.deser.std.StdDeserializer;

public class HfsqlDateDeserializer extends StdDeserializer<LocalDate> {
    public HfsqlDateDeserializer() {
        super(LocalDate.class);
    }

    @Override
    public LocalDate deserialize(JsonParser jsonParser, DeserializationContext context) throws JacksonException {
        if (jsonParser.currentToken() == JsonToken.VALUE_STRING) {
            String text = jsonParser.getString();
            // Text that is present but invalid makes parseDate throw DateTimeParseException. That
            // exception is not a JacksonException, and HfsqlLenientDateDeserializer catches it.
            if (!text.isEmpty()) {
                return HfsqlDateTimeParser.parseDate(text);
            }
            // An empty string stands for no date, so the field ends up null instead of failing.
            return null;
        }
        throw context.wrongTokenException(jsonParser, String.class, JsonToken.VALUE_STRING, "Expected string");
    }
}
