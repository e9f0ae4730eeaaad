/*
 * Jackson deserializer that reads a flag stored as text. An empty string or "0" gives false. Any
 * other string gives true. Tokens that are not strings are rejected.
 */
package app.gustave.connector.software.common.hfsql.xml.jackson;

import tools.jackson.core.JacksonException;
import tools.jackson.core.JsonParser;
import tools.jackson.core.JsonToken;
import tools.jackson.databind.DeserializationContext;
import tools.jackson.databind.deser.std.StdDeserializer;

public class HfsqlBooleanDeserializer extends StdDeserializer<Boolean> {
    protected HfsqlBooleanDeserializer() {
        super(Boolean.class);
    }

    @Override
    public Boolean deserialize(JsonParser jsonParser, DeserializationContext context) throws JacksonException {
        if (jsonParser.currentToken() == JsonToken.VALUE_STRING) {
            String text = jsonParser.getString();
            if (text != null) {
                // Values such as "1", "2" or "abc" all map to true. Only an exact "0" or "" maps
                // to false.
                return !(text.isEmpty() || text.equals("0"));
            }
        }
        // Reached for every token that is not a string, such as a number or an object.
        throw context.wrongTokenException(jsonParser, String.class, JsonToken.VALUE_STRING,
                "Expected integer value");
    }
}
