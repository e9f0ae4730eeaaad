/*
 * Describes one selectable software: its id, name, popularity and office data set reader.
 */
package app.gustave.connector.software;

import app.gustave.connector.synchronization.api.OfficeDataSetReader;

public interface Software {

    String getId();

    String getName();

    int getPopularity();

    OfficeDataSetReader getOfficeDataSetReader();
}
