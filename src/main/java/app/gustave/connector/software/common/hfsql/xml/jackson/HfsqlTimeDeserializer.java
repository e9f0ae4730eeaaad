/*
 * Jackson deserializer that reads a time from text through HfsqlDateTimeParser.parseTime. Empty
 * text gives null, and tokens that are not strings are rejected.
 */
package app.gustave.connector.software.common.hfsql.xml.jackson;

import java.time.LocalTime;

import tools.jackson.core.JacksonException;
import tools.jackson.core.JsonParser;
import tools.jackson.core.JsonToken;
import tools.jackson.databind.DeserializationContext;
import tools.jackson.databind.deser.std.StdDeserializer;

public class HfsqlTimeDeserializer extends StdDeserializer<LocalTime> {
    public HfsqlTimeDeserializer() {
        super(LocalTime.class);
    }

    @Override
    public LocalTime deserialize(JsonParser jsonParser, DeserializationContext context) throws JacksonException {
        if (jsonParser.currentToken() == JsonToken.VALUE_STRING) {
            String text = jsonParser.getString();
            if (!text.isEmpty()) {
                // Short values are padded with trailing zeros, so "8" would become "8000". Invalid
                // text throws DateTimeParseException, which no lenient wrapper in this package
                // catches for times.
                return HfsqlDateTimeParser.parseTime(text);
            }
            // An empty string means no time and leaves the field null.
            return null;
        }
        throw context.wrongTokenException(jsonParser, String.class, JsonToken.VALUE_STRING, "Expected string");
    }
}
