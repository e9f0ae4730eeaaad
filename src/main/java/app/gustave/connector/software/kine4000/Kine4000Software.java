/*
 * Registers a Spring component describing one Software entry with a fixed id, display name and
 * popularity of 10, and exposes the injected Kine4000OfficeDataSetReader as its office data
 * reader.
 */
package app.gustave.connector.software.kine4000;

import app.gustave.connector.software.Software;
import app.gustave.connector.software.kine4000.synchronization.reader.Kine4000OfficeDataSetReader;
import app.gustave.connector.synchronization.api.OfficeDataSetReader;

import org.springframework.stereotype.Component;

@Component
public class Kine4000Software implements Software {

    private static final String KINE_4000 = "KINE4000";

    private final Kine4000OfficeDataSetReader kine4000OfficeDataSetReader;

    /**
     * Spring supplies the reader here, and every getOfficeDataSetReader call returns this same
     * final instance.
     */
    public Kine4000Software(Kine4000OfficeDataSetReader kine4000OfficeDataSetReader) {
        this.kine4000OfficeDataSetReader = kine4000OfficeDataSetReader;
    }

    @Override
    public String getId() {
        return KINE_4000;
    }

    @Override
    public String getName() {
        return "Kiné +4000";
    }

    @Override
    public int getPopularity() {
        return 10;
    }

    @Override
    public OfficeDataSetReader getOfficeDataSetReader() {
        return kine4000OfficeDataSetReader;
    }

}
