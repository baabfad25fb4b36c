/*
 * Turns a SearchCriteria into one comma-separated line of text, or into a current local timestamp
 * when the criteria are empty. getSummaryText is the entry point. It walks the criteria in a fixed
 * order and appends each field's text only when clean_param shows that the text holds more than
 * placeholder words. Each field's text comes from one of the public get*Text helpers, which return
 * either the value's title or range text, or a localized fallback from the Context's resources. A
 * final pass strips the placeholder words from the joined string and collapses repeated spaces.
 */
package ua.melrira.android.magazine.data.formatter;

import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;

import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.data.search.SearchCriteria;

/**
 * Holds no state; every method is static and reads only its arguments, so calls can come in any
 * order.
 */
public class SearchCriteriaFormatter {

	/**
	 * The criteria must not be null, because isEmpty is called on it before anything else. The
	 * Context is needed only for resource strings and for range texts.
	 */
	public static String getSummaryText(SearchCriteria criteria, Context context) {
		String text;
		
		// Empty criteria produce a zero-padded "year-month-day hour:minute:second" stamp from the
		// device's default time zone instead of a summary.
		if (criteria.isEmpty()) {
			GregorianCalendar cal = new GregorianCalendar();
			
			// Calendar.MONTH counts from zero, so the +1 turns a stored 0 into printed month 01.
			text = String.format("%1$04d-%2$02d-%3$02d %4$02d:%5$02d:%6$02d", 
					cal.get(Calendar.YEAR), 
					cal.get(Calendar.MONTH) + 1, 
					cal.get(Calendar.DAY_OF_MONTH),
					cal.get(Calendar.HOUR_OF_DAY),
					cal.get(Calendar.MINUTE),
					cal.get(Calendar.SECOND)
					);
		} else {
			StringBuilder builder = new StringBuilder();
		
			
			// The rubric goes first and carries no separator, since every later piece prepends its
			// own ", ".
			if (criteria.getRubric() != null && criteria.getRubric().getValue() != null) {
				builder.append(getRubricText(context, criteria));
			}

			// Each guard calls the helper twice: once through clean_param to test it and once to
			// append it. If the subclass title were exactly "Любой", clean_param would return ""
			// and the piece would be skipped. The appended text itself is the raw helper result,
			// lower-cased.
			if (criteria.getSubclass() != null && criteria.getSubclass().getValue() != null && !(clean_param(getSubclassTypeText(context, criteria))).equals("")) {
				builder.append(", ");
				builder.append(getSubclassTypeText(context, criteria).toLowerCase());
			}
			
			// Only the primary make is checked here; the model and any second or third makes are
			// folded in by getMakeModelText. This piece is not lower-cased, so titles keep their
			// capitals.
			if (criteria.getMake() != null && criteria.getMake().getValue() != null && !(clean_param(getMakeModelText(context, criteria))).equals("")) {
				builder.append(", ");
				builder.append(getMakeModelText(context, criteria));
			}
			
			// Range fields are checked only for a null range. Because the range is known to be
			// non-null, the helper always goes through the range's own getString.
			if (criteria.getMoneyRange() != null && !(clean_param(getPriceText(context, criteria))).equals("")) {
				builder.append(", ");
				builder.append(getPriceText(context, criteria).toLowerCase());
			}
			
			if (criteria.getYearRange() != null && !(clean_param(getYearText(context, criteria))).equals("")) {
				builder.append(", ");
				builder.append(getYearText(context, criteria).toLowerCase());
			}
			
			if (criteria.getRegion() != null && criteria.getRegion().getValue() != null && !(clean_param(getLocationText(criteria, context))).equals("")) {
				builder.append(", ");
				builder.append(getLocationText(criteria, context));
			}
			
			if (criteria.getEngine() != null && criteria.getEngine().getValue() != null && !(clean_param(getEngineText(context, criteria))).equals("")) {
				builder.append(", ");
				builder.append(getEngineText(context, criteria).toLowerCase());
			}
			
			if (criteria.getEngineCapacityRange() != null && !(clean_param(getEngineCapacityText(context, criteria))).equals("")) {
				builder.append(", ");
				// Unit suffixes are glued on with no space. A range text of "1500" becomes ",
				// 1500куб.см".
				builder.append(getEngineCapacityText(context, criteria).toLowerCase() + "куб.см");
			}
			
			if (criteria.getEngineCapacity2Range() != null && !(clean_param(getEngineCapacity2Text(context, criteria))).equals("")) {
				builder.append(", ");
				builder.append(getEngineCapacity2Text(context, criteria).toLowerCase() + "л");
			}
			
			if (criteria.getKPP() != null && criteria.getKPP().getValue() != null && !(clean_param(getKppText(context, criteria))).equals("")) {
				builder.append(", ");
				builder.append(getKppText(context, criteria).toLowerCase());
			}
			
			if (criteria.getKyzov() != null && criteria.getKyzov().getValue() != null && !(clean_param(getKyzovText(context, criteria))).equals("")) {
				builder.append(", ");
				builder.append(getKyzovText(context, criteria).toLowerCase());
			}	
			
			if (criteria.getPrivod() != null && criteria.getPrivod().getValue() != null && !(clean_param(getPrivodText(context, criteria))).equals("")) {
				builder.append(", ");
				builder.append(getPrivodText(context, criteria).toLowerCase());
			}	
			
			if (criteria.getSeatsRange() != null && !(clean_param(getSeatsText(context, criteria))).equals("")) {
				builder.append(", ");
				builder.append(getSeatsText(context, criteria).toLowerCase() + "мест");
			}
			
			if (criteria.getCapacityRange() != null && !(clean_param(getCapacityText(context, criteria))).equals("")) {
				builder.append(", ");
				builder.append(getCapacityText(context, criteria).toLowerCase() + "куб.м");
			}
			
			if (criteria.getTonnageRange() != null && !(clean_param(getTonnageText(context, criteria))).equals("")) {
				builder.append(", ");
				builder.append(getTonnageText(context, criteria).toLowerCase() + "т");
			}
			
			
			// The emission flags are independent, so several Euro labels can appear one after
			// another.
			if (criteria.isEko1()) {
				builder.append(", ");
				builder.append("Euro I");
			}
			if (criteria.isEko2()) {
				builder.append(", ");
				builder.append("Euro II");
			}
			if (criteria.isEko3()) {
				builder.append(", ");
				builder.append("Euro III");
			}
			if (criteria.isEko4()) {
				builder.append(", ");
				builder.append("Euro IV");
			}
			if (criteria.isEko5()) {
				builder.append(", ");
				builder.append("Euro V");
			}
			
			// Both mileage pieces share this suffix. It is thousands of kilometres by default and
			// switches to engine hours only when the rubric's translit is "technics". Putting the
			// constant first keeps a null translit from throwing.
			String modificator = "тыс.км";
			if (criteria.getRubric() != null && criteria.getRubric().getValue() != null && "technics".equals(criteria.getRubric().getValue().getTranslit())) {
				modificator = "моточас";
			}	
			
			// Motorcycle mileage and ordinary mileage are tested separately, so both can be
			// appended with the same suffix.
			if (criteria.getMileageRange_Moto() != null && !(clean_param(getMileageMotoText(context, criteria))).equals("")) {
				builder.append(", ");
				builder.append(getMileageMotoText(context, criteria).toLowerCase() + modificator);
			}

			if (criteria.getMileageRange() != null && !(clean_param(getMileageText(context, criteria))).equals("")) {
				builder.append(", ");
				builder.append(getMileageText(context, criteria).toLowerCase() + modificator);
			}
			
			if (criteria.getLengthRange() != null && !(clean_param(getLengthText(context, criteria))).equals("")) {
				builder.append(", ");
				builder.append(getLengthText(context, criteria).toLowerCase() + "м");
			}
			
			// The period code maps 1 to a day, 2 to a week, 3 to two weeks and 4 to a month. Any
			// other value, 0 included, adds nothing.
			switch (criteria.isPeriod()) {
			case 1:
				builder.append(", ");
				builder.append( "сутки");
				break;			
			case 2:
				builder.append(", ");
				builder.append( "неделя");			
				break;
			case 3:
				builder.append(", ");
				builder.append("2 недели");				
				break;	
			case 4:
				builder.append(", ");
				builder.append( "месяц");			
				break;
			}
			
			// Each flag is tested on its own, so a pair such as credit and not-credit yields both
			// labels when both are set.
			if (criteria.isNewOnly()) {
				builder.append(", ");
				builder.append("автосалоны");
			}
			
			
			if (criteria.isWithPhotoOnly()) {
				builder.append(", ");
				builder.append("с фото");
			}
			if (criteria.isRastamojennieOnly()) {
				builder.append(", ");
				builder.append("растаможен");
			}
			if (criteria.isNerastamojennieOnly()) {
				builder.append(", ");
				builder.append("не растаможен");
			}
			if (criteria.isDTPOnly()) {
				builder.append(", ");
				builder.append("после ДТП");
			}
			if (criteria.isNeDTPOnly()) {
				builder.append(", ");
				builder.append("не после ДТП");
			}
			if (criteria.isCreditOnly()) {
				builder.append(", ");
				builder.append("кредитный");
			}
			if (criteria.isNeCreditOnly()) {
				builder.append(", ");
				builder.append("не кредитный");
			}
			if (criteria.isObmenOnly()) {
				builder.append(", ");
				builder.append("обмен");
			}
			if (criteria.isNeObmenOnly()) {
				builder.append(", ");
				builder.append("не обмен");
			}
			if (criteria.isAkciyaOnly()) {
				builder.append(", ");
				builder.append("акционные");
			}
			if (criteria.isNeAkciyaOnly()) {
				builder.append(", ");
				builder.append("не акционные");
			}			
			if (criteria.isArendaOnly()) {
				builder.append(", ");
				builder.append("аренда");
			}
			if (criteria.isNeArendaOnly()) {
				builder.append(", ");
				builder.append("не аренда");
			}
			if (criteria.isUkraineOnly()) {
				builder.append(", ");
				builder.append("экспл.в Украине");
			}
			if (criteria.isNeUkraineOnly()) {
				builder.append(", ");
				builder.append("не экспл.в Украине");
			}
			if (criteria.isNeNewOnly()) {
				builder.append(", ");
				builder.append("не новые");
			}
						
				
			// The placeholder words are removed anywhere in the joined text, including inside
			// titles. Triple spaces are then replaced before double ones. Four spaces become one
			// space plus one, and then a single space.
			text = builder.toString().replace("Все", "");
			text = text.replace("Любой", "");
			text = text.replace("Любая", "");
			text = text.replace("Любые", "");
			text = text.replace("Любое", "");
			text = text.replace("Не ограничен", "");
			text = text.replace("   ", " ");
			text = text.replace("  ", " ");
		}
		
		return text;
	}
	
	/**
	 * Applies the same removals as the final pass in getSummaryText, but only so the caller can
	 * test whether anything remains. The result is not trimmed, and the caller skips a piece only
	 * when it is exactly "". A null argument would throw.
	 */
	private static String clean_param(String param) {
		String text = param;
		
		text = text.replace("Все", "");
		text = text.replace("Любой", "");
		text = text.replace("Любая", "");
		text = text.replace("Любые", "");
		text = text.replace("Любое", "");
		text = text.replace("Не ограничен", "");
		text = text.replace("   ", " ");
		text = text.replace("  ", " ");
		
		return text;
	}	
	
	/**
	 * A null seat range falls back to the "any seats" resource; otherwise the range formats itself
	 * with the Context. The same null-or-getString pattern is used by all the range helpers below.
	 */
	public static String getSeatsText(Context context, SearchCriteria criteria) {
		return criteria.getSeatsRange() == null
			? context.getString(R.string.activity_searchCriteriaAnySeats)
			: criteria.getSeatsRange().getString(context);
	}

	public static String getTonnageText(Context context, SearchCriteria criteria) {
		return criteria.getTonnageRange() == null
			? context.getString(R.string.activity_searchCriteriaAnyTonnage)
			: criteria.getTonnageRange().getString(context);
	}
	
	public static String getMileageText(Context context, SearchCriteria criteria) {
		return criteria.getMileageRange() == null
			? context.getString(R.string.activity_searchCriteriaAnyMileage)
			: criteria.getMileageRange().getString(context);
	}
	
	public static String getEngineCapacityText(Context context, SearchCriteria criteria) {
		return criteria.getEngineCapacityRange() == null
			? context.getString(R.string.activity_searchCriteriaAnyEngineCapacity)
			: criteria.getEngineCapacityRange().getString(context);
	}

	/**
	 * Falls back to the same "any engine capacity" resource as getEngineCapacityText, so both
	 * texts read alike when unset.
	 */
	public static String getEngineCapacity2Text(Context context, SearchCriteria criteria) {
		return criteria.getEngineCapacity2Range() == null
			? context.getString(R.string.activity_searchCriteriaAnyEngineCapacity)
			: criteria.getEngineCapacity2Range().getString(context);
	}
	
	/**
	 * Shares the "any mileage" fallback with getMileageText.
	 */
	public static String getMileageMotoText(Context context, SearchCriteria criteria) {
		return criteria.getMileageRange_Moto() == null
			? context.getString(R.string.activity_searchCriteriaAnyMileage)
			: criteria.getMileageRange_Moto().getString(context);
	}
	
	public static String getCapacityText(Context context, SearchCriteria criteria) {
		return criteria.getCapacityRange() == null
			? context.getString(R.string.activity_searchCriteriaAnyCapacity)
			: criteria.getCapacityRange().getString(context);
	}
	
	public static String getLengthText(Context context, SearchCriteria criteria) {
		return criteria.getLengthRange() == null
			? context.getString(R.string.activity_searchCriteriaAnyLength)
			: criteria.getLengthRange().getString(context);
	}
	
	/**
	 * The wrapper and its value must both be non-null to use the title; if either is missing, the
	 * "any engine" resource is returned. The KPP, Kyzov, Privod, region and rubric helpers follow
	 * the same two-level check.
	 */
	public static String getEngineText(Context context, SearchCriteria criteria) {
		return criteria.getEngine() == null || criteria.getEngine().getValue() == null
			? context.getString(R.string.activity_searchCriteriaAnyEngine)
			: criteria.getEngine().getValue().getTitle();
	}
	
		public static String getKppText(Context context, SearchCriteria criteria) {
			return criteria.getKPP() == null || criteria.getKPP().getValue() == null
				? context.getString(R.string.activity_searchCriteriaAnyKPP)
				: criteria.getKPP().getValue().getTitle();
		}
	
		public static String getKyzovText(Context context, SearchCriteria criteria) {
			return criteria.getKyzov() == null || criteria.getKyzov().getValue() == null
				? context.getString(R.string.activity_searchCriteriaAnyKyzov)
				: criteria.getKyzov().getValue().getTitle();
		}

		public static String getPrivodText(Context context, SearchCriteria criteria) {
			return criteria.getPrivod() == null || criteria.getPrivod().getValue() == null
				? context.getString(R.string.activity_searchCriteriaAnyPrivod)
				: criteria.getPrivod().getValue().getTitle();
		}
	
	/**
	 * Takes its parameters as (criteria, context), the reverse of the other helpers, so check the
	 * order when calling it.
	 */
	public static String getLocationText(SearchCriteria criteria, Context context) {
		return criteria.getRegion() == null || criteria.getRegion().getValue() == null
			? context.getString(R.string.activity_searchCriteriaAnyLocation)
			: criteria.getRegion().getValue().getTitle();		
	}
	
	public static String getYearText(Context context, SearchCriteria criteria) {
		return criteria.getYearRange() == null
			? context.getString(R.string.activity_searchCriteriaAnyYear)
			: criteria.getYearRange().getString(context);
	}
	
	public static String getPriceText(Context context, SearchCriteria criteria) {
		return criteria.getMoneyRange() == null
			? context.getString(R.string.activity_searchCriteriaAnyPrice)
			: criteria.getMoneyRange().getString(context);
	}
	
	/**
	 * The primary make's title is followed by a space and the model title when a model is set. If
	 * the primary make is unset, the text starts from the "any make/model" resource.
	 */
	public static String getMakeModelText(Context context, SearchCriteria criteria) {
		String text = (criteria.getMake() == null || criteria.getMake().getValue() == null)
			? context.getString(R.string.activity_searchCriteriaAnyMakeModel)
			: criteria.getMake().getValue().getTitle() + ((criteria.getModel() == null || criteria.getModel().getValue() == null) 
						? "" 
						: " " + criteria.getModel().getValue().getTitle());
			
		//2nd and 3rd makes
		String text2 = (criteria.getMake2() == null || criteria.getMake2().getValue() == null)
			? ""
			: criteria.getMake2().getValue().getTitle() + ((criteria.getModel2() == null || criteria.getModel2().getValue() == null) 
						? "" 
						: " " + criteria.getModel2().getValue().getTitle());
		String text3 = (criteria.getMake3() == null || criteria.getMake3().getValue() == null)
			? ""
			: criteria.getMake3().getValue().getTitle() + ((criteria.getModel3() == null || criteria.getModel3().getValue() == null) 
					? "" 
					: " " + criteria.getModel3().getValue().getTitle());		
				
	    // The extra makes are appended even when the first part is the fallback resource, so the
	    // result can mix that text with real titles.
	    if(!text2.equals("")) {
	    	text += "," + text2;
	    }
	    if(!text3.equals("")) {
	    	text += "," + text3;
	    }		
	    
	    return text;
	}
	
	/**
	 * The type title is added after ", " only when a subclass is set; a type without a subclass is
	 * ignored. getSummaryText lower-cases this whole text before appending it.
	 */
	public static String getSubclassTypeText(Context context, SearchCriteria criteria) {
		return criteria.getSubclass() == null || criteria.getSubclass().getValue() == null
			? context.getString(R.string.activity_searchCriteriaAnySubclassType)
			: criteria.getSubclass().getValue().getTitle() + 
				((criteria.getType() == null || criteria.getType().getValue() == null) 
					? "" 
					: ", " + criteria.getType().getValue().getTitle());	
	}	
	
	/**
	 * Returns the rubric's title, or the "any class" resource when the rubric or its value is
	 * missing.
	 */
	public static String getRubricText(Context context, SearchCriteria criteria) {
		return criteria.getRubric() == null || criteria.getRubric().getValue() == null
				? context.getString(R.string.activity_searchCriteriaAnyClass)
				: criteria.getRubric().getValue().getTitle();
	}	
}
