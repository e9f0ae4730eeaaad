/*
 * Turns the text of a conversion log into a result. The result is a success when the log contains
 * the fixed success phrase. Otherwise it is an error that carries the tool's message.
 */
package app.gustave.connector.software.common.hfsql.xml.converter.table;

import org.springframework.stereotype.Service;

@Service
class HfsqlTableToXmlConversionOutputMatcher {
    /**
     * The check is an exact substring match, so the case and accents must be the same as in the
     * tool's output.
     */
    private static final String EXPECTED_SUCCESS_OUTPUT = "Info : fichier XML crée avec succès";

    HfsqlTableXmlConversionResult matchOutput(String output) {
        if (isSuccess(output)) {
            return HfsqlTableXmlConversionResult.success();
        }

        return HfsqlTableXmlConversionResult.error(readErrorMessage(output));
    }

    private boolean isSuccess(String output) {
        return output.contains(EXPECTED_SUCCESS_OUTPUT);
    }

    private String readErrorMessage(String output) {
        return computeErrorMessage(output).replace("\r\n", "\n");
    }

    private String computeErrorMessage(String output) {
        // Only the text between the first and the second "ERREUR : " marker is kept. For "A ERREUR
        // : x\r\ny ERREUR : z" the message is "x\r\ny", trimmed, and then turned into "x\ny". With
        // no marker, the whole log becomes the message.
        String[] splitOutput = output.split("ERREUR : ");
        if (splitOutput.length > 1) {
            return splitOutput[1].trim();
        }
        return output;
    }
}
