/*
 * Registers Kinemax as a Spring component implementing Software. It reports a fixed id, a display
 * name and a popularity of 5, and hands out the injected KinemaxOfficeDataSetReader as the reader
 * for this software's office data. The reader is taken by constructor injection and returned
 * unchanged on every call.
 */
package app.gustave.connector.software.kinemax;

import app.gustave.connector.software.Software;
import app.gustave.connector.software.kinemax.synchronization.reader.KinemaxOfficeDataSetReader;
import app.gustave.connector.synchronization.api.OfficeDataSetReader;

import org.springframework.stereotype.Component;

@Component
public class KinemaxSoftware implements Software {

    private static final String KINEMAX = "KINEMAX";

    private final KinemaxOfficeDataSetReader kinemaxOfficeDataSetReader;

    public KinemaxSoftware(KinemaxOfficeDataSetReader kinemaxOfficeDataSetReader) {
        this.kinemaxOfficeDataSetReader = kinemaxOfficeDataSetReader;
    }

    @Override
    public String getId() {
        return KINEMAX;
    }

    @Override
    public String getName() {
        return "Kinemax";
    }

    @Override
    public int getPopularity() {
        return 5;
    }

    @Override
    public OfficeDataSetReader getOfficeDataSetReader() {
        return kinemaxOfficeDataSetReader;
    }

}
