/*
 * Holds the Vega table names the reader works with and one shared extension string; every member
 * is a static constant, and the private constructor stops the class from being instantiated.
 */
package app.gustave.connector.software.vega.xml.reader.model;

import com.google.common.collect.ImmutableSet;

public class VegaDatabaseStructure {

	private VegaDatabaseStructure() {
	}

	public static final String PHYSIOTHERAPISTS_TABLE_NAME = "PS";

	public static final String INSURED_PEOPLE_TABLE_NAME = "ASSURES";

	public static final String PATIENTS_TABLE_NAME = "BENEFIC";

	public static final String TREATMENTS_TABLE_NAME = "ORDO";

	public static final String SESSIONS_TABLE_NAME = "RDV";

	public static final String PATIENT_SESSIONS_TABLE_NAME = "SEANCES";

	public static final String PATIENT_SESSION_MAPPINGS_TABLE_NAME = "SEANCESRDV";

	public static final String INVOICES_TABLE_NAME = "PRESTAT";

	public static final String PAYMENTS_TABLE_NAME = "FSE";

	public static final String SESSION_CATEGORY_TABLE_NAME = "CATEGRDV";

	/**
	 * Gathers all ten table-name constants. Guava's ImmutableSet keeps this insertion order when
	 * iterated and rejects nulls, so a new table constant must also be listed here to appear in
	 * the set.
	 */
	public static final ImmutableSet<String> TABLES_NAMES = ImmutableSet.of(
		PHYSIOTHERAPISTS_TABLE_NAME,
		PATIENTS_TABLE_NAME,
		INSURED_PEOPLE_TABLE_NAME,
		TREATMENTS_TABLE_NAME,
		SESSIONS_TABLE_NAME,
		PATIENT_SESSIONS_TABLE_NAME,
		PATIENT_SESSION_MAPPINGS_TABLE_NAME,
		INVOICES_TABLE_NAME,
		PAYMENTS_TABLE_NAME,
        SESSION_CATEGORY_TABLE_NAME
	);

	public static final String TABLES_EXTENSION = "SSV";

}
