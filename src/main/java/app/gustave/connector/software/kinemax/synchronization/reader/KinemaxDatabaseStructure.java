/*
 * Holds the table names, column names and typed jOOQ fields that the readers in this package use
 * to query the Kinemax database. Each column has two constants: a String name and a Field built
 * from that name with a SQL data type. The String form is a compile-time constant, so it can be
 * used in @Column annotations on the row classes that fetched records are mapped into. The Field
 * form is used in select, join and where clauses. A few integer constants give the values of the
 * session state column.
 */
package app.gustave.connector.software.kinemax.synchronization.reader;

import static org.jooq.impl.DSL.field;
import static org.jooq.impl.SQLDataType.BIGINT;
import static org.jooq.impl.SQLDataType.CLOB;
import static org.jooq.impl.SQLDataType.DATE;
import static org.jooq.impl.SQLDataType.DOUBLE;
import static org.jooq.impl.SQLDataType.INTEGER;
import static org.jooq.impl.SQLDataType.LOCALDATE;
import static org.jooq.impl.SQLDataType.TIME;
import static org.jooq.impl.SQLDataType.TIMESTAMP;
import static org.jooq.impl.SQLDataType.VARCHAR;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;

import org.jooq.Field;

/**
 * Holds only static constants; the private constructor stops anyone from creating an instance.
 */
class KinemaxDatabaseStructure {

    private KinemaxDatabaseStructure() {
    }


    /**
     * Physiotherapist rows. The note-session query joins on the id and filters on the licence
     * number.
     */
    static final String PHYSIOTHERAPIST_TABLE = "itv_infos_ps";
    static final String PHYSIOTHERAPIST_ID = "ips_id";
    /**
     * Each field is made from its bare column name with no table qualifier. The distinct per-table
     * prefixes (ips_, pli_, fa_, trt_, sea_, fse_) keep the names from clashing when tables are
     * joined.
     */
    static final Field<Long> PHYSIOTHERAPIST_ID_FIELD = field(PHYSIOTHERAPIST_ID, BIGINT);
    static final String PHYSIOTHERAPIST_LICENCE_NUMBER = "ips_num_id_nat";
    static final Field<String> PHYSIOTHERAPIST_LICENCE_NUMBER_FIELD = field(PHYSIOTHERAPIST_LICENCE_NUMBER, VARCHAR);


    /**
     * Note-session rows. Each row belongs to a physiotherapist through pli_ress_id and covers a
     * start-to-end time span.
     */
    static final String NOTE_SESSIONS_TABLE = "pla_plage_indispo";
    static final String NOTE_SESSION_ID = "pli_id";
    static final Field<Long> NOTE_SESSION_ID_FIELD = field(NOTE_SESSION_ID, BIGINT);
    static final String NOTE_SESSION_PHYSIOTHERAPIST_ID = "pli_ress_id";
    static final Field<Long> NOTE_SESSION_PHYSIOTHERAPIST_ID_FIELD = field(NOTE_SESSION_PHYSIOTHERAPIST_ID, BIGINT);
    static final String NOTE_SESSION_START_DATE_TIME = "pli_date_heure_deb";
    /**
     * Read as a TIMESTAMP here, but the row class maps it into LocalDateTime, so the time has no
     * zone until a ZoneId is applied.
     */
    static final Field<Timestamp> NOTE_SESSION_START_DATE_TIME_FIELD = field(NOTE_SESSION_START_DATE_TIME,
            TIMESTAMP);
    static final String NOTE_SESSION_END_DATE_TIME = "pli_date_heure_fin";
    static final Field<Timestamp> NOTE_SESSION_END_DATE_TIME_FIELD = field(NOTE_SESSION_END_DATE_TIME, TIMESTAMP);
    static final String NOTE_SESSION_LABEL = "pli_libelle";
    static final Field<String> NOTE_SESSION_LABEL_FIELD = field(NOTE_SESSION_LABEL, VARCHAR);


    /**
     * Patient rows. The physiotherapist link is fa_id_ps_attitre, which refers to
     * PHYSIOTHERAPIST_ID.
     */
    static final String PATIENTS_TABLE = "itv_fiche_admin";
    static final String PATIENT_ID = "fa_id";
    static final Field<Long> PATIENT_ID_FIELD = field(PATIENT_ID, BIGINT);
    static final String PATIENT_LAST_NAME = "fa_ben_nom_usuel";
    static final Field<String> PATIENT_LAST_NAME_FIELD = field(PATIENT_LAST_NAME, VARCHAR);
    static final String PATIENT_FIRST_NAME = "fa_ben_prenom";
    static final Field<String> PATIENT_FIRST_NAME_FIELD = field(PATIENT_FIRST_NAME, VARCHAR);
    static final String PATIENT_BIRTH_DATE = "fa_ben_date_naissance";
    /**
     * Declared as VARCHAR rather than a date type; the text is parsed by KinemaxBirthDateReader.
     */
    static final Field<String> PATIENT_BIRTH_DATE_FIELD = field(PATIENT_BIRTH_DATE, VARCHAR);
    static final String PATIENT_GENDER = "fa_ben_sexe";
    /**
     * Fetched as an INTEGER code rather than as text.
     */
    static final Field<Integer> PATIENT_GENDER_FIELD = field(PATIENT_GENDER, INTEGER);
    static final String PATIENT_ADDRESS = "fa_adresse";
    static final Field<String> PATIENT_ADDRESS_FIELD = field(PATIENT_ADDRESS, VARCHAR);
    static final String PATIENT_ZIP_CODE = "fa_cp";
    static final Field<String> PATIENT_ZIP_CODE_FIELD = field(PATIENT_ZIP_CODE, VARCHAR);
    static final String PATIENT_CITY = "fa_ville";
    static final Field<String> PATIENT_CITY_FIELD = field(PATIENT_CITY, VARCHAR);
    static final String PATIENT_PHONE_NUMBER_1 = "fa_ben_tel1";
    static final Field<String> PATIENT_PHONE_NUMBER_1_FIELD = field(PATIENT_PHONE_NUMBER_1, VARCHAR);
    static final String PATIENT_PHONE_NUMBER_2 = "fa_ben_tel2";
    static final Field<String> PATIENT_PHONE_NUMBER_2_FIELD = field(PATIENT_PHONE_NUMBER_2, VARCHAR);
    static final String PATIENT_EMAIL = "fa_ben_mail";
    /**
     * The smart card read date is declared between the email column name and its field; the order
     * does not matter because each constant is independent.
     */
    static final String SMART_CARD_READ_DATE = "fa_date_lecture_carte";
    static final Field<LocalDate> SMART_CARD_READ_DATE_FIELD = field(SMART_CARD_READ_DATE, LOCALDATE);
    static final Field<String> PATIENT_EMAIL_FIELD = field(PATIENT_EMAIL, VARCHAR);
    static final String PATIENT_PHYSIOTHERAPIST_ID = "fa_id_ps_attitre";
    static final Field<Long> PATIENT_PHYSIOTHERAPIST_ID_FIELD = field(PATIENT_PHYSIOTHERAPIST_ID, BIGINT);


    /**
     * Treatment rows, linked to both a physiotherapist (trt_ps_id) and a patient (trt_dp_id).
     */
    static final String TREATMENTS_TABLE = "itv_traitement";
    static final String TREATMENT_ID = "trt_id";
    static final Field<Long> TREATMENT_ID_FIELD = field(TREATMENT_ID, BIGINT);
    static final String TREATMENT_PHYSIOTHERAPIST_ID = "trt_ps_id";
    static final Field<Long> TREATMENT_PHYSIOTHERAPIST_ID_FIELD = field(TREATMENT_PHYSIOTHERAPIST_ID, BIGINT);
    static final String TREATMENT_PATIENT_ID = "trt_dp_id";
    static final Field<Long> TREATMENT_PATIENT_ID_FIELD = field(TREATMENT_PATIENT_ID, BIGINT);
    static final String TREATMENT_PRESCRIPTION_DATE = "trt_date_presc";
    static final Field<LocalDate> TREATMENT_PRESCRIPTION_DATE_FIELD = field(TREATMENT_PRESCRIPTION_DATE, LOCALDATE);
    static final String TREATMENT_CODE = "trt_cotation";
    /**
     * The treatment code is typed CLOB while the session code is VARCHAR, so the two are fetched
     * with different SQL types.
     */
    static final Field<String> TREATMENT_CODE_FIELD = field(TREATMENT_CODE, CLOB);


    /**
     * Patient-session rows. Each one points to its treatment through sea_trt_id and to its payment
     * through sea_fse_id.
     */
    static final String PATIENT_SESSIONS_TABLE = "itv_seance";
    static final String PATIENT_SESSION_ID = "sea_id";
    static final Field<Long> PATIENT_SESSION_ID_FIELD = field(PATIENT_SESSION_ID, BIGINT);
    static final String PATIENT_SESSION_PHYSIOTHERAPIST_ID = "sea_ps_exec_id";
    static final Field<Long> PATIENT_SESSION_PHYSIOTHERAPIST_ID_FIELD = field(PATIENT_SESSION_PHYSIOTHERAPIST_ID,
            BIGINT);
    static final String PATIENT_SESSION_STATE = "sea_etat";
    static final Field<Integer> PATIENT_SESSION_STATE_FIELD = field(PATIENT_SESSION_STATE, INTEGER);
    static final String PATIENT_SESSION_DATE = "sea_date";
    /**
     * Date and time are stored in separate DATE and TIME columns and must be combined to get a
     * point in time.
     */
    static final Field<Date> PATIENT_SESSION_DATE_FIELD = field(PATIENT_SESSION_DATE, DATE);
    static final String PATIENT_SESSION_TIME = "sea_heure";
    static final Field<Time> PATIENT_SESSION_TIME_FIELD = field(PATIENT_SESSION_TIME, TIME);
    static final String PATIENT_SESSION_DURATION = "sea_duree";
    /**
     * Fetched as an INTEGER; no unit is stated in this class.
     */
    static final Field<Integer> PATIENT_SESSION_DURATION_FIELD = field(PATIENT_SESSION_DURATION, INTEGER);
    static final String PATIENT_SESSION_AT_HOME = "sea_a_domicile";
    /**
     * An INTEGER column rather than a boolean, so callers have to compare its value themselves.
     */
    static final Field<Integer> PATIENT_SESSION_AT_HOME_FIELD = field(PATIENT_SESSION_AT_HOME, INTEGER);
    static final String PATIENT_SESSION_NUMBER = "sea_ordre_seance";
    /**
     * The session order is typed VARCHAR, not a number.
     */
    static final Field<String> PATIENT_SESSION_NUMBER_FIELD = field(PATIENT_SESSION_NUMBER, VARCHAR);
    static final String PATIENT_SESSION_TREATMENT_ID = "sea_trt_id";
    static final Field<Long> PATIENT_SESSION_TREATMENT_ID_FIELD = field(PATIENT_SESSION_TREATMENT_ID, BIGINT);
    static final String PATIENT_SESSION_STANDARD_PRICE = "sea_montant_hono";
    /**
     * The three amount columns are read as DOUBLE.
     */
    static final Field<Double> PATIENT_SESSION_STANDARD_PRICE_FIELD = field(PATIENT_SESSION_STANDARD_PRICE, DOUBLE);
    static final String PATIENT_SESSION_TOTAL_PRICE = "sea_montant_facture";
    static final Field<Double> PATIENT_SESSION_TOTAL_PRICE_FIELD = field(PATIENT_SESSION_TOTAL_PRICE, DOUBLE);
    static final String PATIENT_SESSION_EXTRA_PRICE = "sea_mnt_depass";
    static final Field<Double> PATIENT_SESSION_EXTRA_PRICE_FIELD = field(PATIENT_SESSION_EXTRA_PRICE, DOUBLE);
    static final String PATIENT_SESSION_CODE = "sea_cotation";
    static final Field<String> PATIENT_SESSION_CODE_FIELD = field(PATIENT_SESSION_CODE, VARCHAR);
    static final String PATIENT_SESSION_PAYMENT_ID = "sea_fse_id";
    /**
     * Refers to PAYMENT_ID in PAYMENTS_TABLE.
     */
    static final Field<Long> PATIENT_SESSION_PAYMENT_ID_FIELD = field(PATIENT_SESSION_PAYMENT_ID, BIGINT);

    /**
     * Values of the sea_etat column (PATIENT_SESSION_STATE_FIELD), from 0 to 4.
     */
    static final int NOT_YET_SCHEDULED_STATE = 0;
    static final int SCHEDULED_STATE = 1;
    static final int DONE_STATE = 2;
    static final int CANCELLED_STATE = 3;
    static final int PAID_STATE = 4;


    /**
     * Payment rows, keyed by fse_id, which patient sessions reference through sea_fse_id.
     */
    static final String PAYMENTS_TABLE = "svm_fse";
    static final String PAYMENT_ID = "fse_id";
    static final Field<Long> PAYMENT_ID_FIELD = field(PAYMENT_ID, BIGINT);
    static final String PAYMENT_DATE = "fse_date_fse";
    static final Field<Date> PAYMENT_DATE_FIELD = field(PAYMENT_DATE, DATE);

}
