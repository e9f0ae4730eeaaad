/*
 * Jackson deserializer for "O"/"N" flags: "O" gives true, and "N" or an empty string gives false.
 * Any other text, or a token that is not a string, raises a wrong-token error.
 */
package app.gustave.connector.software.common.hfsql.xml.jackson;

import tools.jackson.core.JacksonException;
import tools.jackson.core.JsonParser;
import tools.jackson.core.JsonToken;
import tools.jackson.databind.DeserializationContext;
import tools.jackson.databind.deser.std.StdDeserializer;

public class HfsqlYesNoBooleanDeserializer extends StdDeserializer<Boolean> {
    public HfsqlYesNoBooleanDeserializer() {
        super(Boolean.class);
    }

    @Override
    public Boolean deserialize(JsonParser jsonParser, DeserializationContext context) throws JacksonException {
        if (jsonParser.currentToken() == JsonToken.VALUE_STRING) {
            String text = jsonParser.getString();
            // Matching is exact and case-sensitive, so "o" and "n" fall through to the default
            // branch and are rejected.
            switch (text) {
                case "O" -> {
                    return true;
                }
                case "N", "" -> {
                    return false;
                }
                default -> {
                    // Do nothing
                }
            }
        }
        // Reached both for unknown strings, after the default branch, and for tokens that are not
        // strings.
        throw context.wrongTokenException(jsonParser, String.class, JsonToken.VALUE_STRING,
                "Expected O/N value");
    }
}
