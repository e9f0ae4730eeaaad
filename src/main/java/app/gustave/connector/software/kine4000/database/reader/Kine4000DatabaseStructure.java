/*
 * Holds the HFSQL table names the Kine4000 readers resolve, without their file extension, and
 * splits them into mandatory and optional groups.
 */
package app.gustave.connector.software.kine4000.database.reader;

import com.google.common.collect.ImmutableSet;

/**
 * Tables structure of a Kine4000 HFSQL database.
 */
public class Kine4000DatabaseStructure {

    /**
     * Names are kept in upper case; FileCaseHelper retries them in lower case when the upper-case
     * file is missing.
     */
    public static final String PHYSIOTHERAPISTS_TABLE_NAME = "PRATS";
    public static final String PATIENTS_TABLE_NAME = "PATIENT";
    public static final String TREATMENTS_TABLE_NAME = "OKINE";
    public static final String PATIENT_SESSIONS_TABLE_NAME = "ACTES";
    public static final String PATIENT_SESSION_INVOICES_TABLE_NAME = "ACTEA4";
    public static final String PAYMENTS_TABLE_NAME = "FEUILLE";
    public static final String SCHEDULED_PATIENT_SESSIONS_TABLE_NAME = "RDV";

    /** File extension used by table files. */
    public static final String TABLES_EXTENSION = "FIC";

    /**
     * Every table name except physiotherapists is mandatory; a new table constant belongs in
     * exactly one of these two sets.
     */
    public static final ImmutableSet<String> MANDATORY_TABLES_NAMES = ImmutableSet.of(
            PATIENTS_TABLE_NAME,
            TREATMENTS_TABLE_NAME,
            PATIENT_SESSIONS_TABLE_NAME,
            PATIENT_SESSION_INVOICES_TABLE_NAME,
            PAYMENTS_TABLE_NAME,
            SCHEDULED_PATIENT_SESSIONS_TABLE_NAME
    );
    public static final ImmutableSet<String> OPTIONAL_TABLES_NAMES = ImmutableSet.of(
            PHYSIOTHERAPISTS_TABLE_NAME
    );


    /**
     * Private constructor: the class only carries constants and is never instantiated.
     */
    private Kine4000DatabaseStructure() {
    }

}
