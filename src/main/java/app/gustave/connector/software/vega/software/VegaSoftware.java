/*
 * Describes the Vega software to the connector through the Software contract: a fixed id, display
 * name and popularity, plus the Vega reader used to read office data sets.
 */
package app.gustave.connector.software.vega.software;

import app.gustave.connector.software.Software;
import app.gustave.connector.software.vega.synchronization.reader.VegaOfficeDataSetReader;
import app.gustave.connector.synchronization.api.OfficeDataSetReader;

import org.springframework.stereotype.Component;

@Component
public class VegaSoftware implements Software {

    private static final String VEGA = "VEGA";

    private final VegaOfficeDataSetReader vegaOfficeDataSetReader;

    /**
     * Spring supplies the reader through this constructor, because the class is a component.
     */
    public VegaSoftware(final VegaOfficeDataSetReader vegaOfficeDataSetReader) {
        this.vegaOfficeDataSetReader = vegaOfficeDataSetReader;
    }

    @Override
    public String getId() {
        return VEGA;
    }

    @Override
    public String getName() {
        return "Vega";
    }

    @Override
    public int getPopularity() {
        return 5;
    }

    @Override
    public OfficeDataSetReader getOfficeDataSetReader() {
        // Returns the same injected reader on every call.
        return vegaOfficeDataSetReader;
    }
}
