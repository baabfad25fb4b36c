/*
 * Drives the search form through Host and ClassifierPickersTest's helpers (form, tap, see, text),
 * checking the button texts and the URL parameters of the SearchCriteria parcel that the results
 * screen is started with. range and search need the host field set, so each UI test sets it first.
 * The last three tests build SearchCriteria directly, with no Host, and check getUrlParamsArray
 * and SearchCriteriaFormatter texts. Every parameter list checked holds "country1=1911", the
 * default form's too.
 */
package ua.melrira.android.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ua.melrira.android.magazine.ClassifierPickersTest.form;
import static ua.melrira.android.magazine.ClassifierPickersTest.see;
import static ua.melrira.android.magazine.ClassifierPickersTest.tap;
import static ua.melrira.android.magazine.ClassifierPickersTest.text;

import android.content.Context;
import android.widget.Checkable;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ua.melrira.android.magazine.data.Money;
import ua.melrira.android.magazine.data.SelectableEngineCapacity;
import ua.melrira.android.magazine.data.SelectableEngineCapacity2;
import ua.melrira.android.magazine.data.SelectableEngineCapacity2Range;
import ua.melrira.android.magazine.data.SelectableEngineCapacityRange;
import ua.melrira.android.magazine.data.SelectableMileage;
import ua.melrira.android.magazine.data.SelectableMileageRange;
import ua.melrira.android.magazine.data.SelectableMoney;
import ua.melrira.android.magazine.data.SelectableMoneyRange;
import ua.melrira.android.magazine.data.SelectableTonnage;
import ua.melrira.android.magazine.data.SelectableTonnageRange;
import ua.melrira.android.magazine.data.SelectableValue.Type;
import ua.melrira.android.magazine.data.SelectableYear;
import ua.melrira.android.magazine.data.SelectableYearRange;
import ua.melrira.android.magazine.data.Usd;
import ua.melrira.android.magazine.data.formatter.SearchCriteriaFormatter;
import ua.melrira.android.magazine.data.record.ClassifierRecordSurrogate;
import ua.melrira.android.magazine.data.search.SearchCriteria;
import ua.melrira.android.magazine.utils.CurrentYear;

/**
 * The range pickers, dialogs and buttons of the search form, and the request parameters the form's
 * criteria become.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFormTest {

	/**
	 * Set at the start of each UI test; the helpers below read it and fail with a null pointer if
	 * it is unset.
	 */
	private Host host;

	/** Opens the range row, picks From and To by their texts ("" keeps a bound) and taps Ready. */
	private void range(int row, String from, String to) {
		host.click(row);
		host.until(RangeSelectionActivity.class, 5000);
		// An empty text leaves that bound as the row already has it, so a second call can change
		// just one end.
		if (!from.isEmpty()) {
			host.click(R.id.activity_rangeSelectionFromButton);
			tap(host, from);
		}
		if (!to.isEmpty()) {
			host.click(R.id.activity_rangeSelectionToButton);
			tap(host, to);
		}
		// Ready hands the range back to the form, which must be on top again before the next step.
		host.click(R.id.activity_range_selectionButtonReady);
		host.until(SearchActivity.class, 5000);
	}

	/** Taps Search: the parameters of the request the results screen is started with. */
	private List<String> search() {
		host.click(R.id.activity_searchButtonDoSearch);
		VehicleListActivity results = host.until(VehicleListActivity.class, 5000);
		// The parameters come from the "search_criteria" extra of the results screen's intent, so
		// no request has to be answered to check them.
		return ((SearchCriteria) results.getIntent().getParcelableExtra("search_criteria")).getUrlParamsArray();
	}

	@Test
	public void priceRange() throws Exception {
		host = new Host();
		form(host, "Легковые");
		range(R.id.activity_searchCriteriaButtonPrice, "1000", "3000");
		assertEquals("$ 1000 - $ 3000", text(host, R.id.activity_searchCriteriaButtonPrice));
		// a "to" below "from" takes both bounds
		range(R.id.activity_searchCriteriaButtonPrice, "", "500");
		assertEquals("$ 500", text(host, R.id.activity_searchCriteriaButtonPrice));
	}

	@Test
	public void yearRange() throws Exception {
		host = new Host();
		form(host, "Легковые");
		range(R.id.activity_searchCriteriaButtonYear, "2010", "");
		// "to" stays at the current year
		assertEquals("2010 - " + CurrentYear.get(), text(host, R.id.activity_searchCriteriaButtonYear));
		// "Любой" as From clears the lower bound, so only year_to is sent and no year_from.
		range(R.id.activity_searchCriteriaButtonYear, "Любой", "2015");
		assertEquals("до 2015", text(host, R.id.activity_searchCriteriaButtonYear));
		assertEquals(Arrays.asList("year_to=2015", "country1=1911"), search());
	}

	@Test
	public void truckTonnageRange() throws Exception {
		host = new Host();
		form(host, "Грузовые");
		range(R.id.activity_searchSubCriteria3Button, "1.5", "10.0");
		assertEquals("1.5 - 10.0", text(host, R.id.activity_searchSubCriteria3Button));
		// Both tonnage bounds are sent, as typed, before the country.
		assertEquals(Arrays.asList("tonnage_from=1.5", "tonnage_to=10.0", "country1=1911"), search());
	}

	@Test
	public void periodAndFlagDialogs() throws Exception {
		host = new Host();
		form(host, "Легковые");
		// "Сутки" is sent as period=24.
		host.click(R.id.activity_searchSubCriteriaButtonPeriod);
		tap(host, "Сутки");
		assertEquals("Сутки", text(host, R.id.activity_searchSubCriteriaButtonPeriod));
		host.click(R.id.activity_searchSubCriteria1CheckedTextNew);
		tap(host, "после ДТП");
		tap(host, "обмен");
		host.clickText("OK");
		host.click(R.id.activity_searchSubCriteria2CheckedTextNew);
		tap(host, "кредитный");
		host.clickText("OK");
		host.click(R.id.activity_searchCriteriaCheckedTextNew);
		host.click(R.id.activity_searchCriteriaCheckedWithPhoto);
		assertTrue(((Checkable) host.view(R.id.activity_searchSubCriteria1CheckedTextNew)).isChecked());
		assertTrue(((Checkable) host.view(R.id.activity_searchSubCriteria2CheckedTextNew)).isChecked());
		// The order of the list follows the criteria's own order, not the order of the taps:
		// country first, then period, the flags and the statuses.
		assertEquals(Arrays.asList("country1=1911", "period=24", "only_autosalon=on", "only_photo=on", "statuses=1928",
				"no_statuses=1929", "only_haggle=on"), search());
	}

	@Test
	public void truckEuroAndExcludeDialogs() throws Exception {
		host = new Host();
		form(host, "Грузовые");
		host.click(R.id.activity_searchSubCriteria4Button);
		tap(host, "Euro III");
		tap(host, "Euro V");
		host.clickText("OK");
		// Two Euro classes picked show as one text, and each is sent as its own ecotype value,
		// 2019 and 2021.
		assertEquals("Euro III,V", text(host, R.id.activity_searchSubCriteria4Button));
		host.click(R.id.activity_searchSubCriteria2CheckedTextNew);
		tap(host, "аренда");
		host.clickText("OK");
		// Ticking "аренда" in the exclude dialog sends no_isrent=on.
		assertEquals(Arrays.asList("country1=1911", "ecotype=2019", "ecotype=2021", "no_isrent=on"), search());
	}

	@Test
	public void truckEuroTicksCancelledAreNotSent() throws Exception {
		host = new Host();
		form(host, "Грузовые");
		host.click(R.id.activity_searchSubCriteria4Button);
		tap(host, "Euro II");
		// Cancel drops the tick made in the dialog, so no ecotype parameter is sent.
		host.clickText("Cancel");
		range(R.id.activity_searchSubCriteria3Button, "1.5", "");
		assertEquals(Arrays.asList("tonnage_from=1.5", "country1=1911"), search());
	}

	@Test
	public void clearTakesTheFormBackToTheDefaults() throws Exception {
		host = new Host();
		form(host, "Грузовые");
		range(R.id.activity_searchCriteriaButtonPrice, "1000", "");
		host.click(R.id.activity_searchSubCriteria4Button);
		tap(host, "Euro II");
		host.clickText("OK");
		host.click(R.id.activity_searchImageViewClear);
		see(host, "Сбросить все параметры поиска?");
		host.clickText("Да");
		// Clearing also resets the class to cars, not only the truck fields.
		assertEquals("Легковые", text(host, R.id.activity_searchCriteriaButtonClass));
		assertEquals("Любая", text(host, R.id.activity_searchCriteriaButtonPrice));
		// the truck form again starts with no Euro class
		host.click(R.id.activity_searchCriteriaButtonClass);
		tap(host, "Грузовые");
		host.until(SearchActivity.class, 5000);
		// Switching back to trucks shows no Euro class, as the one picked before the clear is
		// gone.
		assertEquals("Любой", text(host, R.id.activity_searchSubCriteria4Button));
		assertEquals(Arrays.asList("country1=1911"), search());
	}

	private static ClassifierRecordSurrogate pick(String id, String title, String translit) {
		// A concrete classifier value with the given id, title and translit; only the id appears
		// in the parameters.
		return new ClassifierRecordSurrogate(Type.CONCRETE_VALUE, new ClassifierRecordSurrogate.Data(id, title, translit));
	}

	private static SelectableMoney usd(Type type, long amount) {
		// A price bound in US dollars; for LOW and HIGH bounds the amount is 0 and not sent.
		return new SelectableMoney(type, new Money(amount, new Usd()));
	}

	@Test
	public void carCriteriaToRequestParameters() {
		SearchCriteria c = new SearchCriteria();
		c.setRubric(pick("4", "Легковые", "car"));
		c.setMake(pick("1001", "BMW", "bmw"));
		c.setModel(pick("2001", "318", "318"));
		c.setMake2(pick("1002", "Toyota", "toyota"));
		c.setMoneyRange(new SelectableMoneyRange(usd(Type.CONCRETE_VALUE, 5000), usd(Type.HIGH, 0)));
		c.setYearRange(new SelectableYearRange(new SelectableYear(Type.CONCRETE_VALUE, 2005),
				new SelectableYear(Type.CONCRETE_VALUE, CurrentYear.get())));
		c.setMileageRange(new SelectableMileageRange(new SelectableMileage(Type.LOW, 0), new SelectableMileage(Type.CONCRETE_VALUE, 100)));
		c.setEngineCapacity2Range(new SelectableEngineCapacity2Range(new SelectableEngineCapacity2(Type.CONCRETE_VALUE, 1.6f),
				new SelectableEngineCapacity2(Type.CONCRETE_VALUE, 2.0f)));
		c.setRegion(pick("6101", "Киев", "kiev-city"));
		c.setEngine(pick("5003", "Дизель", "diesel"));
		// A KPP of type ANY sends no gearbox parameter.
		c.setKPP(new ClassifierRecordSurrogate(Type.ANY, null));
		c.setKyzov(pick("3001", "Седан", "sedan"));
		c.setPrivod(pick("5203", "Полный", "full"));
		c.setPeriod(6);
		c.setNewOnly(true);
		c.setNeDTPOnly(true);
		// A HIGH upper price sends only price_from; a year up to the current one sends no year_to;
		// a LOW mileage start sends only mileage_to; setPeriod(6) is sent as period=168; new-only
		// gives only_autosalon=on and not-after-accident gives no_statuses=1928.
		assertEquals(Arrays.asList("make1=1001", "model1=2001", "make2=1002", "price_from=5000", "year_from=2005",
				"mileage_to=100", "capacity_from=1.6", "capacity_to=2.0", "country1=1911", "region1=6101", "engine=5003",
				"categories=3001", "drive=5203", "period=168", "only_autosalon=on", "no_statuses=1928"), c.getUrlParamsArray());
	}

	@Test
	public void motoCriteriaToRequestParameters() {
		SearchCriteria c = new SearchCriteria();
		c.setRubric(pick("3120", "Мототранспорт", "moto"));
		c.setSubclass(pick("3031", "Мотоциклы", "motorcycle"));
		c.setType(pick("4001", "Спорт", "sport"));
		c.setMake(pick("1301", "Yamaha", "yamaha"));
		c.setYearRange(new SelectableYearRange(new SelectableYear(Type.ANY, 0), new SelectableYear(Type.CONCRETE_VALUE, 2012)));
		c.setEngineCapacityRange(new SelectableEngineCapacityRange(new SelectableEngineCapacity(Type.CONCRETE_VALUE, 250),
				new SelectableEngineCapacity(Type.HIGH, 0)));
		c.setPrivod(pick("5202", "Задний", "rear"));
		c.setPeriod(0);
		c.setWithPhotoOnly(true);
		// The rubric itself sends nothing: the subclass goes out as categories and the type as
		// sub_categories; an ANY lower year and a HIGH upper capacity each leave one bound; period
		// 0 is still sent.
		assertEquals(Arrays.asList("categories=3031", "sub_categories=4001", "make1=1301", "year_to=2012", "capacity_from=250",
				"country1=1911", "drive=5202", "period=0", "only_photo=on"), c.getUrlParamsArray());
	}

	@Test
	public void formatterTextsOfOpenAndClosedRanges() {
		Context context = RuntimeEnvironment.getApplication();
		SearchCriteria c = new SearchCriteria();
		String[][] prices = { { "CONCRETE_VALUE 1000", "CONCRETE_VALUE 3000", "$ 1000 - $ 3000" },
				{ "CONCRETE_VALUE 2000", "CONCRETE_VALUE 2000", "$ 2000" }, { "CONCRETE_VALUE 1000", "HIGH 0", "от $ 1000" },
				{ "LOW 0", "CONCRETE_VALUE 3000", "до $ 3000" }, { "LOW 0", "HIGH 0", "Любая" } };
		for (String[] p : prices) {
			// Each case is "TYPE amount", e.g. "HIGH 0" gives Type.HIGH with 0; equal bounds show
			// one price, a HIGH end gives "от", a LOW start gives "до", and both open give
			// "Любая".
			String[] from = p[0].split(" "), to = p[1].split(" ");
			c.setMoneyRange(new SelectableMoneyRange(usd(Type.valueOf(from[0]), Long.parseLong(from[1])),
					usd(Type.valueOf(to[0]), Long.parseLong(to[1]))));
			assertEquals(p[2], SearchCriteriaFormatter.getPriceText(context, c));
		}
		c.setYearRange(new SelectableYearRange(new SelectableYear(Type.ANY, 0), new SelectableYear(Type.CONCRETE_VALUE, 2015)));
		assertEquals("до 2015", SearchCriteriaFormatter.getYearText(context, c));
		// "to" the current year is no bound
		c.setYearRange(new SelectableYearRange(new SelectableYear(Type.ANY, 0), new SelectableYear(Type.CONCRETE_VALUE, CurrentYear.get())));
		// With an ANY start and the current year as end, neither bound is shown, so the text is
		// "Любой".
		assertEquals("Любой", SearchCriteriaFormatter.getYearText(context, c));
		c.setTonnageRange(new SelectableTonnageRange(new SelectableTonnage(Type.CONCRETE_VALUE, 1.5f), new SelectableTonnage(Type.HIGH, 0f)));
		// A HIGH upper tonnage leaves only the lower bound, shown as "от 1.5".
		assertEquals("от 1.5", SearchCriteriaFormatter.getTonnageText(context, c));
		c.setMileageRange(new SelectableMileageRange(new SelectableMileage(Type.CONCRETE_VALUE, 50), new SelectableMileage(Type.CONCRETE_VALUE, 50)));
		// Equal mileage bounds show as the single value 50.
		assertEquals("50", SearchCriteriaFormatter.getMileageText(context, c));
	}
}
