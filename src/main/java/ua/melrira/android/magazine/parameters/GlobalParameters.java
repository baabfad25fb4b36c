/*
 * Holds app-wide constants and mutable static flags, and lazily builds the option arrays for
 * "from" and "to" bounds of year, price, seats, tonnage, mileage, capacity, engine size and
 * length. Each public getter returns its cached static array if one exists. On the first call it
 * fills a LinkedList with a sentinel entry (Type.LOW for From, Type.HIGH for To, and none for the
 * years To list), then the CONCRETE_VALUE entries from a private create helper, and copies the
 * list into a presized array that it stores and returns. Private add helpers wrap each raw number
 * in its Selectable type. Year lists depend on CurrentYear.get() at the moment of the first call
 * and are not rebuilt afterwards.
 */
package ua.melrira.android.magazine.parameters;

import java.util.LinkedList;
import java.util.List;

import ua.melrira.android.magazine.data.Money;
import ua.melrira.android.magazine.data.SelectableCapacity;
import ua.melrira.android.magazine.data.SelectableEngineCapacity;
import ua.melrira.android.magazine.data.SelectableEngineCapacity2;
import ua.melrira.android.magazine.data.SelectableLength;
import ua.melrira.android.magazine.data.SelectableMileage;
import ua.melrira.android.magazine.data.SelectableMoney;
import ua.melrira.android.magazine.data.SelectableSeats;
import ua.melrira.android.magazine.data.SelectableTonnage;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.SelectableYear;
import ua.melrira.android.magazine.data.Usd;
import ua.melrira.android.magazine.utils.CurrentYear;

/**
 * Used only through static members; nothing in this class creates an instance, and no method here
 * reads or writes the flag and counter fields declared above the cache arrays.
 */
public class GlobalParameters {
    /**
     * Measured in megabytes as a float, so 0.1f means a tenth of a megabyte of free space.
     */
    public static final float SD_CARD_FREE_MEGABYTES_REQUIRED = 0.1f;
    public static final String mActionSuffix = "";

    public static final String ABAZAR_BANNER = "YOUR_ADMOB_PUBLISHER_ID";
    public static final String ABAZAR_INTERSTITIAL_BANNER = "/YOUR_DFP_NETWORK_CODE/YOUR_INTERSTITIAL_AD_UNIT";

    //google analytics
    public static final String  UA_GA_AB ="UA-XXXXXXX-X";

    /**
     * As a static final primitive initialised with a literal, this is a compile-time constant that
     * other classes inline when compiled, so changing it needs every class that reads it to be
     * rebuilt.
     */
    public static final boolean TRACKING_ON = true;

    //Subscriptions
    public static final boolean useBillingV1 = false; //true - BillingV1, false - BillingV2

    /**
     * Mutable and process-wide; it starts false and stays false unless code outside this class
     * assigns it.
     */
    public static boolean mSubscriptionsNew = false;

    /**
     * Compile-time int thresholds; with a value of 1, any count of at least one meets a
     * greater-or-equal test, while the two thresholds of 11 need at least eleven items.
     */
    public static final int SHOW_MAKES_OR_MODELS_IF_COUNT_GREATER_OR_EQUAL = 1;
    public static final int SHOW_SUBCLASSES_OR_TYPES_IF_COUNT_GREATER_OR_EQUAL = 11;
    public static final int SHOW_MAKES_OR_MODELS_POPULAR_IF_COUNT_GREATER_OR_EQUAL = 11;

    /**
     * Upper limit of 20 kept as a constant so that every reader shares one cap.
     */
    public static final int SEARCH_HISTORY_RECORDS_MAX_NUMBER = 20;

    /**
     * A fixed size of 50000 for buffers; as a final int it is inlined wherever it is used.
     */
    public static final int BUFFER_BIG_ENOUGH = 50000;
    /**
     * Mutable counter that starts at 0; nothing in this class changes it.
     */
    public static int mNewVersionFirstLunch = 0;

    /**
     * The four width constants form a descending set: 300, then 150, then 60 for both thumbnails
     * and search.
     */
    public static final int mPrefWidth_LG_SlowInet = 300;

    public static final int mPrefWidth_G_SlowInet = 150;

    public static final int mPrefWidth_Thumb_SlowInet = 60;

    public static final int mPrefWidth_Search_SlowInet = 60;

    /**
     * Defaults to null; no method here assigns it, so readers must allow for null until some other
     * code sets it.
     */
    public static String mVersionNumber;

    /**
     * Declared as boxed Integer rather than int, so these are not compile-time constants and are
     * not inlined. The value 0 falls inside the Integer cache, so autoboxing yields the shared
     * cached instance.
     */
    public static final Integer GMAPS_MODE = 0;
    public static final Integer GA_MODE = 0;

    /**
     * The product 2000*1000*1000 is evaluated in int arithmetic and only then widened to long. It
     * equals 2,000,000,000, which is below Integer.MAX_VALUE (2,147,483,647), so no wrap occurs. A
     * larger factor would wrap unless one operand were written as a long literal.
     */
    public static final long mSlowInetLevel  = 2000*1000*1000;

    /**
     * Mutable layout flag that starts false; as with the other non-final statics, any class can
     * change it and the change is seen app-wide.
     */
    public static boolean bMultiLayout = false;

    /**
     * Mutable theme index starting at 1; this class only supplies the initial value.
     */
    public static int mTheme = 1;

    /**
     * Speed level starts at 1 and the measurement value at 0L; both are public mutable statics
     * that this class never updates.
     */
    public static int mInetSpeed = 1;
    public static long mInetSpeedToMeasure = 0L;
    /**
     * Process-wide state flag and counter with defaults of false and 0; they are not reset by any
     * method here.
     */
    public static boolean mVehicleActivityDestroyed = false;
    public static int initialized = 0;

    public static String AdMediatrafficEntryPointUrl = "http://s.mediatraffic.com.ua/s?s21&f0&z0&m3&c0&pmobile";
    public static String AdMediatrafficEntryPointUrl2 = "http://s.mediatraffic.com.ua/s?v2&s75&psecond_screens&f0&m3&c0";

    public static final int MEDIATRAFFIC_OFFSET = 7;

    public static int MEDIATRAFFIC_M = 0;

    public static boolean MEDIATRAFFIC_ON = false;

    public static boolean ADRIVER_ON = false;

    public static boolean ADMOB_ON = false;

    public static String EPOM_MAKE = "";

    public static String EPOM_RUBRIC = "";

    public static boolean EPOM_ON = false;

    public static boolean EPOM_BIG_ON = false;

    public static boolean USE_DFP =true;

    /**
     * Starts false and is not set anywhere in this class.
     */
    public static boolean GOT_TABLET = false;

    public static int EPOM_BIG_TIMES = 0;

    public static boolean EPOM_GPS_PERMITTED = false; 
    
    /**
     * Counters that start at 0 and live for the whole process, since static fields are not reset
     * between uses of the class.
     */
    public static int mInterstitialBannerLunch = 0;

    public static int mActionsCounter = 0;

    /**
     * Compile-time constant of 1, inlined into any class that reads it.
     */
    public static final int NOTICE_UP_MODE = 1;

    /**
     * Two-valued marker for the lower or upper side of a range; the getters below encode that side
     * in their method names rather than taking this enum.
     */
    public enum RangeBound {
        BOUND_FROM,
        BOUND_TO
    }

    /**
     * Each cache array stays null until its getter first runs, and the same instance is returned
     * on every later call, so a change a caller makes to an element or slot is seen by all later
     * callers. The fields are package-private, so setting one back to null from this package makes
     * the next getter call rebuild it.
     */
    static SelectableYear[] selectableYearsFrom = null;
    static SelectableYear[] selectableYearsTo = null;
    static SelectableMoney[] selectablePricesFrom = null;
    static SelectableMoney[] selectablePricesTo = null;
    static SelectableSeats[] selectableSeatssFrom = null;
    static SelectableSeats[] selectableSeatssTo = null;
    static SelectableTonnage[] selectableTonnagesFrom = null;
    static SelectableTonnage[] selectableTonnagesTo = null;
    static SelectableMileage[] selectableMileagesFrom = null;
    static SelectableMileage[] selectableMileagesTo = null;
    static SelectableTonnage[] selectableTonnages2From = null;
    static SelectableTonnage[] selectableTonnages2To = null;
    static SelectableMileage[] selectableMileages2From = null;
    static SelectableMileage[] selectableMileages2To = null;
    static SelectableTonnage[] selectableTonnages3From = null;
    static SelectableTonnage[] selectableTonnages3To = null;
    static SelectableMileage[] selectableMileages3From = null;
    static SelectableMileage[] selectableMileages3To = null;
    static SelectableMileage[] selectableMileagesMotoFrom = null;
    static SelectableMileage[] selectableMileagesMotoTo = null;
    static SelectableCapacity[] selectableCapacitiesFrom = null;
    static SelectableCapacity[] selectableCapacitiesTo = null;
    static SelectableEngineCapacity2[] selectableEngineCapacitiesFrom = null;
    static SelectableEngineCapacity2[] selectableEngineCapacitiesTo = null;
    static SelectableEngineCapacity2[] selectableEngineBusCapacitiesFrom = null;
    static SelectableEngineCapacity2[] selectableEngineBusCapacitiesTo = null;
    static SelectableEngineCapacity2[] selectableEngineTruckCapacitiesFrom = null;
    static SelectableEngineCapacity2[] selectableEngineTruckCapacitiesTo = null;
    static SelectableEngineCapacity[] selectableEngineMotoCapacitiesFrom = null;
    static SelectableEngineCapacity[] selectableEngineMotoCapacitiesTo = null;
    static SelectableLength[] selectableLengthsFrom = null;
    static SelectableLength[] selectableLengthsTo = null;


    /**
     * Appends 7, 15 and 30 in ascending order as CONCRETE_VALUE seat counts after whatever
     * sentinel the caller has already added.
     */
    private static void createSeatss(List<SelectableSeats> selectableSeatssList) {
        final int[] seatssCounts = new int[] { 7, 15, 30 };
        for (int seatsCount : seatssCounts) {
            addSeats(selectableSeatssList, seatsCount);
        }
    }


    /**
     * Base tonnage set of five float values from 0.3 to 5; the int literals 3 and 5 are widened to
     * float in the array initialiser.
     */
    private static void createTonnages(List<SelectableTonnage> selectableTonnagesList) {
        final float[] tonnages = new float[] { 0.3f, 0.7f, 1.5f, 3, 5 };
        for (float tonnage : tonnages) {
            addTonnage(selectableTonnagesList, tonnage);
        }
    }

    /**
     * Same five values as createTonnages plus 10, giving six entries, which keeps the first five
     * positions aligned with the base set.
     */
    private static void createTonnages3(List<SelectableTonnage> selectableTonnagesList) {
        final float[] tonnages = new float[] { 0.3f, 0.7f, 1.5f, 3, 5, 10f };
        for (float tonnage : tonnages) {
            addTonnage(selectableTonnagesList, tonnage);
        }
    }

    /**
     * A separate, coarser scale (0.5, 3, 10, 20, 30) that shares only the value 3 with the other
     * tonnage sets.
     */
    private static void createTonnages2(List<SelectableTonnage> selectableTonnagesList) {
        final float[] tonnages = new float[] { 0.5f, 3, 10, 20, 30};
        for (float tonnage : tonnages) {
            addTonnage(selectableTonnagesList, tonnage);
        }
    }

    /**
     * Eleven ascending mileages starting at 0, so the finished lists hold two entries with value 0
     * that differ only in their Type: the sentinel and the concrete 0.
     */
    private static void createMileages(List<SelectableMileage> selectableMileagesList) {
        final int[] mileages = new int[] { 0, 1, 5, 10, 25, 50, 100, 150, 250, 500, 1000};
        for (int mileage : mileages) {
            addMileage(selectableMileagesList, mileage);
        }
    }

    /**
     * Shorter six-step scale, 0 to 100, used for the moto mileage lists.
     */
    private static void createMileagesMoto(List<SelectableMileage> selectableMileagesList) {
        final int[] mileages = new int[] { 0, 1, 3, 10, 30, 100};
        for (int mileage : mileages) {
            addMileage(selectableMileagesList, mileage);
        }
    }

    /**
     * Three ascending capacities: 3, 10 and 30.
     */
    private static void createCapacities(List<SelectableCapacity> selectableCapacitiesList) {
        final int[] capacities = new int[] { 3, 10, 30 };
        for (int capacity : capacities) {
            addCapacity(selectableCapacitiesList, capacity);
        }
    }

    /**
     * Seven ascending float engine sizes from 1.0 to 3.0, wrapped by addEngineCapacity2.
     */
    private static void createEngineCapacities(List<SelectableEngineCapacity2> selectableEngineCapacitiesList) {
        final float[] ec = new float[] { 1.0f, 1.5f, 1.8f, 2.0f, 2.2f, 2.5f, 3.0f };
        for (float engineCapacity : ec) {
            addEngineCapacity2(selectableEngineCapacitiesList, engineCapacity);
        }
    }

    /**
     * Three float sizes (2.0, 3.5 and 5.0) for the bus lists; the 2.0 value also appears in the
     * general engine set.
     */
    private static void createEngineBusCapacities(List<SelectableEngineCapacity2> selectableEngineCapacitiesList) {
        final float[] ec = new float[] { 2.0f, 3.5f, 5.0f };
        for (float engineCapacity : ec) {
            addEngineCapacity2(selectableEngineCapacitiesList, engineCapacity);
        }
    }

    /**
     * Only two float values, 8.2 and 15, so the truck lists have three entries with their
     * sentinel.
     */
    private static void createEngineTruckCapacities(List<SelectableEngineCapacity2> selectableEngineCapacitiesList) {
        final float[] ec = new float[] { 8.2f, 15f };
        for (float engineCapacity : ec) {
            addEngineCapacity2(selectableEngineCapacitiesList, engineCapacity);
        }
    }

    /**
     * Whole-number sizes (50, 250, 500 and 1000) wrapped in the int-based
     * SelectableEngineCapacity, not the float-based variant used by the other engine sets.
     */
    private static void createEngineMotoCapacities(List<SelectableEngineCapacity> selectableEngineCapacitiesList) {
        final int[] ec = new int[] { 50, 250, 500, 1000 };
        for (int engineCapacity : ec) {
            addEngineCapacity(selectableEngineCapacitiesList, engineCapacity);
        }
    }

    private static void createLengths(List<SelectableLength> selectableLengthsList) {
        final int[] lengths = new int[] { 2, 5, 10, 30 };
        for (int length : lengths) {
            addLength(selectableLengthsList, length);
        }
    }

    /**
     * Produces years in ascending order: eight fixed anchors, then every year from 1981 up to the
     * current one.
     */
    private static void createYears(List<SelectableYear> selectableYearsList) {
        // top years of previous century
        {
            // The fixed anchors end at 1980, so they never overlap the yearly loop that starts at
            // 1981.
            final int[] years = new int[] { 1921, 1930, 1940, 1950, 1960, 1970, 1975, 1980 };
            for (int year : years) {
                addYear(selectableYearsList, year);
            }
        }
        // all years from 1981
        {
            int year = 1981;
            // CurrentYear.get() is called again on every pass. If it returns a value below 1981,
            // the loop adds nothing and only the eight anchors remain.
            while (year <= CurrentYear.get()) {
                addYear(selectableYearsList, year);
                ++year;
            }
        }
    }


    /**
     * Produces the same years as createYears but in descending order: current year down to 1981,
     * then the fixed older anchors.
     */
    private static void createYears2(List<SelectableYear> selectableYearsList) {
        {
            // CurrentYear.get() is read once here. If it returns Y of 1981 or later, the loop adds
            // Y−1980 entries; if Y is below 1981, it adds none.
            int year =  CurrentYear.get(); //top year to 1981
            while(year>= 1981) {
                addYear(selectableYearsList, year);
                --year;
            }
        }
        // lower years of previous century
        {
            // The descending anchors start at 1980, one below the last year the loop can add, so
            // no year appears twice.
            final int[] years = new int[] { 1980, 1975, 1970, 1960, 1950, 1940, 1930, 1921 };
            for (int year : years) {
                addYear(selectableYearsList, year);
            }
        }
    }

    /**
     * Same descending order as createYears2, but the top entry is built with Type.ANY through
     * addYear2 instead of Type.CONCRETE_VALUE.
     */
    private static void createYears3(List<SelectableYear> selectableYearsList) {
        {
            int year =  CurrentYear.get(); //top year to 1981
            while(year>= 1981) {
                // Compares against a fresh CurrentYear.get() call on each pass; while that value
                // is steady, only the first, highest year matches and is marked ANY.
                if(year == CurrentYear.get()) {
                    addYear2(selectableYearsList, year);
                } else {
                    addYear(selectableYearsList, year);
                }
                --year;
            }
        }
        // lower years of previous century
        {
            final int[] years = new int[] { 1980, 1975, 1970, 1960, 1950, 1940, 1930, 1921 };
            for (int year : years) {
                addYear(selectableYearsList, year);
            }
        }
    }


    /**
     * Thirty-two ascending whole-dollar amounts from 500 to 200000. The step grows from 1000 to
     * 2500, then 5000, and then larger jumps above 60000.
     */
    private static void createPrices(List<SelectableMoney> selectablePricesList) {
        final int[] prices = new int[] { 500, 1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000, 11000, 12000, 13000, 14000, 15000, 17500, 20000, 22500, 25000, 27500, 30000, 35000, 40000, 45000, 50000, 55000, 60000, 80000, 100000, 150000, 200000 };
        for (int price : prices) {
            addPrice(selectablePricesList, price);
        }
    }

    /**
     * Lazily built and cached. The result is a LOW sentinel with year 0, then the years from
     * createYears2. For a current year Y of 1981 or later, that is 1 + (Y−1980) + 8 entries.
     */
    public static SelectableYear[] getSelectableYearsFrom() {
        if (selectableYearsFrom != null) {
            return selectableYearsFrom;
        }
        List<SelectableYear> selectableYearsList = new LinkedList<SelectableYear>();
        selectableYearsList.add(new SelectableYear(SelectableValue.Type.LOW, 0));
        createYears2(selectableYearsList);

        // The array is sized exactly to the list, so toArray fills this same array in place. If it
        // were smaller, toArray would return a new array and the cached field would be left
        // holding nulls.
        selectableYearsFrom = new SelectableYear[selectableYearsList.size()];
        selectableYearsList.toArray(GlobalParameters.selectableYearsFrom);

        return selectableYearsFrom;
    }

    /**
     * Unlike every other To getter, this one adds no HIGH sentinel, so element 0 is the current
     * year itself rather than an open upper bound.
     */
    public static SelectableYear[] getSelectableYearsTo() {
        if (selectableYearsTo != null) {
            return selectableYearsTo;
        }
        List<SelectableYear> selectableYearsList = new LinkedList<SelectableYear>();
        createYears2(selectableYearsList);

        selectableYearsTo = new SelectableYear[selectableYearsList.size()];
        selectableYearsList.toArray(GlobalParameters.selectableYearsTo);

        return selectableYearsTo;
    }

    /**
     * The LOW sentinel carries a zero Money amount in Usd, followed by the 32 prices, for 33
     * entries in all.
     */
    public static SelectableMoney[] getSelectablePricesFrom() {
        if (selectablePricesFrom != null) {
            return selectablePricesFrom;
        }
        List<SelectableMoney> selectablePricesList = new LinkedList<SelectableMoney>();
        // The cast to long matches the Money amount type; every price entry gets its own new Usd
        // instance.
        selectablePricesList.add(new SelectableMoney(SelectableValue.Type.LOW, new Money((long)0, new Usd())));
        createPrices(selectablePricesList);

        selectablePricesFrom = new SelectableMoney[selectablePricesList.size()];
        selectablePricesList.toArray(GlobalParameters.selectablePricesFrom);

        return selectablePricesFrom;
    }

    /**
     * Mirrors the From list, but its sentinel is Type.HIGH; the amount 0 is only a placeholder
     * value, since the Type marks the bound.
     */
    public static SelectableMoney[] getSelectablePricesTo() {
        if (selectablePricesTo != null) {
            return selectablePricesTo;
        }
        List<SelectableMoney> selectablePricesList = new LinkedList<SelectableMoney>();
        selectablePricesList.add(new SelectableMoney(SelectableValue.Type.HIGH, new Money((long)0, new Usd())));
        createPrices(selectablePricesList);

        selectablePricesTo = new SelectableMoney[selectablePricesList.size()];
        selectablePricesList.toArray(GlobalParameters.selectablePricesTo);

        return selectablePricesTo;
    }


    /**
     * Four entries: a LOW sentinel with 0, then 7, 15 and 30.
     */
    public static SelectableSeats[] getSelectableSeatssFrom() {
        if (selectableSeatssFrom != null) {
            return selectableSeatssFrom;
        }
        List<SelectableSeats> selectableSeatssList = new LinkedList<SelectableSeats>();
        selectableSeatssList.add(new SelectableSeats(SelectableValue.Type.LOW, 0));
        createSeatss(selectableSeatssList);

        selectableSeatssFrom = new SelectableSeats[selectableSeatssList.size()];
        selectableSeatssList.toArray(GlobalParameters.selectableSeatssFrom);

        return selectableSeatssFrom;
    }


    /**
     * Same three seat counts behind a HIGH sentinel with 0.
     */
    public static SelectableSeats[] getSelectableSeatssTo() {
        if (selectableSeatssTo != null) {
            return selectableSeatssTo;
        }
        List<SelectableSeats> selectableSeatssList = new LinkedList<SelectableSeats>();
        selectableSeatssList.add(new SelectableSeats(SelectableValue.Type.HIGH, 0));
        createSeatss(selectableSeatssList);

        selectableSeatssTo = new SelectableSeats[selectableSeatssList.size()];
        selectableSeatssList.toArray(GlobalParameters.selectableSeatssTo);

        return selectableSeatssTo;
    }

    /**
     * Six entries: a LOW sentinel with 0f, then the five base tonnages.
     */
    public static SelectableTonnage[] getSelectableTonnagesFrom() {
        if (selectableTonnagesFrom != null) {
            return selectableTonnagesFrom;
        }
        List<SelectableTonnage> selectableTonnagesList = new LinkedList<SelectableTonnage>();
        selectableTonnagesList.add(new SelectableTonnage(SelectableValue.Type.LOW, 0f));
        createTonnages(selectableTonnagesList);

        selectableTonnagesFrom = new SelectableTonnage[selectableTonnagesList.size()];
        selectableTonnagesList.toArray(GlobalParameters.selectableTonnagesFrom);

        return selectableTonnagesFrom;
    }

    /**
     * Uses the coarser 0.5 to 30 scale, so the arrays from this getter and
     * getSelectableTonnagesFrom are not interchangeable by index beyond the sentinel.
     */
    public static SelectableTonnage[] getSelectableTonnages2From() {
        if (selectableTonnages2From != null) {
            return selectableTonnages2From;
        }
        List<SelectableTonnage> selectableTonnagesList = new LinkedList<SelectableTonnage>();
        selectableTonnagesList.add(new SelectableTonnage(SelectableValue.Type.LOW, 0f));
        createTonnages2(selectableTonnagesList);

        selectableTonnages2From = new SelectableTonnage[selectableTonnagesList.size()];
        selectableTonnagesList.toArray(GlobalParameters.selectableTonnages2From);

        return selectableTonnages2From;
    }

    /**
     * Seven entries: a LOW sentinel, then the base tonnages plus 10.
     */
    public static SelectableTonnage[] getSelectableTonnages3From() {
        if (selectableTonnages3From != null) {
            return selectableTonnages3From;
        }
        List<SelectableTonnage> selectableTonnagesList = new LinkedList<SelectableTonnage>();
        selectableTonnagesList.add(new SelectableTonnage(SelectableValue.Type.LOW, 0f));
        createTonnages3(selectableTonnagesList);

        selectableTonnages3From = new SelectableTonnage[selectableTonnagesList.size()];
        selectableTonnagesList.toArray(GlobalParameters.selectableTonnages3From);

        return selectableTonnages3From;
    }
    /**
     * HIGH sentinel and the base five tonnages; each To tonnage getter pairs by content with the
     * From getter that calls the same create helper.
     */
    public static SelectableTonnage[] getSelectableTonnagesTo() {
        if (selectableTonnagesTo != null) {
            return selectableTonnagesTo;
        }
        List<SelectableTonnage> selectableTonnagesList = new LinkedList<SelectableTonnage>();
        selectableTonnagesList.add(new SelectableTonnage(SelectableValue.Type.HIGH, 0f));
        createTonnages(selectableTonnagesList);

        selectableTonnagesTo = new SelectableTonnage[selectableTonnagesList.size()];
        selectableTonnagesList.toArray(GlobalParameters.selectableTonnagesTo);

        return selectableTonnagesTo;
    }

    /**
     * Pairs with getSelectableTonnages2From: same createTonnages2 values behind a HIGH sentinel.
     */
    public static SelectableTonnage[] getSelectableTonnages2To() {
        if (selectableTonnages2To != null) {
            return selectableTonnages2To;
        }
        List<SelectableTonnage> selectableTonnagesList = new LinkedList<SelectableTonnage>();
        selectableTonnagesList.add(new SelectableTonnage(SelectableValue.Type.HIGH, 0f));
        createTonnages2(selectableTonnagesList);

        selectableTonnages2To = new SelectableTonnage[selectableTonnagesList.size()];
        selectableTonnagesList.toArray(GlobalParameters.selectableTonnages2To);

        return selectableTonnages2To;
    }

    /**
     * Pairs with getSelectableTonnages3From, with seven entries including the HIGH sentinel.
     */
    public static SelectableTonnage[] getSelectableTonnages3To() {
        if (selectableTonnages3To != null) {
            return selectableTonnages3To;
        }
        List<SelectableTonnage> selectableTonnagesList = new LinkedList<SelectableTonnage>();
        selectableTonnagesList.add(new SelectableTonnage(SelectableValue.Type.HIGH, 0f));
        createTonnages3(selectableTonnagesList);

        selectableTonnages3To = new SelectableTonnage[selectableTonnagesList.size()];
        selectableTonnagesList.toArray(GlobalParameters.selectableTonnages3To);

        return selectableTonnages3To;
    }

    /**
     * LOW sentinel with 0, then 3, 10 and 30.
     */
    public static SelectableCapacity[] getSelectableCapacitiesFrom() {
        if (selectableCapacitiesFrom != null) {
            return selectableCapacitiesFrom;
        }
        List<SelectableCapacity> selectableCapacitiesList = new LinkedList<SelectableCapacity>();
        selectableCapacitiesList.add(new SelectableCapacity(SelectableValue.Type.LOW, 0));
        createCapacities(selectableCapacitiesList);

        selectableCapacitiesFrom = new SelectableCapacity[selectableCapacitiesList.size()];
        selectableCapacitiesList.toArray(GlobalParameters.selectableCapacitiesFrom);

        return selectableCapacitiesFrom;
    }


    /**
     * HIGH sentinel with 0, then the same three capacities.
     */
    public static SelectableCapacity[] getSelectableCapacitiesTo() {
        if (selectableCapacitiesTo != null) {
            return selectableCapacitiesTo;
        }
        List<SelectableCapacity> selectableCapacitiesList = new LinkedList<SelectableCapacity>();
        selectableCapacitiesList.add(new SelectableCapacity(SelectableValue.Type.HIGH, 0));
        createCapacities(selectableCapacitiesList);

        selectableCapacitiesTo = new SelectableCapacity[selectableCapacitiesList.size()];
        selectableCapacitiesList.toArray(GlobalParameters.selectableCapacitiesTo);

        return selectableCapacitiesTo;
    }

    /**
     * LOW sentinel, then the lengths 2, 5, 10 and 30, for five entries.
     */
    public static SelectableLength[] getSelectableLengthsFrom() {
        if (selectableLengthsFrom != null) {
            return selectableLengthsFrom;
        }
        List<SelectableLength> selectableLengthsList = new LinkedList<SelectableLength>();
        selectableLengthsList.add(new SelectableLength(SelectableValue.Type.LOW, 0));
        createLengths(selectableLengthsList);

        selectableLengthsFrom = new SelectableLength[selectableLengthsList.size()];
        selectableLengthsList.toArray(GlobalParameters.selectableLengthsFrom);

        return selectableLengthsFrom;
    }


    /**
     * Same four lengths behind a HIGH sentinel.
     */
    public static SelectableLength[] getSelectableLengthsTo() {
        if (selectableLengthsTo != null) {
            return selectableLengthsTo;
        }
        List<SelectableLength> selectableLengthsList = new LinkedList<SelectableLength>();
        selectableLengthsList.add(new SelectableLength(SelectableValue.Type.HIGH, 0));
        createLengths(selectableLengthsList);

        selectableLengthsTo = new SelectableLength[selectableLengthsList.size()];
        selectableLengthsList.toArray(GlobalParameters.selectableLengthsTo);

        return selectableLengthsTo;
    }

    /**
     * Twelve entries: the LOW sentinel with 0 and the eleven mileages, whose first concrete value
     * is also 0. Code that matches by value alone would hit the sentinel first.
     */
    public static SelectableMileage[] getSelectableMileagesFrom() {
        if (selectableMileagesFrom != null) {
            return selectableMileagesFrom;
        }
        List<SelectableMileage> selectableMileagesList = new LinkedList<SelectableMileage>();
        selectableMileagesList.add(new SelectableMileage(SelectableValue.Type.LOW, 0));
        createMileages(selectableMileagesList);

        selectableMileagesFrom = new SelectableMileage[selectableMileagesList.size()];
        selectableMileagesList.toArray(GlobalParameters.selectableMileagesFrom);

        return selectableMileagesFrom;
    }


    /**
     * HIGH sentinel followed by the same eleven mileages, including a concrete 0 at index 1.
     */
    public static SelectableMileage[] getSelectableMileagesTo() {
        if (selectableMileagesTo != null) {
            return selectableMileagesTo;
        }
        List<SelectableMileage> selectableMileagesList = new LinkedList<SelectableMileage>();
        selectableMileagesList.add(new SelectableMileage(SelectableValue.Type.HIGH, 0));
        createMileages(selectableMileagesList);

        selectableMileagesTo = new SelectableMileage[selectableMileagesList.size()];
        selectableMileagesList.toArray(GlobalParameters.selectableMileagesTo);

        return selectableMileagesTo;
    }

    /**
     * Seven entries: a LOW sentinel, then the moto scale from 0 to 100.
     */
    public static SelectableMileage[] getSelectableMileagesMotoFrom() {
        if (selectableMileagesMotoFrom != null) {
            return selectableMileagesMotoFrom;
        }
        List<SelectableMileage> selectableMileagesList = new LinkedList<SelectableMileage>();
        selectableMileagesList.add(new SelectableMileage(SelectableValue.Type.LOW, 0));
        createMileagesMoto(selectableMileagesList);

        selectableMileagesMotoFrom = new SelectableMileage[selectableMileagesList.size()];
        selectableMileagesList.toArray(GlobalParameters.selectableMileagesMotoFrom);

        return selectableMileagesMotoFrom;
    }

    /**
     * HIGH sentinel, then the six moto mileages.
     */
    public static SelectableMileage[] getSelectableMileagesMotoTo() {
        if (selectableMileagesMotoTo != null) {
            return selectableMileagesMotoTo;
        }
        List<SelectableMileage> selectableMileagesList = new LinkedList<SelectableMileage>();
        selectableMileagesList.add(new SelectableMileage(SelectableValue.Type.HIGH, 0));
        createMileagesMoto(selectableMileagesList);

        selectableMileagesMotoTo = new SelectableMileage[selectableMileagesList.size()];
        selectableMileagesList.toArray(GlobalParameters.selectableMileagesMotoTo);

        return selectableMileagesMotoTo;
    }

    /**
     * Eight entries: a LOW sentinel with 0f, then the seven general engine sizes as floats.
     */
    public static SelectableEngineCapacity2[] getSelectableEngineCapacitiesFrom() {
        if (selectableEngineCapacitiesFrom != null) {
            return selectableEngineCapacitiesFrom;
        }
        List<SelectableEngineCapacity2> selectableEngineCapacitiesList = new LinkedList<SelectableEngineCapacity2>();
        selectableEngineCapacitiesList.add(new SelectableEngineCapacity2(SelectableValue.Type.LOW, 0f));
        createEngineCapacities(selectableEngineCapacitiesList);

        selectableEngineCapacitiesFrom = new SelectableEngineCapacity2[selectableEngineCapacitiesList.size()];
        selectableEngineCapacitiesList.toArray(GlobalParameters.selectableEngineCapacitiesFrom);

        return selectableEngineCapacitiesFrom;
    }


    /**
     * HIGH sentinel with 0f, then the same seven sizes.
     */
    public static SelectableEngineCapacity2[] getSelectableEngineCapacitiesTo() {
        if (selectableEngineCapacitiesTo != null) {
            return selectableEngineCapacitiesTo;
        }
        List<SelectableEngineCapacity2> selectableEngineCapacitiesList = new LinkedList<SelectableEngineCapacity2>();
        selectableEngineCapacitiesList.add(new SelectableEngineCapacity2(SelectableValue.Type.HIGH, 0f));
        createEngineCapacities(selectableEngineCapacitiesList);

        selectableEngineCapacitiesTo = new SelectableEngineCapacity2[selectableEngineCapacitiesList.size()];
        selectableEngineCapacitiesList.toArray(GlobalParameters.selectableEngineCapacitiesTo);

        return selectableEngineCapacitiesTo;
    }

    /**
     * Cached separately in selectableEngineBusCapacitiesFrom; four entries in total.
     */
    public static SelectableEngineCapacity2[] getSelectableEngineCapacitiesBusFrom() {
        if (selectableEngineBusCapacitiesFrom != null) {
            return selectableEngineBusCapacitiesFrom;
        }
        List<SelectableEngineCapacity2> selectableEngineCapacitiesList = new LinkedList<SelectableEngineCapacity2>();
        selectableEngineCapacitiesList.add(new SelectableEngineCapacity2(SelectableValue.Type.LOW, 0f));
        createEngineBusCapacities(selectableEngineCapacitiesList);

        selectableEngineBusCapacitiesFrom = new SelectableEngineCapacity2[selectableEngineCapacitiesList.size()];
        selectableEngineCapacitiesList.toArray(GlobalParameters.selectableEngineBusCapacitiesFrom);

        return selectableEngineBusCapacitiesFrom;
    }


    /**
     * HIGH sentinel, then 2.0, 3.5 and 5.0.
     */
    public static SelectableEngineCapacity2[] getSelectableEngineCapacitiesBusTo() {
        if (selectableEngineBusCapacitiesTo != null) {
            return selectableEngineBusCapacitiesTo;
        }
        List<SelectableEngineCapacity2> selectableEngineCapacitiesList = new LinkedList<SelectableEngineCapacity2>();
        selectableEngineCapacitiesList.add(new SelectableEngineCapacity2(SelectableValue.Type.HIGH, 0f));
        createEngineBusCapacities(selectableEngineCapacitiesList);

        selectableEngineBusCapacitiesTo = new SelectableEngineCapacity2[selectableEngineCapacitiesList.size()];
        selectableEngineCapacitiesList.toArray(GlobalParameters.selectableEngineBusCapacitiesTo);

        return selectableEngineBusCapacitiesTo;
    }

    /**
     * LOW sentinel, then 8.2 and 15.
     */
    public static SelectableEngineCapacity2[] getSelectableEngineCapacitiesTruckFrom() {
        if (selectableEngineTruckCapacitiesFrom != null) {
            return selectableEngineTruckCapacitiesFrom;
        }
        List<SelectableEngineCapacity2> selectableEngineCapacitiesList = new LinkedList<SelectableEngineCapacity2>();
        selectableEngineCapacitiesList.add(new SelectableEngineCapacity2(SelectableValue.Type.LOW, 0f));
        createEngineTruckCapacities(selectableEngineCapacitiesList);

        selectableEngineTruckCapacitiesFrom = new SelectableEngineCapacity2[selectableEngineCapacitiesList.size()];
        selectableEngineCapacitiesList.toArray(GlobalParameters.selectableEngineTruckCapacitiesFrom);

        return selectableEngineTruckCapacitiesFrom;
    }


    /**
     * HIGH sentinel, then 8.2 and 15, giving three entries.
     */
    public static SelectableEngineCapacity2[] getSelectableEngineCapacitiesTruckTo() {
        if (selectableEngineTruckCapacitiesTo != null) {
            return selectableEngineTruckCapacitiesTo;
        }
        List<SelectableEngineCapacity2> selectableEngineCapacitiesList = new LinkedList<SelectableEngineCapacity2>();
        selectableEngineCapacitiesList.add(new SelectableEngineCapacity2(SelectableValue.Type.HIGH, 0f));
        createEngineTruckCapacities(selectableEngineCapacitiesList);

        selectableEngineTruckCapacitiesTo = new SelectableEngineCapacity2[selectableEngineCapacitiesList.size()];
        selectableEngineCapacitiesList.toArray(GlobalParameters.selectableEngineTruckCapacitiesTo);

        return selectableEngineTruckCapacitiesTo;
    }

    /**
     * Uses the int-based SelectableEngineCapacity, so its sentinel is the int 0 rather than 0f;
     * five entries in total.
     */
    public static SelectableEngineCapacity[] getSelectableEngineCapacitiesMotoFrom() {
        if (selectableEngineMotoCapacitiesFrom != null) {
            return selectableEngineMotoCapacitiesFrom;
        }
        List<SelectableEngineCapacity> selectableEngineCapacitiesList = new LinkedList<SelectableEngineCapacity>();
        selectableEngineCapacitiesList.add(new SelectableEngineCapacity(SelectableValue.Type.LOW, 0));
        createEngineMotoCapacities(selectableEngineCapacitiesList);

        selectableEngineMotoCapacitiesFrom = new SelectableEngineCapacity[selectableEngineCapacitiesList.size()];
        selectableEngineCapacitiesList.toArray(GlobalParameters.selectableEngineMotoCapacitiesFrom);

        return selectableEngineMotoCapacitiesFrom;
    }


    /**
     * HIGH sentinel, then 50, 250, 500 and 1000.
     */
    public static SelectableEngineCapacity[] getSelectableEngineCapacitiesMotoTo() {
        if (selectableEngineMotoCapacitiesTo != null) {
            return selectableEngineMotoCapacitiesTo;
        }
        List<SelectableEngineCapacity> selectableEngineCapacitiesList = new LinkedList<SelectableEngineCapacity>();
        selectableEngineCapacitiesList.add(new SelectableEngineCapacity(SelectableValue.Type.HIGH, 0));
        createEngineMotoCapacities(selectableEngineCapacitiesList);

        selectableEngineMotoCapacitiesTo = new SelectableEngineCapacity[selectableEngineCapacitiesList.size()];
        selectableEngineCapacitiesList.toArray(GlobalParameters.selectableEngineMotoCapacitiesTo);

        return selectableEngineMotoCapacitiesTo;
    }

    /**
     * Every year entry except the top one from createYears3 is built here as CONCRETE_VALUE.
     */
    private static void addYear(List<SelectableYear> selectableYearsList, int year) {
        selectableYearsList.add(new SelectableYear(SelectableValue.Type.CONCRETE_VALUE, year));
    }

    /**
     * Marks the year as Type.ANY while still storing its number, so the entry keeps the year value
     * but carries a different Type from the concrete years.
     */
    private static void addYear2(List<SelectableYear> selectableYearsList, int year) {
        selectableYearsList.add(new SelectableYear(SelectableValue.Type.ANY, year));
    }

    /**
     * Widens the int price to long and pairs it with a new Usd instance, so all price options are
     * in one currency.
     */
    private static void addPrice(List<SelectableMoney> selectablePricesList, int price) {
        selectablePricesList.add(new SelectableMoney(SelectableValue.Type.CONCRETE_VALUE, new Money((long)price, new Usd())));
    }

    private static void addSeats(List<SelectableSeats> selectableSeatssList, int seatsCount) {
        selectableSeatssList.add(new SelectableSeats(SelectableValue.Type.CONCRETE_VALUE, seatsCount));
    }

    /**
     * Takes a float, so the int literals in the tonnage arrays reach it already widened.
     */
    private static void addTonnage(List<SelectableTonnage> selectableTonnagesList, float tonnage) {
        selectableTonnagesList.add(new SelectableTonnage(SelectableValue.Type.CONCRETE_VALUE, tonnage));
    }

    private static void addMileage(List<SelectableMileage> selectableMileagesList, int mileage) {
        selectableMileagesList.add(new SelectableMileage(SelectableValue.Type.CONCRETE_VALUE, mileage));
    }

    private static void addCapacity(List<SelectableCapacity> selectableCapacitiesList, int capacity) {
        selectableCapacitiesList.add(new SelectableCapacity(SelectableValue.Type.CONCRETE_VALUE, capacity));
    }

    private static void addLength(List<SelectableLength> selectableLengthsList, int length) {
        selectableLengthsList.add(new SelectableLength(SelectableValue.Type.CONCRETE_VALUE, length));
    }

    /**
     * Int-based wrapper used only for the moto engine list; the other engine lists go through
     * addEngineCapacity2 with floats.
     */
    private static void addEngineCapacity(List<SelectableEngineCapacity> selectableEngineCapacitiesList, int engineCapacity) {
        selectableEngineCapacitiesList.add(new SelectableEngineCapacity(SelectableValue.Type.CONCRETE_VALUE, engineCapacity));
    }

    private static void addEngineCapacity2(List<SelectableEngineCapacity2> selectableEngineCapacitiesList, float engineCapacity) {
        selectableEngineCapacitiesList.add(new SelectableEngineCapacity2(SelectableValue.Type.CONCRETE_VALUE, engineCapacity));
    }
}
