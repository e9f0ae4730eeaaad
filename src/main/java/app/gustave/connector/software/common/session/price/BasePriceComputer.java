/*
 * Prices care sessions by session code, patient Location and date, using one static table that the
 * class initializer builds once. The initializer groups codes into SessionTypePricingHistory
 * entries. Each holds a dated list of SessionPricing rows for FRANCE and a second list for every
 * other Location, and all of them go into a PricingRegistry; small static builders produce the
 * repeated rows. The base-price and travel-allowance methods all go through computePrice, which
 * asks the registry for one SessionPricing and reads a single amount from it, or returns 0. The
 * public-holiday and night extras never touch the registry and depend on the session code alone.
 */
package app.gustave.connector.software.common.session.price;

import app.gustave.common.location.Location;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.time.LocalDate;
import java.util.EnumSet;
import java.util.function.Function;

import org.springframework.stereotype.Service;

/**
 * Spring creates this as a bean. It has no instance state, so every instance reads the same static
 * registry and its methods can be called in any order.
 */
@Service
class BasePriceComputer {
    /**
     * These codes get the longest physiotherapy history, with rows dated from 1980 onward. They
     * also belong to ALL_PHYSIOTHERAPY_SESSION_TYPES and so receive the holiday and night extras.
     */
    private static final ImmutableSet<String> PHYSIOTHERAPY_SESSION_TYPES = ImmutableSet.of(
            "AMC",
            "AMK",
            "AMS"
    );
    /**
     * Twenty codes share one history whose France list and non-France list each hold a single row
     * dated NEW_SESSION_TYPES_DATE. That row is priced at the latest physiotherapy base amounts:
     * 221 in France, 243 elsewhere.
     */
    private static final ImmutableSet<String> PHYSIOTHERAPY_NEW_SESSION_TYPES = ImmutableSet.of(
            "APM",
            "ARL",
            "DRA",
            "NMI",
            "PLL",
            "RAB",
            "RAM",
            "RAO",
            "RAV",
            "RIC",
            "RIM",
            "RPB",
            "RPE",
            "RSC",
            "RSM",
            "TER",
            "VIC",
            "VIM",
            "VSC",
            "VSM"
    );
    /**
     * TMK and RQD each get their own single-row history dated NEW_SESSION_TYPES_DATE. They are
     * built by the same physiotherapy helpers as the twenty new codes, so only the base amount
     * differs from those codes.
     */
    private static final String REMOTE_SESSION_CODE = "TMK";
    private static final String REMOTE_CONSULTING_SESSION_CODE = "RQD";
    /**
     * FRD and FAD also get single-row histories. Their France and non-France base amounts are
     * equal (100_00 and 20_00), but their kilometer rates still differ by location because each
     * location uses its own helper.
     */
    private static final String BACK_TO_HOME_AFTER_STROKE = "FRD";
    private static final String BACK_TO_HOME_AFTER_ORTHOPEDIC_SURGERY = "FAD";
    /**
     * Union of 3 + 20 + 4 = 27 codes that decides which sessions get the physiotherapy holiday and
     * night extras. A code added to the registry but not here still gets a base price, yet returns
     * 0 from both extra methods.
     */
    private static final ImmutableSet<String> ALL_PHYSIOTHERAPY_SESSION_TYPES = ImmutableSet.<String>builder()
            .addAll(PHYSIOTHERAPY_SESSION_TYPES)
            .addAll(PHYSIOTHERAPY_NEW_SESSION_TYPES)
            .add(REMOTE_SESSION_CODE)
            .add(REMOTE_CONSULTING_SESSION_CODE)
            .add(BACK_TO_HOME_AFTER_STROKE)
            .add(BACK_TO_HOME_AFTER_ORTHOPEDIC_SURGERY)
            .build();

    /**
     * AMO and TMO both go through buildSpeechTherapyHistory. They share identical rows up to the
     * 2012-11-06 revision and differ only in the appended 2024 row, where TMO is 10 less: 250
     * versus 260 in France, 262 versus 272 elsewhere.
     */
    private static final String MAIN_SPEECH_THERAPY_SESSION_TYPE = "AMO";
    private static final String REMOTE_SPEECH_THERAPY_SESSION_TYPE = "TMO";

    /**
     * Each of these four flat-rate codes gets one row dated NEW_SESSION_TYPES_DATE, with the same
     * base amount passed for France and for every other location.
     */
    private static final String DISABLED_PERSON_SPEECH_THERAPY_SESSION_TYPE = "FOH";
    private static final String SPEECH_THERAPY_AFTER_HOSPITAL_SESSION_TYPE = "FPH";
    private static final String SPEECH_THERAPY_NEUROLOGIC_TROUBLE_SESSION_TYPE = "FTD";
    private static final String SPEECH_THERAPY_CHILD_BONUS_SESSION_TYPE = "MEO";

    /**
     * The only code outside the physiotherapy set that receives the holiday and night extras. Its
     * history has one row per location, dated ORTHOPTICS_INITIAL_DATE.
     */
    private static final String ORTHOPTICS_SESSION_TYPE = "AMY";

    /**
     * Date of the first row in every physiotherapy and speech therapy list built here; every other
     * row in those lists is dated later.
     */
    static final LocalDate INITIAL_DATE = LocalDate.of(1980, 1, 1);
    /**
     * France physiotherapy row dates, in ascending order. The REVISION_2 row changes only the
     * travel amounts and keeps the base of 204 from REVISION_1.
     */
    static final LocalDate FRANCE_PHYSIOTHERAPY_DATE_REVISION_1 = LocalDate.of(2002, 1, 14);
    static final LocalDate FRANCE_PHYSIOTHERAPY_DATE_REVISION_2 = LocalDate.of(2003, 6, 21);
    static final LocalDate FRANCE_PHYSIOTHERAPY_DATE_REVISION_3 = LocalDate.of(2012, 7, 15);
    static final LocalDate FRANCE_PHYSIOTHERAPY_DATE_REVISION_4 = LocalDate.of(2024, 2, 22);
    /**
     * The single row date for every code priced through the four buildNew... helpers.
     */
    static final LocalDate NEW_SESSION_TYPES_DATE = LocalDate.of(2020, 1, 1);
    /**
     * The non-France list has one more revision than France. Revisions 1 and 2 reuse the France
     * dates, revision 3 has its own date (2006-03-05), and revisions 4 and 5 reuse France
     * revisions 3 and 4. Editing a France date therefore also moves the matching non-France row.
     */
    static final LocalDate OVERSEAS_FRANCE_PHYSIOTHERAPY_DATE_REVISION_1 = FRANCE_PHYSIOTHERAPY_DATE_REVISION_1;
    static final LocalDate OVERSEAS_FRANCE_PHYSIOTHERAPY_DATE_REVISION_2 = FRANCE_PHYSIOTHERAPY_DATE_REVISION_2;
    static final LocalDate OVERSEAS_FRANCE_PHYSIOTHERAPY_DATE_REVISION_3 = LocalDate.of(2006, 3, 5);
    static final LocalDate OVERSEAS_FRANCE_PHYSIOTHERAPY_DATE_REVISION_4 = FRANCE_PHYSIOTHERAPY_DATE_REVISION_3;
    static final LocalDate OVERSEAS_FRANCE_PHYSIOTHERAPY_DATE_REVISION_5 = FRANCE_PHYSIOTHERAPY_DATE_REVISION_4;
    /**
     * Same calendar value as SPEECH_THERAPY_DATE_REVISION_4, but an independent constant, so
     * changing one leaves the other as it is.
     */
    static final LocalDate ORTHOPTICS_INITIAL_DATE = LocalDate.of(2012, 11, 6);

    /**
     * Physiotherapy base amounts. The 1980 row uses 198 in both location lists. France then goes
     * 204, 204, 215, 221 across its dated rows, and the other list goes 204, 204, 224, 236, 243.
     */
    static final int INITIAL_PHYSIOTHERAPY_BASE_PRICE = 198;
    static final int FRANCE_PHYSIOTHERAPY_BASE_PRICE_REVISION_1 = 204;
    static final int FRANCE_PHYSIOTHERAPY_BASE_PRICE_REVISION_2 = 215;
    static final int FRANCE_PHYSIOTHERAPY_BASE_PRICE_REVISION_3 = 221;
    static final int OVERSEAS_FRANCE_PHYSIOTHERAPY_BASE_PRICE_REVISION_1 = 204;
    static final int OVERSEAS_FRANCE_PHYSIOTHERAPY_BASE_PRICE_REVISION_2 = 224;
    static final int OVERSEAS_FRANCE_PHYSIOTHERAPY_BASE_PRICE_REVISION_3 = 236;
    static final int OVERSEAS_FRANCE_PHYSIOTHERAPY_BASE_PRICE_REVISION_4 = 243;
    /**
     * The TMK amounts are literals equal to FRANCE_PHYSIOTHERAPY_BASE_PRICE_REVISION_2 (215) and
     * OVERSEAS_FRANCE_PHYSIOTHERAPY_BASE_PRICE_REVISION_3 (236), but they are not linked to those
     * constants.
     */
    static final int REMOTE_SESSION_CODE_PRICE = 215;
    static final int OVERSEAS_FRANCE_REMOTE_SESSION_CODE_PRICE = 236;
    /**
     * Java ignores digit-group underscores, so 10_00 is the int 1000 and 7_62 is 762. The grouping
     * has no effect on the value.
     */
    static final int REMOTE_CONSULTING_SESSION_CODE_PRICE = 10_00;
    static final int OVERSEAS_FRANCE_REMOTE_CONSULTING_SESSION_CODE_PRICE = 11_00;
    static final int BACK_TO_HOME_AFTER_STROKE_PRICE = 100_00;
    static final int OVERSEAS_FRANCE_BACK_TO_HOME_AFTER_STROKE_PRICE = 100_00;
    static final int BACK_TO_HOME_AFTER_ORTHOPEDIC_SURGERY_PRICE = 20_00;
    static final int OVERSEAS_FRANCE_BACK_TO_HOME_AFTER_ORTHOPEDIC_SURGERY_PRICE = 20_00;
    /**
     * Returned whenever no registry row matches, no extra applies to the code, or the travel code
     * is not recognised.
     */
    static final int EMPTY_PRICE = 0;
    /**
     * Holiday and night extras are fixed numbers that depend on neither date nor location, unlike
     * every amount read from the registry.
     */
    static final int PHYSIOTHERAPY_PUBLIC_HOLIDAY_EXTRA_PRICE = 7_62;
    static final int PHYSIOTHERAPY_NIGHT_EXTRA_PRICE = 9_15;
    /**
     * Basic travel amount per physiotherapy row. In France it is 1_83 for the 1980 and 2002 rows,
     * 2_00 from the 2003-06-21 row, and 2_50 from the 2012-07-15 row. The non-France 2006 row
     * still uses 2_00 and switches to 2_50 only at its revision 4.
     */
    static final int INITIAL_PHYSIOTHERAPY_TRAVEL_PRICE = 1_83;
    static final int PHYSIOTHERAPY_TRAVEL_PRICE_REVISION_1 = 2_00;
    static final int PHYSIOTHERAPY_TRAVEL_PRICE_REVISION_2 = 2_50;
    /**
     * Enhanced travel amount used by every physiotherapy row and every flat-rate speech row. The
     * 2024 speech rows also reach it, through SPEECH_THERAPY_ENHANCED_TRAVEL_PRICE_REVISION_1.
     */
    static final int PHYSIOTHERAPY_ENHANCED_TRAVEL_PRICE = 4_00;
    /**
     * Per-kilometer rates come in INITIAL and REVISION_1 pairs, and physiotherapy rows switch to
     * REVISION_1 at the 2003-06-21 row in both location lists. In France, for example, standard
     * goes from 24 to 38, mountain from 37 to 61 and hiking from 107 to 335.
     */
    static final int INITIAL_FRANCE_PHYSIOTHERAPY_STANDARD_KILOMETER_TRAVEL_PRICE = 24;
    static final int FRANCE_PHYSIOTHERAPY_STANDARD_KILOMETER_TRAVEL_PRICE_REVISION_1 = 38;
    static final int INITIAL_FRANCE_PHYSIOTHERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE = 37;
    static final int FRANCE_PHYSIOTHERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE_REVISION_1 = 61;
    static final int INITIAL_FRANCE_PHYSIOTHERAPY_HIKING_KILOMETER_TRAVEL_PRICE = 107;
    static final int FRANCE_PHYSIOTHERAPY_HIKING_KILOMETER_TRAVEL_PRICE_REVISION_1 = 335;
    /**
     * Non-France physiotherapy kilometer rates. Standard (27, then 43) and mountain (40, then 66)
     * are higher than in France, while hiking is the same (107, then 335).
     */
    static final int INITIAL_OVERSEAS_FRANCE_PHYSIOTHERAPY_STANDARD_KILOMETER_TRAVEL_PRICE = 27;
    static final int OVERSEAS_FRANCE_PHYSIOTHERAPY_STANDARD_KILOMETER_TRAVEL_PRICE_REVISION_1 = 43;
    static final int INITIAL_OVERSEAS_FRANCE_PHYSIOTHERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE = 40;
    static final int OVERSEAS_FRANCE_PHYSIOTHERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE_REVISION_1 = 66;
    static final int INITIAL_OVERSEAS_FRANCE_PHYSIOTHERAPY_HIKING_KILOMETER_TRAVEL_PRICE = 107;
    static final int OVERSEAS_FRANCE_PHYSIOTHERAPY_HIKING_KILOMETER_TRAVEL_PRICE_REVISION_1 = 335;

    /**
     * Speech therapy row dates, in ascending order. REVISION_1 to REVISION_4 are built into
     * buildSpeechTherapyHistory; REVISION_5 appears only in the rows passed in for AMO and TMO.
     */
    static final LocalDate SPEECH_THERAPY_DATE_REVISION_1 = LocalDate.of(2002, 3, 18);
    static final LocalDate SPEECH_THERAPY_DATE_REVISION_2 = LocalDate.of(2003, 1, 1);
    static final LocalDate SPEECH_THERAPY_DATE_REVISION_3 = LocalDate.of(2007, 12, 27);
    static final LocalDate SPEECH_THERAPY_DATE_REVISION_4 = LocalDate.of(2012, 11, 6);
    static final LocalDate SPEECH_THERAPY_DATE_REVISION_5 = LocalDate.of(2024, 1, 26);
    /**
     * Speech base amounts. The values 220, 235, 237 and 240 apply to both location lists; from
     * REVISION_4 France and the rest split, first 250 versus 262, then 260 versus 272.
     */
    static final int INITIAL_SPEECH_THERAPY_BASE_PRICE = 220;
    static final int SPEECH_THERAPY_BASE_PRICE_REVISION_1 = 235;
    static final int SPEECH_THERAPY_BASE_PRICE_REVISION_2 = 237;
    static final int SPEECH_THERAPY_BASE_PRICE_REVISION_3 = 240;
    static final int FRANCE_SPEECH_THERAPY_BASE_PRICE_REVISION_4 = 250;
    static final int FRANCE_SPEECH_THERAPY_BASE_PRICE_REVISION_5 = 260;
    static final int OVERSEAS_FRANCE_SPEECH_THERAPY_BASE_PRICE_REVISION_4 = 262;
    static final int OVERSEAS_FRANCE_SPEECH_THERAPY_BASE_PRICE_REVISION_5 = 272;
    /**
     * Enhanced travel is 0 in all five built-in speech rows. The appended 2024 rows use
     * REVISION_1, which aliases PHYSIOTHERAPY_ENHANCED_TRAVEL_PRICE, so changing the physiotherapy
     * value changes it too.
     */
    static final int SPEECH_THERAPY_ENHANCED_TRAVEL_PRICE = 0;
    static final int SPEECH_THERAPY_ENHANCED_TRAVEL_PRICE_REVISION_1 = PHYSIOTHERAPY_ENHANCED_TRAVEL_PRICE;
    /**
     * Both are 0, which matches what the extra-price methods return for speech codes, since those
     * codes are not tested there.
     */
    static final int SPEECH_THERAPY_PUBLIC_HOLIDAY_EXTRA_PRICE = 0;
    static final int SPEECH_THERAPY_NIGHT_EXTRA_PRICE = 0;
    /**
     * Basic travel is 1_52 for the first four speech rows. The 2012 and 2024 rows pass
     * PHYSIOTHERAPY_TRAVEL_PRICE_REVISION_2 (2_50) instead.
     */
    static final int INITIAL_SPEECH_THERAPY_TRAVEL_PRICE = 1_52;
    static final int SPEECH_THERAPY_TRAVEL_PRICE_REVISION_1 = 2_50;
    /**
     * France speech kilometer rates. The five built-in speech rows pass the
     * INITIAL_FRANCE_PHYSIOTHERAPY constants, which have the same values (24/37/107). Only the
     * 2024 rows and the flat-rate rows use the REVISION_1 values (38/61/335).
     */
    static final int FRANCE_SPEECH_THERAPY_STANDARD_KILOMETER_TRAVEL_PRICE = 24;
    static final int FRANCE_SPEECH_THERAPY_STANDARD_KILOMETER_TRAVEL_PRICE_REVISION_1 = 38;
    static final int FRANCE_SPEECH_THERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE = 37;
    static final int FRANCE_SPEECH_THERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE_REVISION_1 = 61;
    static final int FRANCE_SPEECH_THERAPY_HIKING_KILOMETER_TRAVEL_PRICE = 107;
    static final int FRANCE_SPEECH_THERAPY_HIKING_KILOMETER_TRAVEL_PRICE_REVISION_1 = 335;

    /**
     * Non-France speech kilometer rates, used by the 2024 rows and the flat-rate helper. The
     * built-in rows pass the INITIAL_OVERSEAS_FRANCE_PHYSIOTHERAPY values (27/40/107) instead.
     */
    static final int OVERSEAS_FRANCE_SPEECH_THERAPY_STANDARD_KILOMETER_TRAVEL_PRICE = 27;
    static final int OVERSEAS_FRANCE_SPEECH_THERAPY_STANDARD_KILOMETER_TRAVEL_PRICE_REVISION_1 = 43;
    static final int OVERSEAS_FRANCE_SPEECH_THERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE = 40;
    static final int OVERSEAS_FRANCE_SPEECH_THERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE_REVISION_1 = 66;
    static final int OVERSEAS_FRANCE_SPEECH_THERAPY_HIKING_KILOMETER_TRAVEL_PRICE = 107;
    static final int OVERSEAS_FRANCE_SPEECH_THERAPY_HIKING_KILOMETER_TRAVEL_PRICE_REVISION_1 = 335;

    /**
     * Flat amounts for the four 2020 speech codes, passed unchanged to both location helpers.
     */
    static final int DISABLED_PERSON_SPEECH_THERAPY_SESSION_TYPE_PRICE = 50_00;
    static final int SPEECH_THERAPY_AFTER_HOSPITAL_SESSION_TYPE_PRICE = 100_00;
    static final int SPEECH_THERAPY_NEUROLOGIC_TROUBLE_SESSION_TYPE_PRICE = 50_00;
    static final int SPEECH_THERAPY_CHILD_BONUS_SESSION_TYPE_PRICE = 6_00;

    /**
     * Orthoptics base amount: 260 in France and 272 elsewhere, each in a single row.
     */
    static final int ORTHOPTICS_BASE_PRICE = 260;
    /**
     * Several orthoptics amounts alias physiotherapy constants. Editing
     * PHYSIOTHERAPY_TRAVEL_PRICE_REVISION_2 or the INITIAL physiotherapy kilometer rates also
     * changes the orthoptics rows.
     */
    static final int ORTHOPTICS_TRAVEL_PRICE = PHYSIOTHERAPY_TRAVEL_PRICE_REVISION_2;
    static final int ORTHOPTICS_ENHANCED_TRAVEL_PRICE = 0;
    static final int OVERSEAS_FRANCE_ORTHOPTICS_BASE_PRICE = 272;
    /**
     * Same values as the physiotherapy extras (9_15 and 7_62), but separate constants that are
     * returned only for ORTHOPTICS_SESSION_TYPE.
     */
    static final int ORTHOPTICS_NIGHT_EXTRA_PRICE = 9_15;
    static final int ORTHOPTICS_PUBLIC_HOLIDAY_EXTRA_PRICE = 7_62;
    /**
     * The France orthoptics row passes the INITIAL_FRANCE_PHYSIOTHERAPY constants directly rather
     * than these aliases; both give 24/37/107.
     */
    static final int ORTHOPTICS_STANDARD_KILOMETER_TRAVEL_PRICE = INITIAL_FRANCE_PHYSIOTHERAPY_STANDARD_KILOMETER_TRAVEL_PRICE;
    static final int ORTHOPTICS_MOUNTAIN_KILOMETER_TRAVEL_PRICE = INITIAL_FRANCE_PHYSIOTHERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE;
    static final int ORTHOPTICS_HIKING_KILOMETER_TRAVEL_PRICE = INITIAL_FRANCE_PHYSIOTHERAPY_HIKING_KILOMETER_TRAVEL_PRICE;
    /**
     * The non-France standard orthoptics rate, 35, is its own literal. The mountain and hiking
     * rates alias physiotherapy values (40 and 107).
     */
    static final int OVERSEAS_FRANCE_ORTHOPTICS_STANDARD_KILOMETER_TRAVEL_PRICE = 35;
    static final int OVERSEAS_FRANCE_ORTHOPTICS_MOUNTAIN_KILOMETER_TRAVEL_PRICE = INITIAL_OVERSEAS_FRANCE_PHYSIOTHERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE;
    static final int OVERSEAS_FRANCE_ORTHOPTICS_HIKING_KILOMETER_TRAVEL_PRICE = INITIAL_OVERSEAS_FRANCE_PHYSIOTHERAPY_HIKING_KILOMETER_TRAVEL_PRICE;

    /**
     * Built once in the static initializer and afterwards only read, through
     * findPricingForSessionTypeLocationAndDate in computePrice.
     */
    private static final PricingRegistry SESSION_TYPES_PRICING_HISTORY_REGISTRY;

    static {
        // The two location sets split the whole Location enum: FRANCE alone, and its complement
        // for everything else. A Location constant added later falls into the second set
        // automatically and receives non-France prices. The same two set objects are shared by
        // every LocationPricingHistory below.
        final EnumSet<Location> france = EnumSet.of(Location.FRANCE);
        final EnumSet<Location> overseasFrance = EnumSet.complementOf(france);

        // Thirteen histories, one per group of codes, with no code in two groups; each pairs a
        // France list with a non-France list. A code outside all groups gets no pricing, so the
        // registry-driven methods return 0 for it. Rows inside each list are written in ascending
        // date order.
        SESSION_TYPES_PRICING_HISTORY_REGISTRY = new PricingRegistry(
                //Kinésithérapie
                new SessionTypePricingHistory(
                        PHYSIOTHERAPY_SESSION_TYPES,
                        new LocationPricingHistory(
                                france,
                                new SessionPricing(
                                        INITIAL_DATE,
                                        INITIAL_PHYSIOTHERAPY_BASE_PRICE,
                                        INITIAL_PHYSIOTHERAPY_TRAVEL_PRICE,
                                        PHYSIOTHERAPY_ENHANCED_TRAVEL_PRICE,
                                        INITIAL_FRANCE_PHYSIOTHERAPY_STANDARD_KILOMETER_TRAVEL_PRICE,
                                        INITIAL_FRANCE_PHYSIOTHERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE,
                                        INITIAL_FRANCE_PHYSIOTHERAPY_HIKING_KILOMETER_TRAVEL_PRICE
                                ),
                                new SessionPricing(
                                        FRANCE_PHYSIOTHERAPY_DATE_REVISION_1,
                                        FRANCE_PHYSIOTHERAPY_BASE_PRICE_REVISION_1,
                                        INITIAL_PHYSIOTHERAPY_TRAVEL_PRICE,
                                        PHYSIOTHERAPY_ENHANCED_TRAVEL_PRICE,
                                        INITIAL_FRANCE_PHYSIOTHERAPY_STANDARD_KILOMETER_TRAVEL_PRICE,
                                        INITIAL_FRANCE_PHYSIOTHERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE,
                                        INITIAL_FRANCE_PHYSIOTHERAPY_HIKING_KILOMETER_TRAVEL_PRICE
                                ),
                                new SessionPricing(
                                        FRANCE_PHYSIOTHERAPY_DATE_REVISION_2,
                                        FRANCE_PHYSIOTHERAPY_BASE_PRICE_REVISION_1,
                                        PHYSIOTHERAPY_TRAVEL_PRICE_REVISION_1,
                                        PHYSIOTHERAPY_ENHANCED_TRAVEL_PRICE,
                                        FRANCE_PHYSIOTHERAPY_STANDARD_KILOMETER_TRAVEL_PRICE_REVISION_1,
                                        FRANCE_PHYSIOTHERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE_REVISION_1,
                                        FRANCE_PHYSIOTHERAPY_HIKING_KILOMETER_TRAVEL_PRICE_REVISION_1
                                ),
                                new SessionPricing(
                                        FRANCE_PHYSIOTHERAPY_DATE_REVISION_3,
                                        FRANCE_PHYSIOTHERAPY_BASE_PRICE_REVISION_2,
                                        PHYSIOTHERAPY_TRAVEL_PRICE_REVISION_2,
                                        PHYSIOTHERAPY_ENHANCED_TRAVEL_PRICE,
                                        FRANCE_PHYSIOTHERAPY_STANDARD_KILOMETER_TRAVEL_PRICE_REVISION_1,
                                        FRANCE_PHYSIOTHERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE_REVISION_1,
                                        FRANCE_PHYSIOTHERAPY_HIKING_KILOMETER_TRAVEL_PRICE_REVISION_1
                                ),
                                new SessionPricing(
                                        FRANCE_PHYSIOTHERAPY_DATE_REVISION_4,
                                        FRANCE_PHYSIOTHERAPY_BASE_PRICE_REVISION_3,
                                        PHYSIOTHERAPY_TRAVEL_PRICE_REVISION_2,
                                        PHYSIOTHERAPY_ENHANCED_TRAVEL_PRICE,
                                        FRANCE_PHYSIOTHERAPY_STANDARD_KILOMETER_TRAVEL_PRICE_REVISION_1,
                                        FRANCE_PHYSIOTHERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE_REVISION_1,
                                        FRANCE_PHYSIOTHERAPY_HIKING_KILOMETER_TRAVEL_PRICE_REVISION_1
                                )
                        ),
                        new LocationPricingHistory(
                                overseasFrance,
                                new SessionPricing(
                                        INITIAL_DATE,
                                        INITIAL_PHYSIOTHERAPY_BASE_PRICE,
                                        INITIAL_PHYSIOTHERAPY_TRAVEL_PRICE,
                                        PHYSIOTHERAPY_ENHANCED_TRAVEL_PRICE,
                                        INITIAL_OVERSEAS_FRANCE_PHYSIOTHERAPY_STANDARD_KILOMETER_TRAVEL_PRICE,
                                        INITIAL_OVERSEAS_FRANCE_PHYSIOTHERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE,
                                        INITIAL_OVERSEAS_FRANCE_PHYSIOTHERAPY_HIKING_KILOMETER_TRAVEL_PRICE
                                ),
                                new SessionPricing(
                                        OVERSEAS_FRANCE_PHYSIOTHERAPY_DATE_REVISION_1,
                                        OVERSEAS_FRANCE_PHYSIOTHERAPY_BASE_PRICE_REVISION_1,
                                        INITIAL_PHYSIOTHERAPY_TRAVEL_PRICE,
                                        PHYSIOTHERAPY_ENHANCED_TRAVEL_PRICE,
                                        INITIAL_OVERSEAS_FRANCE_PHYSIOTHERAPY_STANDARD_KILOMETER_TRAVEL_PRICE,
                                        INITIAL_OVERSEAS_FRANCE_PHYSIOTHERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE,
                                        INITIAL_OVERSEAS_FRANCE_PHYSIOTHERAPY_HIKING_KILOMETER_TRAVEL_PRICE
                                ),
                                new SessionPricing(
                                        OVERSEAS_FRANCE_PHYSIOTHERAPY_DATE_REVISION_2,
                                        OVERSEAS_FRANCE_PHYSIOTHERAPY_BASE_PRICE_REVISION_1,
                                        PHYSIOTHERAPY_TRAVEL_PRICE_REVISION_1,
                                        PHYSIOTHERAPY_ENHANCED_TRAVEL_PRICE,
                                        OVERSEAS_FRANCE_PHYSIOTHERAPY_STANDARD_KILOMETER_TRAVEL_PRICE_REVISION_1,
                                        OVERSEAS_FRANCE_PHYSIOTHERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE_REVISION_1,
                                        OVERSEAS_FRANCE_PHYSIOTHERAPY_HIKING_KILOMETER_TRAVEL_PRICE_REVISION_1
                                ),
                                new SessionPricing(
                                        OVERSEAS_FRANCE_PHYSIOTHERAPY_DATE_REVISION_3,
                                        OVERSEAS_FRANCE_PHYSIOTHERAPY_BASE_PRICE_REVISION_2,
                                        PHYSIOTHERAPY_TRAVEL_PRICE_REVISION_1,
                                        PHYSIOTHERAPY_ENHANCED_TRAVEL_PRICE,
                                        OVERSEAS_FRANCE_PHYSIOTHERAPY_STANDARD_KILOMETER_TRAVEL_PRICE_REVISION_1,
                                        OVERSEAS_FRANCE_PHYSIOTHERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE_REVISION_1,
                                        OVERSEAS_FRANCE_PHYSIOTHERAPY_HIKING_KILOMETER_TRAVEL_PRICE_REVISION_1
                                ),
                                new SessionPricing(
                                        OVERSEAS_FRANCE_PHYSIOTHERAPY_DATE_REVISION_4,
                                        OVERSEAS_FRANCE_PHYSIOTHERAPY_BASE_PRICE_REVISION_3,
                                        PHYSIOTHERAPY_TRAVEL_PRICE_REVISION_2,
                                        PHYSIOTHERAPY_ENHANCED_TRAVEL_PRICE,
                                        OVERSEAS_FRANCE_PHYSIOTHERAPY_STANDARD_KILOMETER_TRAVEL_PRICE_REVISION_1,
                                        OVERSEAS_FRANCE_PHYSIOTHERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE_REVISION_1,
                                        OVERSEAS_FRANCE_PHYSIOTHERAPY_HIKING_KILOMETER_TRAVEL_PRICE_REVISION_1
                                ),
                                new SessionPricing(
                                        OVERSEAS_FRANCE_PHYSIOTHERAPY_DATE_REVISION_5,
                                        OVERSEAS_FRANCE_PHYSIOTHERAPY_BASE_PRICE_REVISION_4,
                                        PHYSIOTHERAPY_TRAVEL_PRICE_REVISION_2,
                                        PHYSIOTHERAPY_ENHANCED_TRAVEL_PRICE,
                                        OVERSEAS_FRANCE_PHYSIOTHERAPY_STANDARD_KILOMETER_TRAVEL_PRICE_REVISION_1,
                                        OVERSEAS_FRANCE_PHYSIOTHERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE_REVISION_1,
                                        OVERSEAS_FRANCE_PHYSIOTHERAPY_HIKING_KILOMETER_TRAVEL_PRICE_REVISION_1
                                )
                        )
                ),
                //Nouvelles sessions "Kinésithérapie" (depuis 2020)
                new SessionTypePricingHistory(
                        PHYSIOTHERAPY_NEW_SESSION_TYPES,
                        new LocationPricingHistory(
                                france,
                                buildNewFrancePhysiotherapyPricing(FRANCE_PHYSIOTHERAPY_BASE_PRICE_REVISION_3)
                        ),
                        new LocationPricingHistory(
                                overseasFrance,
                                buildNewOverseasFrancePhysiotherapyPricing(OVERSEAS_FRANCE_PHYSIOTHERAPY_BASE_PRICE_REVISION_4)
                        )
                ),
                //Télésoin (depuis 2020)
                new SessionTypePricingHistory(
                        ImmutableSet.of(REMOTE_SESSION_CODE),
                        new LocationPricingHistory(
                                france,
                                buildNewFrancePhysiotherapyPricing(REMOTE_SESSION_CODE_PRICE)
                        ),
                        new LocationPricingHistory(
                                overseasFrance,
                                buildNewOverseasFrancePhysiotherapyPricing(OVERSEAS_FRANCE_REMOTE_SESSION_CODE_PRICE)
                        )
                ),
                //Consultation à distance (depuis 2020)
                new SessionTypePricingHistory(
                        ImmutableSet.of(REMOTE_CONSULTING_SESSION_CODE),
                        new LocationPricingHistory(
                                france,
                                buildNewFrancePhysiotherapyPricing(REMOTE_CONSULTING_SESSION_CODE_PRICE)
                        ),
                        new LocationPricingHistory(
                                overseasFrance,
                                buildNewOverseasFrancePhysiotherapyPricing(OVERSEAS_FRANCE_REMOTE_CONSULTING_SESSION_CODE_PRICE)
                        )
                ),
                //Forfait retour à domicile
                new SessionTypePricingHistory(
                        ImmutableSet.of(BACK_TO_HOME_AFTER_STROKE),
                        new LocationPricingHistory(
                                france,
                                buildNewFrancePhysiotherapyPricing(BACK_TO_HOME_AFTER_STROKE_PRICE)
                        ),
                        new LocationPricingHistory(
                                overseasFrance,
                                buildNewOverseasFrancePhysiotherapyPricing(OVERSEAS_FRANCE_BACK_TO_HOME_AFTER_STROKE_PRICE)
                        )
                ),
                //Forfait retour à domicile
                new SessionTypePricingHistory(
                        ImmutableSet.of(BACK_TO_HOME_AFTER_ORTHOPEDIC_SURGERY),
                        new LocationPricingHistory(
                                france,
                                buildNewFrancePhysiotherapyPricing(BACK_TO_HOME_AFTER_ORTHOPEDIC_SURGERY_PRICE)
                        ),
                        new LocationPricingHistory(
                                overseasFrance,
                                buildNewOverseasFrancePhysiotherapyPricing(OVERSEAS_FRANCE_BACK_TO_HOME_AFTER_ORTHOPEDIC_SURGERY_PRICE)
                        )
                ),
                //Orthophonie
                buildSpeechTherapyHistory(
                        ImmutableSet.of(MAIN_SPEECH_THERAPY_SESSION_TYPE),
                        france,
                        overseasFrance,
                        ImmutableList.of(
                                new SessionPricing(
                                        SPEECH_THERAPY_DATE_REVISION_5,
                                        FRANCE_SPEECH_THERAPY_BASE_PRICE_REVISION_5,
                                        PHYSIOTHERAPY_TRAVEL_PRICE_REVISION_2,
                                        SPEECH_THERAPY_ENHANCED_TRAVEL_PRICE_REVISION_1,
                                        FRANCE_SPEECH_THERAPY_STANDARD_KILOMETER_TRAVEL_PRICE_REVISION_1,
                                        FRANCE_SPEECH_THERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE_REVISION_1,
                                        FRANCE_SPEECH_THERAPY_HIKING_KILOMETER_TRAVEL_PRICE_REVISION_1
                                )
                        ),
                        ImmutableList.of(
                                new SessionPricing(
                                        SPEECH_THERAPY_DATE_REVISION_5,
                                        OVERSEAS_FRANCE_SPEECH_THERAPY_BASE_PRICE_REVISION_5,
                                        PHYSIOTHERAPY_TRAVEL_PRICE_REVISION_2,
                                        SPEECH_THERAPY_ENHANCED_TRAVEL_PRICE_REVISION_1,
                                        OVERSEAS_FRANCE_SPEECH_THERAPY_STANDARD_KILOMETER_TRAVEL_PRICE_REVISION_1,
                                        OVERSEAS_FRANCE_SPEECH_THERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE_REVISION_1,
                                        OVERSEAS_FRANCE_SPEECH_THERAPY_HIKING_KILOMETER_TRAVEL_PRICE_REVISION_1
                                )
                        )
                ),
                //Orthophonie à distance
                buildSpeechTherapyHistory(
                        ImmutableSet.of(REMOTE_SPEECH_THERAPY_SESSION_TYPE),
                        france,
                        overseasFrance,
                        ImmutableList.of(
                                new SessionPricing(
                                        SPEECH_THERAPY_DATE_REVISION_5,
                                        FRANCE_SPEECH_THERAPY_BASE_PRICE_REVISION_5 - 10,
                                        PHYSIOTHERAPY_TRAVEL_PRICE_REVISION_2,
                                        SPEECH_THERAPY_ENHANCED_TRAVEL_PRICE_REVISION_1,
                                        FRANCE_SPEECH_THERAPY_STANDARD_KILOMETER_TRAVEL_PRICE_REVISION_1,
                                        FRANCE_SPEECH_THERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE_REVISION_1,
                                        FRANCE_SPEECH_THERAPY_HIKING_KILOMETER_TRAVEL_PRICE_REVISION_1
                                )
                        ),
                        ImmutableList.of(
                                new SessionPricing(
                                        SPEECH_THERAPY_DATE_REVISION_5,
                                        OVERSEAS_FRANCE_SPEECH_THERAPY_BASE_PRICE_REVISION_5 - 10,
                                        PHYSIOTHERAPY_TRAVEL_PRICE_REVISION_2,
                                        SPEECH_THERAPY_ENHANCED_TRAVEL_PRICE_REVISION_1,
                                        OVERSEAS_FRANCE_SPEECH_THERAPY_STANDARD_KILOMETER_TRAVEL_PRICE_REVISION_1,
                                        OVERSEAS_FRANCE_SPEECH_THERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE_REVISION_1,
                                        OVERSEAS_FRANCE_SPEECH_THERAPY_HIKING_KILOMETER_TRAVEL_PRICE_REVISION_1
                                )
                        )
                ),
                //Forfait handicap
                new SessionTypePricingHistory(
                        ImmutableSet.of(DISABLED_PERSON_SPEECH_THERAPY_SESSION_TYPE),
                        new LocationPricingHistory(
                                france,
                                buildNewFranceSpeechTherapyPricing(DISABLED_PERSON_SPEECH_THERAPY_SESSION_TYPE_PRICE)
                        ),
                        new LocationPricingHistory(
                                overseasFrance,
                                buildNewOverseasFranceSpeechTherapyPricing(DISABLED_PERSON_SPEECH_THERAPY_SESSION_TYPE_PRICE)
                        )
                ),
                //Forfait retour hospitalisation
                new SessionTypePricingHistory(
                        ImmutableSet.of(SPEECH_THERAPY_AFTER_HOSPITAL_SESSION_TYPE),
                        new LocationPricingHistory(
                                france,
                                buildNewFranceSpeechTherapyPricing(SPEECH_THERAPY_AFTER_HOSPITAL_SESSION_TYPE_PRICE)
                        ),
                        new LocationPricingHistory(
                                overseasFrance,
                                buildNewOverseasFranceSpeechTherapyPricing(SPEECH_THERAPY_AFTER_HOSPITAL_SESSION_TYPE_PRICE)
                        )
                ),
                //Forfait troubles neurologiques
                new SessionTypePricingHistory(
                        ImmutableSet.of(SPEECH_THERAPY_NEUROLOGIC_TROUBLE_SESSION_TYPE),
                        new LocationPricingHistory(
                                france,
                                buildNewFranceSpeechTherapyPricing(SPEECH_THERAPY_NEUROLOGIC_TROUBLE_SESSION_TYPE_PRICE)
                        ),
                        new LocationPricingHistory(
                                overseasFrance,
                                buildNewOverseasFranceSpeechTherapyPricing(SPEECH_THERAPY_NEUROLOGIC_TROUBLE_SESSION_TYPE_PRICE)
                        )
                ),
                //Tarif MEO
                new SessionTypePricingHistory(
                        ImmutableSet.of(SPEECH_THERAPY_CHILD_BONUS_SESSION_TYPE),
                        new LocationPricingHistory(
                                france,
                                buildNewFranceSpeechTherapyPricing(SPEECH_THERAPY_CHILD_BONUS_SESSION_TYPE_PRICE)
                        ),
                        new LocationPricingHistory(
                                overseasFrance,
                                buildNewOverseasFranceSpeechTherapyPricing(SPEECH_THERAPY_CHILD_BONUS_SESSION_TYPE_PRICE)
                        )
                ),
                //Orthoptie
                new SessionTypePricingHistory(
                        ImmutableSet.of(ORTHOPTICS_SESSION_TYPE),
                        new LocationPricingHistory(
                                france,
                                new SessionPricing(
                                        ORTHOPTICS_INITIAL_DATE,
                                        ORTHOPTICS_BASE_PRICE,
                                        ORTHOPTICS_TRAVEL_PRICE,
                                        ORTHOPTICS_ENHANCED_TRAVEL_PRICE,
                                        INITIAL_FRANCE_PHYSIOTHERAPY_STANDARD_KILOMETER_TRAVEL_PRICE,
                                        INITIAL_FRANCE_PHYSIOTHERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE,
                                        INITIAL_FRANCE_PHYSIOTHERAPY_HIKING_KILOMETER_TRAVEL_PRICE
                                )
                        ),
                        new LocationPricingHistory(
                                overseasFrance,
                                new SessionPricing(
                                        ORTHOPTICS_INITIAL_DATE,
                                        OVERSEAS_FRANCE_ORTHOPTICS_BASE_PRICE,
                                        ORTHOPTICS_TRAVEL_PRICE,
                                        ORTHOPTICS_ENHANCED_TRAVEL_PRICE,
                                        OVERSEAS_FRANCE_ORTHOPTICS_STANDARD_KILOMETER_TRAVEL_PRICE,
                                        OVERSEAS_FRANCE_ORTHOPTICS_MOUNTAIN_KILOMETER_TRAVEL_PRICE,
                                        OVERSEAS_FRANCE_ORTHOPTICS_HIKING_KILOMETER_TRAVEL_PRICE
                                )
                        )
                )
        );
    }

    /**
     * Single-row pricing for physiotherapy codes added from NEW_SESSION_TYPES_DATE. Only the base
     * amount varies per caller; the other amounts are the latest France physiotherapy values. For
     * TMK this gives base 215, basic travel 2_50, enhanced 4_00 and kilometer rates 38/61/335.
     */
    private static SessionPricing buildNewFrancePhysiotherapyPricing(final int basePrice) {
        return new SessionPricing(
                NEW_SESSION_TYPES_DATE,
                basePrice,
                PHYSIOTHERAPY_TRAVEL_PRICE_REVISION_2,
                PHYSIOTHERAPY_ENHANCED_TRAVEL_PRICE,
                FRANCE_PHYSIOTHERAPY_STANDARD_KILOMETER_TRAVEL_PRICE_REVISION_1,
                FRANCE_PHYSIOTHERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE_REVISION_1,
                FRANCE_PHYSIOTHERAPY_HIKING_KILOMETER_TRAVEL_PRICE_REVISION_1
        );
    }

    /**
     * Non-France counterpart of buildNewFrancePhysiotherapyPricing, differing only in the
     * kilometer rates (43/66/335). For RQD this gives base 11_00 with those rates.
     */
    private static SessionPricing buildNewOverseasFrancePhysiotherapyPricing(final int basePrice) {
        return new SessionPricing(
                NEW_SESSION_TYPES_DATE,
                basePrice,
                PHYSIOTHERAPY_TRAVEL_PRICE_REVISION_2,
                PHYSIOTHERAPY_ENHANCED_TRAVEL_PRICE,
                OVERSEAS_FRANCE_PHYSIOTHERAPY_STANDARD_KILOMETER_TRAVEL_PRICE_REVISION_1,
                OVERSEAS_FRANCE_PHYSIOTHERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE_REVISION_1,
                OVERSEAS_FRANCE_PHYSIOTHERAPY_HIKING_KILOMETER_TRAVEL_PRICE_REVISION_1
        );
    }

    /**
     * Builds a speech history with five fixed rows per location, dated 1980 through 2012-11-06,
     * then appends the caller's rows. Both callers pass rows dated 2024-01-26, so each list stays
     * in ascending order; a caller's row dated earlier would be placed after later rows.
     */
    private static SessionTypePricingHistory buildSpeechTherapyHistory(
            final ImmutableSet<String> sessionCodes,
            final EnumSet<Location> france,
            final EnumSet<Location> overseasFrance,
            final ImmutableList<SessionPricing> additionalFranceSessionPricings,
            final ImmutableList<SessionPricing> additionalOverseasFranceSessionPricings
    ) {
        // toArray produces the array that the LocationPricingHistory constructor receives, where
        // other histories pass the rows as separate arguments.
        final SessionPricing[] franceSessionPricings =
                ImmutableList.<SessionPricing>builder()
                        .add(
                                new SessionPricing(
                                        INITIAL_DATE,
                                        INITIAL_SPEECH_THERAPY_BASE_PRICE,
                                        INITIAL_SPEECH_THERAPY_TRAVEL_PRICE,
                                        SPEECH_THERAPY_ENHANCED_TRAVEL_PRICE,
                                        INITIAL_FRANCE_PHYSIOTHERAPY_STANDARD_KILOMETER_TRAVEL_PRICE,
                                        INITIAL_FRANCE_PHYSIOTHERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE,
                                        INITIAL_FRANCE_PHYSIOTHERAPY_HIKING_KILOMETER_TRAVEL_PRICE
                                )
                        )
                        .add(
                                new SessionPricing(
                                        SPEECH_THERAPY_DATE_REVISION_1,
                                        SPEECH_THERAPY_BASE_PRICE_REVISION_1,
                                        INITIAL_SPEECH_THERAPY_TRAVEL_PRICE,
                                        SPEECH_THERAPY_ENHANCED_TRAVEL_PRICE,
                                        INITIAL_FRANCE_PHYSIOTHERAPY_STANDARD_KILOMETER_TRAVEL_PRICE,
                                        INITIAL_FRANCE_PHYSIOTHERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE,
                                        INITIAL_FRANCE_PHYSIOTHERAPY_HIKING_KILOMETER_TRAVEL_PRICE
                                )
                        )
                        .add(
                                new SessionPricing(
                                        SPEECH_THERAPY_DATE_REVISION_2,
                                        SPEECH_THERAPY_BASE_PRICE_REVISION_2,
                                        INITIAL_SPEECH_THERAPY_TRAVEL_PRICE,
                                        SPEECH_THERAPY_ENHANCED_TRAVEL_PRICE,
                                        INITIAL_FRANCE_PHYSIOTHERAPY_STANDARD_KILOMETER_TRAVEL_PRICE,
                                        INITIAL_FRANCE_PHYSIOTHERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE,
                                        INITIAL_FRANCE_PHYSIOTHERAPY_HIKING_KILOMETER_TRAVEL_PRICE
                                )
                        )
                        .add(
                                new SessionPricing(
                                        SPEECH_THERAPY_DATE_REVISION_3,
                                        SPEECH_THERAPY_BASE_PRICE_REVISION_3,
                                        INITIAL_SPEECH_THERAPY_TRAVEL_PRICE,
                                        SPEECH_THERAPY_ENHANCED_TRAVEL_PRICE,
                                        INITIAL_FRANCE_PHYSIOTHERAPY_STANDARD_KILOMETER_TRAVEL_PRICE,
                                        INITIAL_FRANCE_PHYSIOTHERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE,
                                        INITIAL_FRANCE_PHYSIOTHERAPY_HIKING_KILOMETER_TRAVEL_PRICE
                                )
                        )
                        .add(
                                new SessionPricing(
                                        SPEECH_THERAPY_DATE_REVISION_4,
                                        FRANCE_SPEECH_THERAPY_BASE_PRICE_REVISION_4,
                                        PHYSIOTHERAPY_TRAVEL_PRICE_REVISION_2,
                                        SPEECH_THERAPY_ENHANCED_TRAVEL_PRICE,
                                        INITIAL_FRANCE_PHYSIOTHERAPY_STANDARD_KILOMETER_TRAVEL_PRICE,
                                        INITIAL_FRANCE_PHYSIOTHERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE,
                                        INITIAL_FRANCE_PHYSIOTHERAPY_HIKING_KILOMETER_TRAVEL_PRICE
                                )
                        )
                        .addAll(additionalFranceSessionPricings)
                        .build()
                        .toArray(new SessionPricing[0]);
        // Built with an ImmutableSet builder, which keeps first-insertion order, so the array
        // follows the add calls. An added row equal to an earlier one would appear only once.
        final SessionPricing[] overseasFrancePricings =
                ImmutableSet.<SessionPricing>builder()
                        .add(
                                new SessionPricing(
                                        INITIAL_DATE,
                                        INITIAL_SPEECH_THERAPY_BASE_PRICE,
                                        INITIAL_SPEECH_THERAPY_TRAVEL_PRICE,
                                        SPEECH_THERAPY_ENHANCED_TRAVEL_PRICE,
                                        INITIAL_OVERSEAS_FRANCE_PHYSIOTHERAPY_STANDARD_KILOMETER_TRAVEL_PRICE,
                                        INITIAL_OVERSEAS_FRANCE_PHYSIOTHERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE,
                                        INITIAL_OVERSEAS_FRANCE_PHYSIOTHERAPY_HIKING_KILOMETER_TRAVEL_PRICE
                                )
                        )
                        .add(
                                new SessionPricing(
                                        SPEECH_THERAPY_DATE_REVISION_1,
                                        SPEECH_THERAPY_BASE_PRICE_REVISION_1,
                                        INITIAL_SPEECH_THERAPY_TRAVEL_PRICE,
                                        SPEECH_THERAPY_ENHANCED_TRAVEL_PRICE,
                                        INITIAL_OVERSEAS_FRANCE_PHYSIOTHERAPY_STANDARD_KILOMETER_TRAVEL_PRICE,
                                        INITIAL_OVERSEAS_FRANCE_PHYSIOTHERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE,
                                        INITIAL_OVERSEAS_FRANCE_PHYSIOTHERAPY_HIKING_KILOMETER_TRAVEL_PRICE
                                )
                        )
                        .add(
                                new SessionPricing(
                                        SPEECH_THERAPY_DATE_REVISION_2,
                                        SPEECH_THERAPY_BASE_PRICE_REVISION_2,
                                        INITIAL_SPEECH_THERAPY_TRAVEL_PRICE,
                                        SPEECH_THERAPY_ENHANCED_TRAVEL_PRICE,
                                        INITIAL_OVERSEAS_FRANCE_PHYSIOTHERAPY_STANDARD_KILOMETER_TRAVEL_PRICE,
                                        INITIAL_OVERSEAS_FRANCE_PHYSIOTHERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE,
                                        INITIAL_OVERSEAS_FRANCE_PHYSIOTHERAPY_HIKING_KILOMETER_TRAVEL_PRICE
                                )
                        )
                        .add(
                                new SessionPricing(
                                        SPEECH_THERAPY_DATE_REVISION_3,
                                        SPEECH_THERAPY_BASE_PRICE_REVISION_3,
                                        INITIAL_SPEECH_THERAPY_TRAVEL_PRICE,
                                        SPEECH_THERAPY_ENHANCED_TRAVEL_PRICE,
                                        INITIAL_OVERSEAS_FRANCE_PHYSIOTHERAPY_STANDARD_KILOMETER_TRAVEL_PRICE,
                                        INITIAL_OVERSEAS_FRANCE_PHYSIOTHERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE,
                                        INITIAL_OVERSEAS_FRANCE_PHYSIOTHERAPY_HIKING_KILOMETER_TRAVEL_PRICE
                                )
                        )
                        .add(
                                new SessionPricing(
                                        SPEECH_THERAPY_DATE_REVISION_4,
                                        OVERSEAS_FRANCE_SPEECH_THERAPY_BASE_PRICE_REVISION_4,
                                        PHYSIOTHERAPY_TRAVEL_PRICE_REVISION_2,
                                        SPEECH_THERAPY_ENHANCED_TRAVEL_PRICE,
                                        INITIAL_OVERSEAS_FRANCE_PHYSIOTHERAPY_STANDARD_KILOMETER_TRAVEL_PRICE,
                                        INITIAL_OVERSEAS_FRANCE_PHYSIOTHERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE,
                                        INITIAL_OVERSEAS_FRANCE_PHYSIOTHERAPY_HIKING_KILOMETER_TRAVEL_PRICE
                                )
                        )
                        .addAll(additionalOverseasFranceSessionPricings)
                        .build()
                        .toArray(new SessionPricing[0]);

        // france and overseasFrance are the shared sets from the initializer, so these histories
        // cover the same locations as the hand-built ones.
        return new SessionTypePricingHistory(
                sessionCodes,
                new LocationPricingHistory(
                        france,
                        franceSessionPricings
                ),
                new LocationPricingHistory(
                        overseasFrance,
                        overseasFrancePricings
                )
        );
    }

    /**
     * Single-row pricing for flat-rate speech codes dated NEW_SESSION_TYPES_DATE, with basic
     * travel 2_50, enhanced 4_00 and France speech kilometer rates 38/61/335. For FPH the base is
     * 100_00.
     */
    private static SessionPricing buildNewFranceSpeechTherapyPricing(final int basePrice) {
        return new SessionPricing(
                NEW_SESSION_TYPES_DATE,
                basePrice,
                PHYSIOTHERAPY_TRAVEL_PRICE_REVISION_2,
                PHYSIOTHERAPY_ENHANCED_TRAVEL_PRICE,
                FRANCE_SPEECH_THERAPY_STANDARD_KILOMETER_TRAVEL_PRICE_REVISION_1,
                FRANCE_SPEECH_THERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE_REVISION_1,
                FRANCE_SPEECH_THERAPY_HIKING_KILOMETER_TRAVEL_PRICE_REVISION_1
        );
    }

    /**
     * Same as the France builder except for the kilometer rates (43/66/335). Callers pass the same
     * base constant to both builders, so FOH, for example, is 50_00 in every location.
     */
    private static SessionPricing buildNewOverseasFranceSpeechTherapyPricing(final int basePrice) {
        return new SessionPricing(
                NEW_SESSION_TYPES_DATE,
                basePrice,
                PHYSIOTHERAPY_TRAVEL_PRICE_REVISION_2,
                PHYSIOTHERAPY_ENHANCED_TRAVEL_PRICE,
                OVERSEAS_FRANCE_SPEECH_THERAPY_STANDARD_KILOMETER_TRAVEL_PRICE_REVISION_1,
                OVERSEAS_FRANCE_SPEECH_THERAPY_MOUNTAIN_KILOMETER_TRAVEL_PRICE_REVISION_1,
                OVERSEAS_FRANCE_SPEECH_THERAPY_HIKING_KILOMETER_TRAVEL_PRICE_REVISION_1
        );
    }

    /**
     * Returns the base amount of the row the registry selects. For example, TMO in FRANCE has rows
     * with 220, 235, 237, 240 and 250, and finally 250 again (260 - 10) dated 2024-01-26.
     */
    int computeBasePrice(
            final String sessionCode,
            final Location patientLocation,
            final LocalDate date
    ) {
        return computePrice(sessionCode, patientLocation, date, SessionPricing::basePrice);
    }

    /**
     * Depends only on sessionCode; the patient's location and the date have no effect.
     */
    int computePublicHolidayExtraPrice(
            final String sessionCode
    ) {

        // Any of the 27 physiotherapy codes yields 7_62, so RQD and FRD get the extra even though
        // their base amounts are flat.
        if (ALL_PHYSIOTHERAPY_SESSION_TYPES.contains(sessionCode)) {
            return PHYSIOTHERAPY_PUBLIC_HOLIDAY_EXTRA_PRICE;
        }
        // A null code fails the set lookup and then throws NullPointerException here. Speech codes
        // such as AMO fall through to 0.
        if (sessionCode.equals(ORTHOPTICS_SESSION_TYPE)) {
            return ORTHOPTICS_PUBLIC_HOLIDAY_EXTRA_PRICE;
        }
        // Covers every speech code and any code unknown to the registry.
        return EMPTY_PRICE;
    }

    /**
     * Mirrors computePublicHolidayExtraPrice. For example, AMK gives 9_15, AMY gives 9_15 and AMO
     * gives 0.
     */
    int computeNightExtraPrice(
            final String sessionCode
    ) {
        if (ALL_PHYSIOTHERAPY_SESSION_TYPES.contains(sessionCode)) {
            return PHYSIOTHERAPY_NIGHT_EXTRA_PRICE;
        }
        if (sessionCode.equals(ORTHOPTICS_SESSION_TYPE)) {
            return ORTHOPTICS_NIGHT_EXTRA_PRICE;
        }
        return EMPTY_PRICE;
    }

    /**
     * Chooses which travel amount to read from the matched row according to the raw travel code.
     * Codes outside both groups give 0 without consulting the registry.
     */
    int computeTravelAllowancePrice(
            final String sessionCode,
            final String rawTravelCode,
            final Location patientLocation,
            final LocalDate date
    ) {
        // A String switch throws NullPointerException on a null rawTravelCode. Matching is exact
        // and case-sensitive, so "ifd" gives 0.
        return switch (rawTravelCode) {
            // Basic allowance codes. For example, AMK in FRANCE matched to the 2012-07-15 row
            // gives 2_50.
            case "D", "IFD", "IFA" ->
                    computePrice(sessionCode, patientLocation, date, SessionPricing::basicTravelAllowancePrice);
            // Enhanced codes read enhancedTravelAllowancePrice. That amount is 0 in the built-in
            // speech rows and in the orthoptics rows, so IFO returns 0 for them even when a row
            // matches.
            case "IFO", "IFN", "IFR", "IFS", "IFP", "IFV" ->
                    computePrice(sessionCode, patientLocation, date, SessionPricing::enhancedTravelAllowancePrice);
            // Also covers the empty string.
            default -> EMPTY_PRICE;
        };
    }

    /**
     * There is no distance parameter, so the caller receives the standard per-kilometer rate of
     * the matched row, not a total.
     */
    int computeStandardKilometerTravelAllowancePrice(
            final String sessionCode,
            final Location patientLocation,
            final LocalDate date
    ) {
        return computePrice(sessionCode, patientLocation, date, SessionPricing::standardKilometerTravelAllowancePrice);
    }

    /**
     * Mountain rate of the matched row; for example, 61 for a France physiotherapy row dated
     * 2003-06-21 or later.
     */
    int computeMountainKilometerTravelAllowancePrice(
            final String sessionCode,
            final Location patientLocation,
            final LocalDate date
    ) {
        return computePrice(sessionCode, patientLocation, date, SessionPricing::mountainKilometerTravelAllowancePrice);
    }

    /**
     * Hiking rate of the matched row, which is 335 in every row built from REVISION_1 constants
     * and 107 in the earlier rows.
     */
    int computeHikingKilometerTravelAllowancePrice(
            final String sessionCode,
            final Location patientLocation,
            final LocalDate date
    ) {
        return computePrice(sessionCode, patientLocation, date, SessionPricing::hikingKilometerTravelAllowancePrice);
    }


    // Unknown session type, location or date yields an empty price.
    private Integer computePrice(
            final String sessionCode,
            final Location patientLocation,
            final LocalDate date,
            final Function<SessionPricing, Integer> priceExtractor
    ) {
        // map turns a null extractor result into an empty Optional, and orElse then supplies
        // EMPTY_PRICE. The Integer is therefore never null, and the int-returning callers cannot
        // throw on unboxing.
        return SESSION_TYPES_PRICING_HISTORY_REGISTRY
                .findPricingForSessionTypeLocationAndDate(sessionCode, patientLocation, date)
                .map(priceExtractor)
                .orElse(EMPTY_PRICE);
    }
}
