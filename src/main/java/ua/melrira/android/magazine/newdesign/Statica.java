/*
 * Holds the app's process-wide state and fixed lookup tables as public static fields on a class
 * that cannot be instantiated. Screens read and write the mutable fields directly, so a value
 * stored in one place is seen by every other reader for the life of the process. Examples are the
 * checked list position, the page number and the device coordinates. The final arrays are parallel
 * tables. The firm rubric tables share one index across light icons, dark icons, titles and Latin
 * names, and the vehicle class tables do the same for eight classes. A JSON string lists the
 * services offered under four of the firm rubrics.
 */
package ua.melrira.android.magazine.newdesign;

import android.app.Activity;
import android.location.LocationProvider;

import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.data.SelectableValue;
import ua.melrira.android.magazine.data.record.ClassifierRecordSurrogate;
import ua.melrira.android.magazine.ui.WaitDialog;

/**
 * Has only static members and a private constructor, so it works as a namespace and no instance
 * can be created from outside.
 */
public final class Statica {

	/** для диалога ожидания */
	public static WaitDialog mLoadingDialog = null;
	/**
	 * Kept beside mLoadingDialog. Both start as null, so any reader must handle the case where no
	 * wait dialog has been stored yet.
	 */
	public static Activity mLoadingActivity = null;

	/**
	 * Both flags start false. Any screen may set or read them, and a value stays until it is
	 * changed or the process ends.
	 */
	public static boolean mGoToAds = false;
	public static boolean mGoToAvtonavigator = false;
	/** уровень точности определения местоположения */
	public static int mLocationAccuracyLevel = 0;
	
	/** PostUps */
	public static boolean noResumeSubr = false;
	/**
	 * Starts false, like noResumeSubr above it in the same PostUps group.
	 */
	public static boolean esvBodyAllDisable = false;
	
	/**
	 * Has no initializer, so it is null until assigned. Dereferencing it before that throws a
	 * NullPointerException.
	 */
	public static BlockingLifoQueue navigationLifo;
	
	/** FIRMS */
	public static boolean firmFragmentPagingEnabled = true;
	// флаг для режима сортировки фирм по расстоянию
	public static boolean locationused = false;
	/** Статические переменные для сохранения состояния FirmFragment. */
	public static Integer mCurCheckPosition = -1;
	/** Статические переменные для сохранения состояния FirmFragment. */
	public static Integer mPageNumber = 0;
	/** Статические переменые для хранения параметров интерфейса FirmFragment. */
	public static int countFirmsSelected = -1;
	/**
	 * A boxed Integer like mCurCheckPosition and mPageNumber, starting at 0. Unboxing it into an
	 * int would throw if it ever held null.
	 */
	public static Integer mFirmsAvailableAmount = 0;
	/** флаг, показывающий, что данные на FirmFragment были изменены и нужно выполнить обновление  */
	public static boolean firmFragment_updateRequired = true;
	/** флаг, показывающий, что данные на FirmOnMapFragment были изменены и нужно выполнить обновление */
	public static boolean firmOnMapFragment_updateRequired = true;
	/** флаг, показывающий, что данные на FirmProposalsFragment были изменены и нужно выполнить обновление  */
	public static boolean firmProposalsFragment_updateRequired = true;
	/**
	 * Coordinates are kept as text and start as empty strings rather than null, so string methods
	 * called on them do not throw before a position is stored.
	 */
	public static String myLongitude = "";
	/**
	 * Paired with myLongitude. The two together describe one position, so they need to be written
	 * together.
	 */
	public static String myLatitude = "";
	/**
	 * Defaults to LocationProvider.AVAILABLE, one of the platform's provider status constants
	 * alongside OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE.
	 */
	public static int myLocationProviderMode = LocationProvider.AVAILABLE;
	/**
	 * Separate from mLocationAccuracyLevel above. Both start at 0.
	 */
	public static int mLocationAccuracy = 0;

	// Firms
	public static final String[] FIRM_PROPOSALS = new String[] {"Предложение 1", "Предложение 2", "Предложение 3", "Предложение 4", "Предложение 5"};

	/**
	 * Thirty placeholder firm titles numbered 1 to 30. Only the array reference is final, so its
	 * elements can still be reassigned at run time; the same holds for every final array here.
	 */
	public static final String[] FIRM_TITLES = new String[] {"Фирма 1", "Фирма 2", "Фирма 3", "Фирма 4", "Фирма 5",
			"Фирма 6", "Фирма 7", "Фирма 8", "Фирма 9", "Фирма 10",
			"Фирма 11", "Фирма 12", "Фирма 13", "Фирма 14", "Фирма 15",
			"Фирма 16", "Фирма 17", "Фирма 18", "Фирма 19", "Фирма 20",
			"Фирма 21", "Фирма 22", "Фирма 23", "Фирма 24", "Фирма 25",
			"Фирма 26", "Фирма 27", "Фирма 28", "Фирма 29", "Фирма 30"};

	/**
	 * Gives the icon for each firm rubric, indexed the same as FIRMS_TITLES and FIRMS_NAMES, and
	 * all three hold 45 entries. For example, index 9 gives marker_autosalon, the title Автосалоны
	 * and the name avtosalony. Adding or removing a rubric means editing every parallel array at
	 * the same position, or later entries shift onto the wrong rubric.
	 */
	public static final int[] FIRMS_ICONS = new int[]
			{R.drawable.firms_avtolombard, R.drawable.firms_other, R.drawable.firms_other, R.drawable.firms_avtolombard, R.drawable.firms_avtonomera,
			R.drawable.firms_other, R.drawable.firms_avtoperevozki, R.drawable.firms_zapchasti, R.drawable.firms_avtorynki, R.drawable.marker_autosalon,
			R.drawable.firms_avtostekla, R.drawable.firms_avtostrahovanie, R.drawable.firms_other, R.drawable.firms_other, R.drawable.firms_avtolombard,
			R.drawable.firms_other, R.drawable.firms_avtohimiya, R.drawable.firms_avtotir, R.drawable.firms_other, R.drawable.firms_other,
			R.drawable.firms_other, R.drawable.firms_other, R.drawable.firms_gai, R.drawable.firms_other, R.drawable.marker_service,
			R.drawable.firms_zapchasti, R.drawable.firms_instrumenty, R.drawable.firms_other, R.drawable.firms_avtomoyki, R.drawable.firms_mreo,
			R.drawable.marker_notary, R.drawable.marker_tools, R.drawable.firms_other, R.drawable.firms_other,
			R.drawable.firms_other, R.drawable.firms_other, R.drawable.marker_service, R.drawable.firms_other, R.drawable.marker_tuning,
			R.drawable.firms_other, R.drawable.firms_shinomontaji, R.drawable.firms_shiny_i_diski, R.drawable.firms_evakuatory, R.drawable.firms_other,
			R.drawable.firms_other};

	/**
	 * Dark-theme twin of FIRMS_ICONS with the same 45 positions. Each entry is the _dark variant
	 * of the drawable at the same index, so the two arrays must change together.
	 */
	public static final int[] FIRMS_ICONS_DARK = new int[]
			{R.drawable.firms_avtolombard_dark, R.drawable.firms_other_dark, R.drawable.firms_other_dark, R.drawable.firms_avtolombard_dark, R.drawable.firms_avtonomera_dark,
					R.drawable.firms_other_dark, R.drawable.firms_avtoperevozki_dark, R.drawable.firms_zapchasti_dark, R.drawable.firms_avtorynki_dark, R.drawable.marker_autosalon_dark,
					R.drawable.firms_avtostekla_dark, R.drawable.firms_avtostrahovanie_dark, R.drawable.firms_other_dark, R.drawable.firms_other_dark, R.drawable.firms_avtolombard_dark,
					R.drawable.firms_other_dark, R.drawable.firms_avtohimiya_dark, R.drawable.firms_avtotir_dark, R.drawable.firms_other_dark, R.drawable.firms_other_dark,
					R.drawable.firms_other_dark, R.drawable.firms_other_dark, R.drawable.firms_gai_dark, R.drawable.firms_other_dark, R.drawable.marker_service_dark,
					R.drawable.firms_zapchasti_dark, R.drawable.firms_instrumenty_dark, R.drawable.firms_other_dark, R.drawable.firms_avtomoyki_dark, R.drawable.firms_mreo_dark,
					R.drawable.marker_notary_dark, R.drawable.marker_tools_dark, R.drawable.firms_other_dark, R.drawable.firms_other_dark,
					R.drawable.firms_other_dark, R.drawable.firms_other_dark, R.drawable.marker_service_dark, R.drawable.firms_other_dark, R.drawable.marker_tuning_dark,
					R.drawable.firms_other_dark, R.drawable.firms_shinomontaji_dark, R.drawable.firms_shiny_i_diski_dark, R.drawable.firms_evakuatory_dark, R.drawable.firms_other_dark,
					R.drawable.firms_other_dark};

	/**
	 * Display titles of the 45 rubrics. Four of them, СТО, Автостекла, Тюнинг and Мойки, also
	 * appear as keys in jsonServicesString.
	 */
	public static final String[] FIRMS_TITLES = new String[] {"Автовыкуп", "Автоклубы", "Автолизинг", "Автоломбард", "Автономера",
			"Автономные отопители", "Автоперевозки", "Авторазборка", "Авторынки", "Автосалоны",
			"Автостекла", "Автострахование", "Автотовары", "Автокондиционеры", "Автокредитование",
			"Автошколы", "Автохимия", "АвтоTIR", "Аккумуляторы", "Аксессуары",
			"Антикоррозийная обработка", "Аренда авто", "ГАИ", "ГБО", "Диагностика авто",
			"Запчасти", "Инструменты", "Масла", "Мойки", "МРЭО",
			"Нотариусы", "Оборудование для СТО", "Оформление авто", "Переоборудование", "Растаможка авто",
			"Сертификация авто", "СТО", "Турбины", "Тюнинг", "Химчистка салонов",
			"Шиномонтажи", "Шины и диски", "Эвакуаторы", "Экспертиза и оценка", "Юридические услуги"};


	/**
	 * Latin identifiers that match FIRMS_TITLES by index. For example, index 0 pairs avtovykup
	 * with Автовыкуп, and index 36 pairs sto with СТО.
	 */
	public static final String[] FIRMS_NAMES = new String[] {"avtovykup", "avtokluby", "avtolizing", "avtolombard", "avtonomera",
			"avtonomnye-otopiteli", "avtoperevozki", "avtorazborka", "avtorynki", "avtosalony",
			"avtostekla", "avtostrahovanie", "avtotovary", "avtokondicionery", "avtokreditovanie",
			"avtoshkoly", "avtohimiya", "avtotir", "akkumulyatory", "accessories",
			"antikor", "arenda-avto", "gai", "gbo", "diagnostika-avto",
			"zapchasti", "instrumenty", "masla", "avtomoyki", "mreo",
			"notariusy", "oborudovanie", "oformlenie-avto", "pereoborudovanie", "rastamozhka-avto",
			"sertifikaciya-avto", "sto", "turbiny", "tyuning", "himchistka-salonov",
			"shinomontaji", "shiny-i-diski", "evakuatory", "ekspertiza-i-ocenka", "yuridicheskie-uslugi"};

	/**Глобальные переменные для сохранения нажатых элементов рубрикаторов в момент перехода фирмы назад в ActionBar. */
	public static String firm_proposal_title = "";
	/**
	 * Starts as an empty string like firm_proposal_title, so it can be compared or shown before
	 * any firm has been chosen.
	 */
	public static String firm_title = "";
	public static String firm_rubric_title = "";

	// Classifier
	public static final int[] CLASSES_ICONS = new int[] {R.drawable.class_1_, R.drawable.class_2_,
			R.drawable.class_3_, R.drawable.class_4_,
	 		R.drawable.class_5_, R.drawable.class_6_, R.drawable.class_7_, R.drawable.class_8_};

	/**
	 * Dark variants of CLASSES_ICONS in the same order, eight entries each, one per vehicle class
	 * in CLASSES_TITLES.
	 */
	public static final int[] CLASSES_ICONS_DARK = new int[] {R.drawable.class_1__dark, R.drawable.class_2__dark,
			R.drawable.class_3__dark, R.drawable.class_4__dark,
			R.drawable.class_5__dark, R.drawable.class_6__dark, R.drawable.class_7__dark, R.drawable.class_8__dark};

	/**
	 * Display titles of the eight vehicle classes. The same index refers to the same class here,
	 * in CLASSES_NAMES, in both icon arrays and in CLASSES_SURROGATES.
	 */
	public static final String[] CLASSES_TITLES = new String [] {"Легковые", "Автобусы", "Грузовые", "Мототранспорт",
		"Спецтехника", "Прицепы", "Водный транспорт", "Авиатехника" };
	
	/**
	 * Latin identifiers for the classes. For example, index 3 is moto, alongside the title
	 * Мототранспорт.
	 */
	public static final String[] CLASSES_NAMES = new String [] {"car", "bus", "truck", "moto",
		"technics", "trailer", "water", "avia"};

	/**
	 * Builds one classifier record per vehicle class, reading CLASSES_TITLES and CLASSES_NAMES at
	 * the same index. Static fields initialize in textual order, so those two arrays must stay
	 * declared above this one. Each record is marked CONCRETE_VALUE and carries a numeric
	 * identifier written as a string, for example 3120 at index 3, with null as its last data
	 * argument.
	 */
	public static final ClassifierRecordSurrogate[] CLASSES_SURROGATES = new ClassifierRecordSurrogate[]{
		new ClassifierRecordSurrogate(SelectableValue.Type.CONCRETE_VALUE, new ClassifierRecordSurrogate.Data("4", CLASSES_TITLES[0], CLASSES_NAMES[0], null)),
		new ClassifierRecordSurrogate(SelectableValue.Type.CONCRETE_VALUE, new ClassifierRecordSurrogate.Data("5", CLASSES_TITLES[1], CLASSES_NAMES[1], null)),
		new ClassifierRecordSurrogate(SelectableValue.Type.CONCRETE_VALUE, new ClassifierRecordSurrogate.Data("6", CLASSES_TITLES[2], CLASSES_NAMES[2], null)),
		new ClassifierRecordSurrogate(SelectableValue.Type.CONCRETE_VALUE, new ClassifierRecordSurrogate.Data("3120", CLASSES_TITLES[3], CLASSES_NAMES[3], null)),
		new ClassifierRecordSurrogate(SelectableValue.Type.CONCRETE_VALUE, new ClassifierRecordSurrogate.Data("3096", CLASSES_TITLES[4], CLASSES_NAMES[4], null)),
		new ClassifierRecordSurrogate(SelectableValue.Type.CONCRETE_VALUE, new ClassifierRecordSurrogate.Data("3125", CLASSES_TITLES[5], CLASSES_NAMES[5], null)),
	 	new ClassifierRecordSurrogate(SelectableValue.Type.CONCRETE_VALUE, new ClassifierRecordSurrogate.Data("3126", CLASSES_TITLES[6], CLASSES_NAMES[6], null)),
		new ClassifierRecordSurrogate(SelectableValue.Type.CONCRETE_VALUE, new ClassifierRecordSurrogate.Data("37475", CLASSES_TITLES[7], CLASSES_NAMES[7], null)),
	};

	/**
	 * A single JSON object assembled at compile time from concatenated literals, with escaped
	 * quotes around every key and value. Each key is a rubric title from FIRMS_TITLES and maps to
	 * an array of service names: СТО has 41, Тюнинг 19, Мойки 14 and Автостекла 4. Edits must keep
	 * the commas exact, or parsing the string fails. Every element but the last in an array ends
	 * with a comma, and every array but the last is followed by one.
	 */
	public static final String jsonServicesString =
		"{"+
		"\"СТО\":["+
			"\"Аэрография\","+
			"\"Адаптация электронных систем\","+
			"\"Замена масел\","+
			"\"Замена автожидкостей\","+
			"\"Диагностика и ремонт\","+
			"\"Ремонт ходовой\","+
			"\"Регулировка развал-схождения\","+
			"\"Ремонт топливной системы\","+
			"\"Ремонт двигателя\","+
			"\"Ремонт МКПП\","+
			"\"Ремонт АКПП\","+
			"\"Ремонт газобаллонного оборудования\","+
			"\"Электрика\","+
			"\"Антикор\","+
			"\"Антиаллергенная и антибактериальная обработка салона\","+
			"\"Полировка стекла и фар\","+
			"\"Исправление вмятин без покраски\","+
			"\"Устранение следов от насекомых, битумов, краски, цемента и т.д.\","+
			"\"Кузовной ремонт\","+
			"\"Покраска (эксклюзивная)\","+
			"\"Покраска (локальная)\","+
			"\"Полировка кузова\","+
			"\"Замена и ремонт стекол\","+
			"\"Ремонт кондиционера\","+
			"\"Ремонт вмятин\","+
			"\"Ремонт бамперов\","+
			"\"Ремонт стартеров\","+
			"\"Ремонт генераторов\","+
			"\"Ремонт турбин\","+
			"\"Глушители\","+
			"\"Обсуживание внедорожников\","+
			"\"Монтажно-рихтовочные работы\","+
			"\"Чистка инжектора\","+
			"\"Обработка покрытием FormulaU\","+
			"\"Глубокая сухая химическая очистка интерьера\","+
			"\"Устранение царапин с лакокрасочного покрытия\","+
			"\"Предпродажная подготовка автомобиля\","+
			"\"Защита краски от потери глянца\","+
			"\"Гос. Техосмотр\","+
			"\"Проточка тормозных дисков\","+
			"\"Ремонт лодочных двигателей\""+
		"],"+
		"\"Автостекла\":["+
			"\"Бронирование\","+
			"\"Изготовление\","+
			"\"Установка\","+
			"\"Тонировка\""+
		"],"+
		"\"Тюнинг\":["+
			"\"Виниловая пленка (карбон)\","+
			"\"Сетка\","+
			"\"Глушители и насадки\","+
			"\"Дефлекторы (обдува)\","+
			"\"Дуги, Пороги\","+
			"\"Защита двигателя\","+
			"\"Защита на задний бампер\","+
			"\"Инкрустация в салон\","+
			"\"Молдинги\","+
			"\"Обвесы (внешний тюнинг)\","+
			"\"Оплетка\","+
			"\"Освещения щитка прибор\","+
			"\"Хромированные элементы\","+
			"\"Перетяжка салона\","+
			"\"Реставрация автомобилей\","+
			"\"Установка ксенона\","+
			"\"Установка сигнализации\","+
			"\"Чип-тюнинг\","+
			"\"Шумоизоляция и виброизоляция\""+
		"],"+
		"\"Мойки\":["+
			"\"Автоматическая мойка\","+
			"\"Полировка кузова\","+
			"\"Полировка стекол\","+
			"\"Полировка пластика\","+
			"\"Обработка воском\","+
			"\"Чернение резины\","+
			"\"Мойка двигателя\","+
			"\"Снятие битума\","+
			"\"Очистка хрома\","+
			"\"Уборка салона\","+
			"\"Химчистка салона\","+
			"\"Бесконтактная мойка\","+
			"\"Защита от обрастания\","+
			"\"Защита гребных винтов\""+
		"]"+
		"}";
	
	// конструктор
	private Statica(){}
}
