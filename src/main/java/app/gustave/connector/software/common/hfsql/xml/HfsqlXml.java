/*
 * Holds string constants for XML local names; the private constructor prevents any instance.
 */
package app.gustave.connector.software.common.hfsql.xml;

public class HfsqlXml {
    public static final String ROOT_LOCAL_NAME = "HF_DOCUMENT";
    public static final String DATA_LOCAL_NAME = "_SOURCE_Data_1";

    private HfsqlXml() {
    }
}
