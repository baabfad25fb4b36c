/*
 * Holds every filter of a listing search and turns the filters into a list of key=value query
 * parameters. The filters are classifier picks (category, sub-category, up to three make/model
 * pairs, region and subfilters), numeric ranges, yes/no flags, a period index and a branch index.
 * Most setters replace null with an ANY or UNDEFINED placeholder and clear the dependent pick when
 * its parent changes, such as model when make changes. reset() builds the default state, while
 * reset_OnChangeBrunch() and resetSubfilters() clear smaller parts. The object moves between
 * Android components as a Parcelable, so writeToParcel() and the Parcel constructor must handle
 * the fields in exactly the same order.
 */
package ua.melrira.android.magazine.data.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ua.melrira.android.magazine.data.Money;
import ua.melrira.android.magazine.data.SelectableCapacity;
import ua.melrira.android.magazine.data.SelectableCapacityRange;
import ua.melrira.android.magazine.data.SelectableEngineCapacity;
import ua.melrira.android.magazine.data.SelectableEngineCapacity2;
import ua.melrira.android.magazine.data.SelectableEngineCapacity2Range;
import ua.melrira.android.magazine.data.SelectableEngineCapacityRange;
import ua.melrira.android.magazine.data.SelectableLength;
import ua.melrira.android.magazine.data.SelectableLengthRange;
import ua.melrira.android.magazine.data.SelectableMileage;
import ua.melrira.android.magazine.data.SelectableMileageRange;
import ua.melrira.android.magazine.data.SelectableMoney;
import ua.melrira.android.magazine.data.SelectableMoneyRange;
import ua.melrira.android.magazine.data.SelectableSeats;
import ua.melrira.android.magazine.data.SelectableSeatsRange;
import ua.melrira.android.magazine.data.SelectableTonnage;
import ua.melrira.android.magazine.data.SelectableTonnageRange;
import ua.melrira.android.magazine.data.SelectableValue.Type;
import ua.melrira.android.magazine.data.SelectableYear;
import ua.melrira.android.magazine.data.SelectableYearRange;
import ua.melrira.android.magazine.data.Surrogate;
import ua.melrira.android.magazine.data.Usd;
import ua.melrira.android.magazine.data.record.ClassifierRecordSurrogate;
import ua.melrira.android.magazine.utils.CurrentYear;
import ua.melrira.android.magazine.utils.MyLog;

public class SearchCriteria implements Surrogate {
	private static final long serialVersionUID = 5348855416749802321L;
	
	/**
	 * Android builds Parcelable objects through a public static CREATOR field. createFromParcel
	 * delegates to the Parcel constructor, so anything written by writeToParcel is read back there
	 * and nowhere else.
	 */
	public static final Parcelable.Creator<SearchCriteria> CREATOR = new Parcelable.Creator<SearchCriteria>() {
		public SearchCriteria createFromParcel(Parcel in) {
			return new SearchCriteria(in);
		}

		public SearchCriteria[] newArray(int size) {
			return new SearchCriteria[size];
		}
	};

	/**
	 * Sent as the country1 value whenever a region record is present, both with and without a
	 * concrete region.
	 */
	private static final int UKRAINE = 1911;

	/**
	 * These six header flags are neither written to the parcel nor cleared by any reset method. An
	 * instance rebuilt from a Parcel starts with all six false. getUrlParamsArray never reads
	 * them.
	 */
	private boolean modelGroupHeader = false;
	private boolean typeGroupHeader = false;
	private boolean model2GroupHeader = false;
	private boolean typeGroupHeader2 = false;
	private boolean model3GroupHeader = false;
	private boolean typeGroupHeader3 = false;
	
	
	public boolean isModelGroupHeader() {
		return modelGroupHeader;
	}
	public boolean isTypeGroupHeader() {
		return typeGroupHeader;
	}
	public void setModelGroupHeader(boolean modelGroupHeader) {
		this.modelGroupHeader = modelGroupHeader;
	}
	public void setTypeGroupHeader(boolean typeGroupHeader) {
		this.typeGroupHeader = typeGroupHeader;
	}
	/**
	 * The parameter keeps the name of the first setter, but the value goes to the second-pair
	 * flag. Setters 2 and 3 have no matching getters in this class.
	 */
	public void setModel2GroupHeader(boolean modelGroupHeader) {
		this.model2GroupHeader = modelGroupHeader;
	}
	public void setTypeGroupHeader2(boolean typeGroupHeader) {
		this.typeGroupHeader2 = typeGroupHeader;
	}
	public void setModel3GroupHeader(boolean modelGroupHeader) {
		this.model3GroupHeader = modelGroupHeader;
	}
	public void setTypeGroupHeader3(boolean typeGroupHeader) {
		this.typeGroupHeader3 = typeGroupHeader;
	}
	
	/**
	 * Builds the search query as separate "key=value" strings in a fixed order, without URL
	 * encoding. Each criterion is checked for null first: a null criterion is logged and skipped.
	 * A classifier adds its id only when its type is CONCRETE_VALUE, so ANY placeholders add
	 * nothing. Keys can repeat, for example several ecotype entries when several eko flags are
	 * set. After reset() the list holds only the country1 entry, because region is an ANY record
	 * and period is -1.
	 */
	public ArrayList<String> getUrlParamsArray(){
		MyLog.v(getClass().getName(),"---- getUrlParamsArray() started");
		ArrayList<String> result = new ArrayList<String>();
		// Subclass maps to the categories key and type maps to sub_categories. The id comes from
		// the ClassifierRecordSurrogate value, which is only read once the type is CONCRETE_VALUE.
		if(getSubclass()==null){
			MyLog.v(getClass().getName(),"---- getSubclass() = null");
		}else if(getSubclass().getType()==Type.CONCRETE_VALUE){
			result.add("categories="+getSubclass().getValue().getId());
		}
		if(getType()==null){
			MyLog.v(getClass().getName(),"---- getType() = null");
		}else if(getType().getType()==Type.CONCRETE_VALUE){
			result.add("sub_categories="+getType().getValue().getId());
		}
		
		// Each of the three make/model pairs is emitted on its own, with suffixes 1, 2 and 3. A
		// model is added even when its make is not concrete, because the two checks are
		// independent.
		if(getMake()== null){
			MyLog.v(getClass().getName(),"---- getMake() = null");
		}else if(getMake().getType() == Type.CONCRETE_VALUE){
			result.add("make1="+getMake().getValue().getId());
		}
		if(getModel()== null){
			MyLog.v(getClass().getName(),"---- getModel() = null");
		}else if(getModel().getType() == Type.CONCRETE_VALUE){
			result.add("model1="+getModel().getValue().getId());
		}
		
		if(getMake2()== null){
			MyLog.v(getClass().getName(),"---- getMake2() = null");
		}else if(getMake2().getType() == Type.CONCRETE_VALUE){
			result.add("make2="+getMake2().getValue().getId());
		}
		if(getModel2()== null){
			MyLog.v(getClass().getName(),"---- getModel2() = null");
		}else if(getModel2().getType() == Type.CONCRETE_VALUE){
			result.add("model2="+getModel2().getValue().getId());
		}
		
		if(getMake3()== null){
			MyLog.v(getClass().getName(),"---- getMake3() = null");
		}else if(getMake3().getType() == Type.CONCRETE_VALUE){
			result.add("make3="+getMake3().getValue().getId());
		}
		if(getModel3()== null){
			MyLog.v(getClass().getName(),"---- getModel3() = null");
		}else if(getModel3().getType() == Type.CONCRETE_VALUE){
			result.add("model3="+getModel3().getValue().getId());
		}
		
		// Each bound is checked separately, so an open-ended range gives just price_from or just
		// price_to. The reset default uses UNDEFINED on both sides and adds nothing. The value
		// sent is the amount of the Money object, with no currency parameter.
		if(getMoneyRange()== null){
			MyLog.v(getClass().getName(),"---- getMoneyRange() = null");
		}else{
			MyLog.v(getClass().getName(),"---- getUrlParamsArray() going to getMoneyRange()");
			// getFrom() and getTo() are dereferenced without null checks, so a range object must
			// always carry both bounds. Every placeholder built in this class does.
			if(getMoneyRange().getFrom().getType()==Type.CONCRETE_VALUE)
				result.add("price_from="+getMoneyRange().getFrom().getValue().getAmount());
			if(getMoneyRange().getTo().getType()==Type.CONCRETE_VALUE)
				result.add("price_to="+getMoneyRange().getTo().getValue().getAmount());
		}
		
		if(getYearRange()== null){
			MyLog.v(getClass().getName(),"---- getYeareRange() = null");
		}else{
			if(getYearRange().getFrom().getType() == Type.CONCRETE_VALUE){
				result.add("year_from="+String.valueOf(getYearRange().getFrom().getValue()));
			}
			// An upper year equal to CurrentYear.get() is treated as "no upper limit" and is not
			// sent. The default range (LOW 0 .. CONCRETE current year) therefore adds neither
			// year_from nor year_to. A range of 2005 .. 2010 adds both entries.
			if(getYearRange().getTo().getType() == Type.CONCRETE_VALUE && getYearRange().getTo().getValue()!= CurrentYear.get()){
				result.add("year_to="+String.valueOf(getYearRange().getTo().getValue()));
			}
		}
		
		MyLog.v(getClass().getName(),"---- getUrlParamsArray() going to getSeatsRange()");
		if(getSeatsRange()== null){
			MyLog.v(getClass().getName(),"---- getSeatsRange() = null");
		}else{
			if(getSeatsRange().getFrom().getType() == Type.CONCRETE_VALUE){
				result.add("seats_from="+String.valueOf(getSeatsRange().getFrom().getValue()));
			}
			MyLog.v(getClass().getName(),"---- getSeatsRange() != null");
			if(getSeatsRange().getTo().getType() == Type.CONCRETE_VALUE){
				result.add("seats_to="+String.valueOf(getSeatsRange().getTo().getValue()));
			}
		}
		
		MyLog.v(getClass().getName(),"---- getUrlParamsArray() going to getTonnageRange()");
		if(getTonnageRange()== null){
			MyLog.v(getClass().getName(),"---- getTonageRange() = null");
		}else{
			if(getTonnageRange().getFrom().getType() == Type.CONCRETE_VALUE){
				result.add("tonnage_from="+String.valueOf(getTonnageRange().getFrom().getValue()));
			}
			if(getTonnageRange().getTo().getType() == Type.CONCRETE_VALUE){
				result.add("tonnage_to="+String.valueOf(getTonnageRange().getTo().getValue()));
			}
		}
		
		MyLog.v(getClass().getName(),"---- getUrlParamsArray() going to getMileageRange()");
		if(getMileageRange()== null){
			MyLog.v(getClass().getName(),"---- getMileageRange() = null");
		}else{
			if(getMileageRange().getFrom().getType() == Type.CONCRETE_VALUE){
				result.add("mileage_from="+String.valueOf(getMileageRange().getFrom().getValue()));
			}
			if(getMileageRange().getTo().getType() == Type.CONCRETE_VALUE){
				result.add("mileage_to="+String.valueOf(getMileageRange().getTo().getValue()));
			}
		}
		
		MyLog.v(getClass().getName(),"---- getUrlParamsArray() going to getMileageRange_Moto()");
		// Motorcycle mileage uses the same mileage_from and mileage_to keys as the general mileage
		// range. It also appends mileage_type=1 once if at least one bound was added.
		if(getMileageRange_Moto()== null){
			MyLog.v(getClass().getName(),"---- getMileageRange_Moto() = null");
		}else{
			Boolean mil = false;
			if(getMileageRange_Moto().getFrom().getType() == Type.CONCRETE_VALUE){
				result.add("mileage_from="+String.valueOf(getMileageRange_Moto().getFrom().getValue()));
				mil = true;
			} 
			if(getMileageRange_Moto().getTo().getType() == Type.CONCRETE_VALUE){
				result.add("mileage_to="+String.valueOf(getMileageRange_Moto().getTo().getValue()));
				mil = true;
			}
			// mil becomes true when either bound is concrete, so the type marker is added exactly
			// once. It is added even when both bounds are set.
			if(mil) result.add("mileage_type=1");
		}
		
		MyLog.v(getClass().getName(),"---- getUrlParamsArray() going to getCapacityRange()");
		// Like moto mileage, a body-capacity range appends a single capacity_body_type=0 marker
		// when at least one of its bounds was emitted.
		if(getCapacityRange()== null){
			MyLog.v(getClass().getName(),"---- getCapacityRange() = null");
		}else{
			Boolean cap = false;
			if(getCapacityRange().getFrom().getType() == Type.CONCRETE_VALUE){
				result.add("capacity_body_from="+String.valueOf(getCapacityRange().getFrom().getValue()));
				cap = true;
			} 
			if(getCapacityRange().getTo().getType() == Type.CONCRETE_VALUE){
				result.add("capacity_body_to="+String.valueOf(getCapacityRange().getTo().getValue()));
				cap = true;
			}
			if(cap) result.add("capacity_body_type=0");
		}
		
		MyLog.v(getClass().getName(),"---- getUrlParamsArray() going to getEngineCapacityRange()");
		// Engine capacity is sent as capacity_from and capacity_to.
		if(getEngineCapacityRange()== null){
			MyLog.v(getClass().getName(),"---- getEngineCapacityRange() = null");
		}else{
			if(getEngineCapacityRange().getFrom().getType() == Type.CONCRETE_VALUE){
				result.add("capacity_from="+String.valueOf(getEngineCapacityRange().getFrom().getValue()));
			}
			if(getEngineCapacityRange().getTo().getType() == Type.CONCRETE_VALUE){
				result.add("capacity_to="+String.valueOf(getEngineCapacityRange().getTo().getValue()));
			}
		}
		
		MyLog.v(getClass().getName(),"---- getUrlParamsArray() going to getEngineCapacity2Range()");
		// The second engine-capacity range writes the same capacity_from and capacity_to keys as
		// the first one.
		if(getEngineCapacity2Range()== null){
			MyLog.v(getClass().getName(),"---- getEngineCapacity2Range() = null");
		}else{
			if(getEngineCapacity2Range().getFrom().getType() == Type.CONCRETE_VALUE){
				result.add("capacity_from="+String.valueOf(getEngineCapacity2Range().getFrom().getValue()));
			}
			if(getEngineCapacity2Range().getTo().getType() == Type.CONCRETE_VALUE){
				result.add("capacity_to="+String.valueOf(getEngineCapacity2Range().getTo().getValue()));
			}
		}
		
		MyLog.v(getClass().getName(),"---- getUrlParamsArray() going to getLengthRange()");
		if(getLengthRange()== null){
			MyLog.v(getClass().getName(),"---- getLengthRange() = null");
		}else{
			if(getLengthRange().getFrom().getType() == Type.CONCRETE_VALUE){
				result.add("dimension_length_from="+String.valueOf(getLengthRange().getFrom().getValue()));
			}
			if(getLengthRange().getTo().getType() == Type.CONCRETE_VALUE){
				result.add("dimension_length_to="+String.valueOf(getLengthRange().getTo().getValue()));
			}
		}
		
		MyLog.v(getClass().getName(),"---- getUrlParamsArray() going to getRegion()");
		// The region is the only criterion that adds an entry when not concrete. A region of any
		// other type, such as the ANY record from reset(), still adds country1. Only a null region
		// adds nothing.
		if(getRegion() == null){
			MyLog.v(getClass().getName(),"---- getRegion() = null");
		}else if(getRegion().getType() == Type.CONCRETE_VALUE){
			result.add("country1="+UKRAINE);
			result.add("region1="+getRegion().getValue().getId());
		}else{
			result.add("country1="+UKRAINE);
		}
		
		if(getEngine() == null){
			MyLog.v(getClass().getName(),"---- getEngine() = null");
		}else if(getEngine().getType()==Type.CONCRETE_VALUE){
			result.add("engine="+getEngine().getValue().getId());
		}
		MyLog.v(getClass().getName(),"---- getUrlParamsArray() going to getKPP()");
		if(getKPP() == null){
			MyLog.v(getClass().getName(),"---- getKPP() = null");
		}else if(getKPP().getType()==Type.CONCRETE_VALUE){
			result.add("gearbox="+getKPP().getValue().getId());
		}
		// Body type is sent under the categories key, the same key that a concrete subclass uses.
		if(getKyzov() == null){
			MyLog.v(getClass().getName(),"---- getKyzov() = null");
		}else if(getKyzov().getType()==Type.CONCRETE_VALUE){
			result.add("categories="+getKyzov().getValue().getId());
		}
		if(getPrivod() == null){
			MyLog.v(getClass().getName(),"---- getPrivod() = null");
		}else if(getPrivod().getType()==Type.CONCRETE_VALUE){
			result.add("drive="+getPrivod().getValue().getId());
		}
		
		// selected period index -> period in hours
		switch(period){
			// Maps the stored period index to a number of hours: index 0 sends period=0, index 2
			// sends period=3, and index 6 sends period=168. The reset value -1, and any index
			// above 8, matches no case and sends no period entry.
			case 0:{result.add("period=0");break;}
			case 1:{result.add("period=1");break;}
			case 2:{result.add("period=3");break;}
			case 3:{result.add("period=12");break;}
			case 4:{result.add("period=24");break;}
			case 5:{result.add("period=72");break;}
			case 6:{result.add("period=168");break;}
			case 7:{result.add("period=336");break;}
			case 8:{result.add("period=672");break;}
		}
		
		// Each eko flag adds its own ecotype entry, so the list holds one ecotype line per flag
		// that is set.
		if(isEko1()) {
			result.add("ecotype=1938");
		}
		if(isEko2()) {
			result.add("ecotype=2018");
		}
		if(isEko3()) {
			result.add("ecotype=2019");
		}
		if(isEko4()) {
			result.add("ecotype=2020");
		}
		if(isEko5()) {
			result.add("ecotype=2021");
		}
		// Each flag maps to one fixed entry, independently of the others. The paired flags (for
		// example rastamojennieOnly and nerastamojennieOnly) write statuses or no_statuses for the
		// same number. If both flags of a pair are set, both entries are added.
		if(isNewOnly())	result.add("only_autosalon=on");
		if(isWithPhotoOnly()) result.add("only_photo=on");
		if(isRastamojennieOnly()) result.add("no_statuses=1932");
		if(isNerastamojennieOnly()) result.add("statuses=1932");
		if(isDTPOnly()) result.add("statuses=1928");
		if(isNeDTPOnly()) result.add("no_statuses=1928");
		if(isCreditOnly()) result.add("statuses=1929");
		if(isNeCreditOnly()) result.add("no_statuses=1929");
		if(isObmenOnly()) result.add("only_haggle=on");
		if(isNeObmenOnly()) result.add("no_haggle=on");
		if(isAkciyaOnly()) result.add("only_autosalon_action=on");
		if(isNeAkciyaOnly()) result.add("no_autosalon_action=on");
		if(isArendaOnly()) result.add("only_isrent=on");
		if(isNeArendaOnly()) result.add("no_isrent=on");
		if(isUkraineOnly()) result.add("no_statuses=1930");
		if(isNeUkraineOnly()) result.add("statuses=1930");
		if(isNeNewOnly()) result.add("no_autosalon=on");
		MyLog.v(getClass().getName(),"---- getUrlParamsArray() done");
		return result;
	}
	
	/**
	 * Every instance starts from reset(), so all classifier and range fields hold placeholders
	 * rather than null.
	 */
	public SearchCriteria() {
		reset();
	}

	/**
	 * Runs this() first so every field has its default before the parcel values overwrite it. The
	 * read order here must match writeToParcel step for step. Reordering or inserting a field on
	 * one side only shifts every later value.
	 */
	public SearchCriteria(Parcel in) {
		this();
		MyLog.v(getClass().getName(),"---- SecrhCriteria(Parcel in)");
		// rubric, make, model, money range, year range and region come first, followed by the four
		// subfilter records and the seats, tonnage and mileage ranges.
		rubric = ClassifierRecordSurrogate.CREATOR.createFromParcel(in);
		make = ClassifierRecordSurrogate.CREATOR.createFromParcel(in);
		model = ClassifierRecordSurrogate.CREATOR.createFromParcel(in);
		moneyRange = SelectableMoneyRange.CREATOR.createFromParcel(in);
		yearRange = SelectableYearRange.CREATOR.createFromParcel(in);
		region = ClassifierRecordSurrogate.CREATOR.createFromParcel(in);
		// subfilter
		engine = ClassifierRecordSurrogate.CREATOR.createFromParcel(in);
		kpp = ClassifierRecordSurrogate.CREATOR.createFromParcel(in);
		kyzov = ClassifierRecordSurrogate.CREATOR.createFromParcel(in);
		privod = ClassifierRecordSurrogate.CREATOR.createFromParcel(in);
		
		seatsRange = SelectableSeatsRange.CREATOR.createFromParcel(in);
		tonnageRange = SelectableTonnageRange.CREATOR.createFromParcel(in);
		mileageRange = SelectableMileageRange.CREATOR.createFromParcel(in);
		
		subclass = ClassifierRecordSurrogate.CREATOR.createFromParcel(in);
		type = ClassifierRecordSurrogate.CREATOR.createFromParcel(in);
		
		mileageRange_Moto  = SelectableMileageRange.CREATOR.createFromParcel(in);
		capacityRange = SelectableCapacityRange.CREATOR.createFromParcel(in);
		lengthRange = SelectableLengthRange.CREATOR.createFromParcel(in);
		engineCapacityRange = SelectableEngineCapacityRange.CREATOR.createFromParcel(in);
		engineCapacity2Range = SelectableEngineCapacity2Range.CREATOR.createFromParcel(in);
		
		// Sized to the 22 flags written by writeToParcel. Android's readBooleanArray expects the
		// stored length to equal the array length.
		boolean[] flagValues = new boolean[22];
		int[] intValues = new int[2];
		
		// A failed read is swallowed, and the flag array keeps Java's default false values. Every
		// flag below then ends up false.
		try{
			in.readBooleanArray(flagValues);
		}catch(Throwable thr){}
		// Index order must match the flagValues array in writeToParcel: 0 newOnly, 1
		// withPhotoOnly, then each only/ne pair in turn, 16 neNewOnly, and 17–21 eko1 to eko5.
		this.newOnly = flagValues[0];
		this.withPhotoOnly = flagValues[1];
		rastamojennieOnly = flagValues[2];
		nerastamojennieOnly = flagValues[3];
		DTPOnly = flagValues[4];
		neDTPOnly = flagValues[5];
		creditOnly = flagValues[6];
		neCreditOnly = flagValues[7];
		obmenOnly = flagValues[8];
		neObmenOnly = flagValues[9];
		akciyaOnly = flagValues[10];
		neAkciyaOnly = flagValues[11];
		arendaOnly = flagValues[12];
		neArendaOnly = flagValues[13];
		UkraineOnly = flagValues[14];
		neUkraineOnly = flagValues[15];
		neNewOnly = flagValues[16];
		eko1 = flagValues[17];
		eko2 = flagValues[18];
		eko3 = flagValues[19];
		eko4 = flagValues[20];
		eko5 = flagValues[21];
		
		// If this read fails, intValues keeps Java's zero defaults. period and brunch then become
		// 0 rather than the -1 that reset() sets, and getUrlParamsArray sends period=0.
		try{
			in.readIntArray(intValues);
		}catch(Throwable thr){}
		period = intValues[0];
		brunch = intValues[1];
		// The second and third make/model pairs are written after the int array, so they are read
		// last.
		make2 = ClassifierRecordSurrogate.CREATOR.createFromParcel(in);
		model2 = ClassifierRecordSurrogate.CREATOR.createFromParcel(in);
		make3 = ClassifierRecordSurrogate.CREATOR.createFromParcel(in);
		model3 = ClassifierRecordSurrogate.CREATOR.createFromParcel(in);
		
	}

	/**
	 * Sets every classifier to an ANY record with no value, and every numeric range to UNDEFINED
	 * bounds. The year range runs from LOW 0 to the current year as a concrete value.
	 * resetSubfilters then clears the subfilter records, the remaining flags, period and brunch.
	 */
	public void reset() {
		rubric = new ClassifierRecordSurrogate(Type.ANY, null);
	    make = new ClassifierRecordSurrogate(Type.ANY, null);
	    model = new ClassifierRecordSurrogate(Type.ANY, null);
	    
	    make2 = new ClassifierRecordSurrogate(Type.ANY, null);
	    model2 = new ClassifierRecordSurrogate(Type.ANY, null);
	    make3 = new ClassifierRecordSurrogate(Type.ANY, null);
	    model3 = new ClassifierRecordSurrogate(Type.ANY, null);
	    
	    subclass = new ClassifierRecordSurrogate(Type.ANY, null);
	    type = new ClassifierRecordSurrogate(Type.ANY, null);
	    
	    // Both money bounds are UNDEFINED with a zero USD amount. getUrlParamsArray sends nothing
	    // for them, and isEmpty counts them as unset.
	    moneyRange = new SelectableMoneyRange(new SelectableMoney(SelectableMoney.Type.UNDEFINED, new Money(0, new Usd())), new SelectableMoney(SelectableMoney.Type.UNDEFINED, new Money(0, new Usd())));
	    // The year range starts at LOW and ends at the current year, which getUrlParamsArray and
	    // isEmpty both treat as no limit.
	    yearRange = new SelectableYearRange(new SelectableYear(SelectableYear.Type.LOW, 0), new SelectableYear(SelectableYear.Type.CONCRETE_VALUE, CurrentYear.get()));
	    
	    // Each bound carries UNDEFINED plus a fixed placeholder number. Only the type is consulted
	    // by getUrlParamsArray and isEmpty.
	    seatsRange = new SelectableSeatsRange(new SelectableSeats(SelectableSeats.Type.UNDEFINED, -999999999), new SelectableSeats(SelectableSeats.Type.UNDEFINED, -999999999));
	    tonnageRange = new SelectableTonnageRange(new SelectableTonnage(SelectableTonnage.Type.UNDEFINED, -999999999), new SelectableTonnage(SelectableTonnage.Type.UNDEFINED, -999999999));
	    mileageRange = new SelectableMileageRange(new SelectableMileage(SelectableMileage.Type.UNDEFINED, -999999999), new SelectableMileage(SelectableMileage.Type.UNDEFINED, -999999999));
	    mileageRange_Moto = new SelectableMileageRange(new SelectableMileage(SelectableMileage.Type.UNDEFINED, -999999999), new SelectableMileage(SelectableMileage.Type.UNDEFINED, -999999999));
	    
	    capacityRange = new SelectableCapacityRange(new SelectableCapacity(SelectableCapacity.Type.UNDEFINED, -999999999), new SelectableCapacity(SelectableCapacity.Type.UNDEFINED, -999999999));
	    lengthRange = new SelectableLengthRange(new SelectableLength(SelectableLength.Type.UNDEFINED, -999999999), new SelectableLength(SelectableLength.Type.UNDEFINED, -999999999));
	    engineCapacityRange = new SelectableEngineCapacityRange(new SelectableEngineCapacity(SelectableEngineCapacity.Type.UNDEFINED, -999999999), new SelectableEngineCapacity(SelectableEngineCapacity.Type.UNDEFINED, -999999999));
	    engineCapacity2Range = new SelectableEngineCapacity2Range(new SelectableEngineCapacity2(SelectableEngineCapacity2.Type.UNDEFINED, -999999999), new SelectableEngineCapacity2(SelectableEngineCapacity2.Type.UNDEFINED, -999999999));
	    
	    region = new ClassifierRecordSurrogate(Type.ANY, null);
		newOnly = false;
		withPhotoOnly = false;

		// Must run last, because it clears the subfilter records and the remaining flags. It also
		// sets period and brunch to -1.
		resetSubfilters();
	}
	
	/**
	 * Same as reset() except that rubric is kept. setRubric calls it after storing the new rubric,
	 * so choosing a rubric clears every other criterion but leaves the rubric itself in place.
	 */
	public void reset_OnChangeBrunch() {
		MyLog.v(getClass().getName(),"---- reset_OnChangeBrunch()");
		
	    make = new ClassifierRecordSurrogate(Type.ANY, null);
	    model = new ClassifierRecordSurrogate(Type.ANY, null);
	    
	    make2 = new ClassifierRecordSurrogate(Type.ANY, null);
	    model2 = new ClassifierRecordSurrogate(Type.ANY, null);
	    make3 = new ClassifierRecordSurrogate(Type.ANY, null);
	    model3 = new ClassifierRecordSurrogate(Type.ANY, null);
	    
	    subclass = new ClassifierRecordSurrogate(Type.ANY, null);
	    type = new ClassifierRecordSurrogate(Type.ANY, null);
	    
	    moneyRange = new SelectableMoneyRange(new SelectableMoney(SelectableMoney.Type.UNDEFINED, new Money(0, new Usd())), new SelectableMoney(SelectableMoney.Type.UNDEFINED, new Money(0, new Usd())));
	    yearRange = new SelectableYearRange(new SelectableYear(SelectableYear.Type.LOW, 0), new SelectableYear(SelectableYear.Type.CONCRETE_VALUE, CurrentYear.get()));
	    
	    seatsRange = new SelectableSeatsRange(new SelectableSeats(SelectableSeats.Type.UNDEFINED, -999999999), new SelectableSeats(SelectableSeats.Type.UNDEFINED, -999999999));
	    tonnageRange = new SelectableTonnageRange(new SelectableTonnage(SelectableTonnage.Type.UNDEFINED, -999999999), new SelectableTonnage(SelectableTonnage.Type.UNDEFINED, -999999999));
	    mileageRange = new SelectableMileageRange(new SelectableMileage(SelectableMileage.Type.UNDEFINED, -999999999), new SelectableMileage(SelectableMileage.Type.UNDEFINED, -999999999));
	    mileageRange_Moto = new SelectableMileageRange(new SelectableMileage(SelectableMileage.Type.UNDEFINED, -999999999), new SelectableMileage(SelectableMileage.Type.UNDEFINED, -999999999));
	    
	    capacityRange = new SelectableCapacityRange(new SelectableCapacity(SelectableCapacity.Type.UNDEFINED, -999999999), new SelectableCapacity(SelectableCapacity.Type.UNDEFINED, -999999999));
	    lengthRange = new SelectableLengthRange(new SelectableLength(SelectableLength.Type.UNDEFINED, -999999999), new SelectableLength(SelectableLength.Type.UNDEFINED, -999999999));
	    engineCapacityRange = new SelectableEngineCapacityRange(new SelectableEngineCapacity(SelectableEngineCapacity.Type.UNDEFINED, -999999999), new SelectableEngineCapacity(SelectableEngineCapacity.Type.UNDEFINED, -999999999));
	    engineCapacity2Range = new SelectableEngineCapacity2Range(new SelectableEngineCapacity2(SelectableEngineCapacity2.Type.UNDEFINED, -999999999), new SelectableEngineCapacity2(SelectableEngineCapacity2.Type.UNDEFINED, -999999999));
	    
	    region = new ClassifierRecordSurrogate(Type.ANY, null);
		newOnly = false;
		withPhotoOnly = false;

		resetSubfilters();
	}
	
	/**
	 * Clears only the subfilter picks (engine, kpp, kyzov, privod) and the flags that reset() does
	 * not touch. It also sets period and brunch back to -1, which makes getUrlParamsArray skip the
	 * period entry.
	 */
	public void resetSubfilters() {
		MyLog.v(getClass().getName(),"---- reset_Subfilters()");
		
		engine = new ClassifierRecordSurrogate(Type.ANY, null);
		kpp = new ClassifierRecordSurrogate(Type.ANY, null);
		kyzov = new ClassifierRecordSurrogate(Type.ANY, null);
		privod = new ClassifierRecordSurrogate(Type.ANY, null);
		
		// newOnly and withPhotoOnly are not cleared here; both reset variants clear them directly.
		setRastamojennieOnly(false);
		setNerastamojennieOnly(false);
		setDTPOnly(false);
		setNeDTPOnly(false);
		setCreditOnly(false);
		setNeCreditOnly(false);
		setObmenOnly(false);
		setNeObmenOnly(false);
		setAkciyaOnly(false);
		setNeAkciyaOnly(false);
		setArendaOnly(false);
		setNeArendaOnly(false);
		setUkraineOnly(false);
		setNeUkraineOnly(false);
		setNeNewOnly(false);
		setEko1(false);
		setEko2(false);
		setEko3(false);
		setEko4(false);
		setEko5(false);
		period = -1;
		brunch = -1;
	}

	/**
	 * Returns 0, the standard Parcelable value meaning the parcel holds no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * First replaces null fields with the same placeholders that reset() builds, so each slot is
	 * always written and the reading constructor finds every value it expects. Then it writes
	 * records and ranges, a 22-entry flag array, a two-int array, and finally the extra make/model
	 * pairs.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		if(kyzov==null) kyzov = new ClassifierRecordSurrogate(Type.ANY, null);
		if(engine==null) engine = new ClassifierRecordSurrogate(Type.ANY, null);
		if(kpp==null) kpp = new ClassifierRecordSurrogate(Type.ANY, null);
		if(privod==null) privod = new ClassifierRecordSurrogate(Type.ANY, null);
		
		if(seatsRange==null) seatsRange = new SelectableSeatsRange(new SelectableSeats(SelectableSeats.Type.UNDEFINED, -999999999), new SelectableSeats(SelectableSeats.Type.UNDEFINED, -999999999));
		if(tonnageRange==null) tonnageRange = new SelectableTonnageRange(new SelectableTonnage(SelectableTonnage.Type.UNDEFINED, -999999999), new SelectableTonnage(SelectableTonnage.Type.UNDEFINED, -999999999));
		if(mileageRange==null) mileageRange = new SelectableMileageRange(new SelectableMileage(SelectableMileage.Type.UNDEFINED, -999999999), new SelectableMileage(SelectableMileage.Type.UNDEFINED, -999999999));
		
		if(subclass==null) subclass = new ClassifierRecordSurrogate(Type.ANY, null);
		if(type==null) type = new ClassifierRecordSurrogate(Type.ANY, null);
		
		if(mileageRange_Moto==null) mileageRange_Moto = new SelectableMileageRange(new SelectableMileage(SelectableMileage.Type.UNDEFINED, -999999999), new SelectableMileage(SelectableMileage.Type.UNDEFINED, -999999999));
		if(capacityRange==null) capacityRange = new SelectableCapacityRange(new SelectableCapacity(SelectableCapacity.Type.UNDEFINED, -999999999), new SelectableCapacity(SelectableCapacity.Type.UNDEFINED, -999999999));
		
		if(lengthRange==null) lengthRange = new SelectableLengthRange(new SelectableLength(SelectableLength.Type.UNDEFINED, -999999999), new SelectableLength(SelectableLength.Type.UNDEFINED, -999999999));
		if(engineCapacityRange==null) engineCapacityRange = new SelectableEngineCapacityRange(new SelectableEngineCapacity(SelectableEngineCapacity.Type.UNDEFINED, -999999999), new SelectableEngineCapacity(SelectableEngineCapacity.Type.UNDEFINED, -999999999));
		if(engineCapacity2Range==null) engineCapacity2Range = new SelectableEngineCapacity2Range(new SelectableEngineCapacity2(SelectableEngineCapacity2.Type.UNDEFINED, -999999999), new SelectableEngineCapacity2(SelectableEngineCapacity2.Type.UNDEFINED, -999999999));
		if(yearRange==null) yearRange = new SelectableYearRange(new SelectableYear(SelectableYear.Type.LOW, 0), new SelectableYear(SelectableYear.Type.CONCRETE_VALUE, CurrentYear.get()));

		// This write order defines the parcel layout that SearchCriteria(Parcel) reads back.
		// Changing one side requires the same change on the other.
		rubric.writeToParcel(dest, flags);
		make.writeToParcel(dest, flags);
		model.writeToParcel(dest, flags);
		moneyRange.writeToParcel(dest, flags);
		yearRange.writeToParcel(dest, flags);
		region.writeToParcel(dest, flags);
		engine.writeToParcel(dest, flags);
		kpp.writeToParcel(dest, flags);
		kyzov.writeToParcel(dest, flags);
		privod.writeToParcel(dest, flags);
		seatsRange.writeToParcel(dest, flags);
		tonnageRange.writeToParcel(dest, flags);
		mileageRange.writeToParcel(dest, flags);
		
		subclass.writeToParcel(dest, flags);
		type.writeToParcel(dest, flags);
		mileageRange_Moto.writeToParcel(dest, flags);
		capacityRange.writeToParcel(dest, flags);
		lengthRange.writeToParcel(dest, flags);
		engineCapacityRange.writeToParcel(dest, flags);
		engineCapacity2Range.writeToParcel(dest, flags);
		
		// The array positions are the contract with the reading constructor. Adding a flag means
		// adding it at the same index on both sides, and enlarging the array of 22 there.
		boolean[] flagValues = new boolean[]{newOnly, withPhotoOnly, rastamojennieOnly, nerastamojennieOnly, DTPOnly,neDTPOnly,creditOnly,neCreditOnly,obmenOnly,neObmenOnly,akciyaOnly,neAkciyaOnly, arendaOnly,neArendaOnly,UkraineOnly,neUkraineOnly,neNewOnly, eko1, eko2, eko3, eko4, eko5};
		dest.writeBooleanArray(flagValues);
		// period comes first and brunch second, matching intValues[0] and intValues[1] in the
		// constructor.
		int[] intValues = new int[]{period, brunch};
		dest.writeIntArray(intValues);
		
		// The extra pairs are null-guarded just before their own write, because they sit after the
		// arrays in the layout.
		if(make2==null) make2 = new ClassifierRecordSurrogate(Type.ANY, null);
		if(model2==null) model2 = new ClassifierRecordSurrogate(Type.ANY, null);
		if(make3==null) make3 = new ClassifierRecordSurrogate(Type.ANY, null);
		if(model3==null) model3 = new ClassifierRecordSurrogate(Type.ANY, null);
		
		make2.writeToParcel(dest, flags);
		model2.writeToParcel(dest, flags);
		make3.writeToParcel(dest, flags);
		model3.writeToParcel(dest, flags);
		
	}
	
	/**
	 * A top-level pick. Changing it through setRubric wipes every other criterion.
	 */
	private ClassifierRecordSurrogate rubric;
	// mostly important criteria
	private ClassifierRecordSurrogate make;
	private ClassifierRecordSurrogate model;
	private SelectableMoneyRange moneyRange;
	private SelectableYearRange yearRange;
	
	private ClassifierRecordSurrogate region;
	// subfilter
	private ClassifierRecordSurrogate engine;
	private ClassifierRecordSurrogate kpp;
	private ClassifierRecordSurrogate kyzov;
	private ClassifierRecordSurrogate privod;
	
	/**
	 * These ranges, and the others below, use UNDEFINED bounds when unset. getUrlParamsArray maps
	 * each range to its own pair of _from and _to keys.
	 */
	private SelectableSeatsRange seatsRange;
	private SelectableTonnageRange tonnageRange;
	private SelectableMileageRange mileageRange;
	private ClassifierRecordSurrogate subclass;
	private ClassifierRecordSurrogate type;
	private SelectableMileageRange mileageRange_Moto;
	private SelectableCapacityRange capacityRange;
	private SelectableLengthRange lengthRange;
	private SelectableEngineCapacityRange engineCapacityRange;
	private SelectableEngineCapacity2Range engineCapacity2Range;
	
	/**
	 * The "only" and "ne…Only" booleans are written to the parcel as one array and each maps to a
	 * fixed query entry.
	 */
	private boolean newOnly = false;
	private boolean withPhotoOnly = false;
	
	private boolean rastamojennieOnly=false;
	private boolean nerastamojennieOnly=false;
	
	private boolean DTPOnly=false;
	private boolean neDTPOnly=false;
	
	private boolean creditOnly=false;
	private boolean neCreditOnly=false;
	
	private boolean obmenOnly=false;
	private boolean neObmenOnly=false;
	
	
	private boolean akciyaOnly=false;
	private boolean neAkciyaOnly=false;
	
	private boolean arendaOnly=false;
	private boolean neArendaOnly=false;
	
	private boolean UkraineOnly=false;
	private boolean neUkraineOnly=false;
	
	private boolean neNewOnly=false;
	/**
	 * A period index in the range 0–8, translated to hours by getUrlParamsArray. -1 means no
	 * period is chosen.
	 */
	private int period = -1;
	
	private boolean eko1 = false;
	private boolean eko2 = false;
	private boolean eko3 = false;
	private boolean eko4 = false;
	private boolean eko5 = false;
	/**
	 * The branch index travels in the parcel next to period. Nothing in getUrlParamsArray or
	 * isEmpty reads it.
	 */
	private int brunch = -1;
	private ClassifierRecordSurrogate make2;
	private ClassifierRecordSurrogate model2;
	private ClassifierRecordSurrogate make3;
	private ClassifierRecordSurrogate model3;

	public ClassifierRecordSurrogate getSubclass() {
		return subclass;
	}

	/**
	 * A null argument becomes an ANY record. type is always cleared, because a sub-category
	 * belongs to the previous category.
	 */
	public void setSubclass(ClassifierRecordSurrogate subclass) {
		this.subclass = subclass;
		if(this.subclass==null) this.subclass = new ClassifierRecordSurrogate(Type.ANY, null);
		type = new ClassifierRecordSurrogate(Type.ANY, null);
	}
	
	public ClassifierRecordSurrogate getType() {
		return type;
	}

	public void setType(ClassifierRecordSurrogate type) {
		this.type = type;
		if(this.type==null) this.type = new ClassifierRecordSurrogate(Type.ANY, null);
	}

	public ClassifierRecordSurrogate getMake() {
		return make;
	}

	/**
	 * Null becomes ANY. model is reset on every call, even when the same make is set again, so set
	 * make before model.
	 */
	public void setMake(ClassifierRecordSurrogate make) {
		this.make = make;
		if(this.make==null) this.make = new ClassifierRecordSurrogate(Type.ANY, null);
		model = new ClassifierRecordSurrogate(Type.ANY, null);
	}
	
	public ClassifierRecordSurrogate getMake2() {
		return make2;
	}

	/**
	 * Same rule as setMake for the second pair: model2 is cleared on every call, so call setModel2
	 * afterwards.
	 */
	public void setMake2(ClassifierRecordSurrogate make2) {
		this.make2 = make2;
		if(this.make2==null) this.make2 = new ClassifierRecordSurrogate(Type.ANY, null);
		model2 = new ClassifierRecordSurrogate(Type.ANY, null);
	}
	
	/**
	 * Clears make2 only and leaves model2 as it is, unlike setMake2(null), which clears both.
	 */
	public void resetMake2(){
		make2 =  new ClassifierRecordSurrogate(Type.ANY, null); 
	}
	
	public ClassifierRecordSurrogate getMake3() {
		return make3;
	}

	public void setMake3(ClassifierRecordSurrogate make3) {
		this.make3 = make3;
		if(this.make3==null) this.make3 = new ClassifierRecordSurrogate(Type.ANY, null);
		model3 = new ClassifierRecordSurrogate(Type.ANY, null);
	}
	/**
	 * Clears make3 only. model3 keeps its value.
	 */
	public void resetMake3(){
		make3 =  new ClassifierRecordSurrogate(Type.ANY, null); 
	}
	
	public ClassifierRecordSurrogate getModel() {
		return model;
	}

	/**
	 * Null becomes ANY. The make is not checked, so a model can be stored while make is still ANY.
	 */
	public void setModel(ClassifierRecordSurrogate model) {
		this.model = model;
		if(this.model==null) this.model = new ClassifierRecordSurrogate(Type.ANY, null);
	}

	public ClassifierRecordSurrogate getModel2() {
		return model2;
	}

	public void setModel2(ClassifierRecordSurrogate model2) {
		this.model2 = model2;
		if(this.model2==null) this.model2 = new ClassifierRecordSurrogate(Type.ANY, null);
	}
	/**
	 * Puts model2 back to an ANY record without touching make2.
	 */
	public void resetModel2(){
		model2 =  new ClassifierRecordSurrogate(Type.ANY, null); 
	}

	public ClassifierRecordSurrogate getModel3() {
		return model3;
	}

	public void setModel3(ClassifierRecordSurrogate model3) {
		this.model3 = model3;
		if(this.model3==null) this.model3 = new ClassifierRecordSurrogate(Type.ANY, null);
	}
	
	public void resetModel3(){
		model3 =  new ClassifierRecordSurrogate(Type.ANY, null); 
	}
	
	public SelectableMoneyRange getMoneyRange() {
		return moneyRange;
	}

	/**
	 * Null becomes the UNDEFINED 0 USD pair that reset() uses, so getUrlParamsArray can always
	 * read both bounds.
	 */
	public void setMoneyRange(SelectableMoneyRange moneyRange) {
		this.moneyRange = moneyRange;
		if(this.moneyRange==null) this.moneyRange = new SelectableMoneyRange(new SelectableMoney(SelectableMoney.Type.UNDEFINED, new Money(0, new Usd())), new SelectableMoney(SelectableMoney.Type.UNDEFINED, new Money(0, new Usd())));
	}

	public SelectableYearRange getYearRange() {
		return yearRange;
	}

	/**
	 * Null restores the default LOW .. current-year range, which counts as no year filter.
	 */
	public void setYearRange(SelectableYearRange yearRange) {
		this.yearRange = yearRange;
		if(this.yearRange==null) this.yearRange = new SelectableYearRange(new SelectableYear(SelectableYear.Type.LOW, 0), new SelectableYear(SelectableYear.Type.CONCRETE_VALUE, CurrentYear.get()));
	}
	
	public SelectableSeatsRange getSeatsRange() {
		return seatsRange;
	}

	/**
	 * Each range setter below swaps null for the UNDEFINED placeholder pair used in reset().
	 */
	public void setSeatsRange(SelectableSeatsRange seatsRange) {
		this.seatsRange = seatsRange;
		if(this.seatsRange==null) this.seatsRange = new SelectableSeatsRange(new SelectableSeats(SelectableSeats.Type.UNDEFINED, -999999999), new SelectableSeats(SelectableSeats.Type.UNDEFINED, -999999999));
	}
	
	public SelectableTonnageRange getTonnageRange() {
		return tonnageRange;
	}

	public void setTonnageRange(SelectableTonnageRange tonnageRange) {
		this.tonnageRange = tonnageRange;
		if(this.tonnageRange==null) this.tonnageRange = new SelectableTonnageRange(new SelectableTonnage(SelectableTonnage.Type.UNDEFINED, -999999999), new SelectableTonnage(SelectableTonnage.Type.UNDEFINED, -999999999));
	}
	
	public SelectableMileageRange getMileageRange() {
		return mileageRange;
	}

	public void setMileageRange(SelectableMileageRange mileageRange) {
		this.mileageRange = mileageRange;
		if(this.mileageRange==null) this.mileageRange = new SelectableMileageRange(new SelectableMileage(SelectableMileage.Type.UNDEFINED, -999999999), new SelectableMileage(SelectableMileage.Type.UNDEFINED, -999999999));
	}
	
	public SelectableMileageRange getMileageRange_Moto() {
		return mileageRange_Moto;
	}

	/**
	 * The parameter name says mileageRange, but the value goes to the motorcycle mileage field.
	 */
	public void setMileageRange_Moto(SelectableMileageRange mileageRange) {
		this.mileageRange_Moto = mileageRange;
		if(this.mileageRange_Moto==null) this.mileageRange_Moto = new SelectableMileageRange(new SelectableMileage(SelectableMileage.Type.UNDEFINED, -999999999), new SelectableMileage(SelectableMileage.Type.UNDEFINED, -999999999));
	}

	public SelectableCapacityRange getCapacityRange() {
		return capacityRange;
	}

	public void setCapacityRange(SelectableCapacityRange capacityRange) {
		this.capacityRange = capacityRange;
		if(this.capacityRange==null) this.capacityRange = new SelectableCapacityRange(new SelectableCapacity(SelectableCapacity.Type.UNDEFINED, -999999999), new SelectableCapacity(SelectableCapacity.Type.UNDEFINED, -999999999));
	}
	
	public SelectableEngineCapacityRange getEngineCapacityRange() {
		return engineCapacityRange;
	}

	public void setEngineCapacityRange(SelectableEngineCapacityRange engineCapacityRange) {
		this.engineCapacityRange = engineCapacityRange;
		if(this.engineCapacityRange==null) this.engineCapacityRange = new SelectableEngineCapacityRange(new SelectableEngineCapacity(SelectableEngineCapacity.Type.UNDEFINED, -999999999), new SelectableEngineCapacity(SelectableEngineCapacity.Type.UNDEFINED, -999999999));
	}
	public SelectableEngineCapacity2Range getEngineCapacity2Range() {
		return engineCapacity2Range;
	}

	/**
	 * The parameter name says engineCapacityRange, but the value goes to the second
	 * engine-capacity field.
	 */
	public void setEngineCapacity2Range(SelectableEngineCapacity2Range engineCapacityRange) {
		this.engineCapacity2Range = engineCapacityRange;
		if(this.engineCapacity2Range==null) this.engineCapacity2Range = new SelectableEngineCapacity2Range(new SelectableEngineCapacity2(SelectableEngineCapacity2.Type.UNDEFINED, -999999999), new SelectableEngineCapacity2(SelectableEngineCapacity2.Type.UNDEFINED, -999999999));
	}
	
	public SelectableLengthRange getLengthRange() {
		return lengthRange;
	}

	public void setLengthRange(SelectableLengthRange lengthRange) {
		this.lengthRange = lengthRange;
		if(this.lengthRange==null) this.lengthRange = new SelectableLengthRange(new SelectableLength(SelectableLength.Type.UNDEFINED, -999999999), new SelectableLength(SelectableLength.Type.UNDEFINED, -999999999));
	}
	
	public boolean isNewOnly() {
		return newOnly;
	}
	public boolean isEko1(){
		return eko1;
	}
	public boolean isEko2(){
		return eko2;
	}
	public boolean isEko3(){
		return eko3;
	}
	public boolean isEko4(){
		return eko4;
	}
	public boolean isEko5(){
		return eko5;
	}
	public void setNewOnly(boolean newOnly) {
		this.newOnly = newOnly;
	}

	public boolean isWithPhotoOnly() {
		return withPhotoOnly;
	}

	/**
	 * Stored and parceled as is. Only the reset methods change it otherwise, setting it to -1.
	 */
	public void setBrunch(int brunch){
		this.brunch = brunch;
	}
	
	/**
	 * Returns the int branch index, despite the is- prefix.
	 */
	public int isBrunch(){
		return brunch;
	}
	
	public void setWithPhotoOnly(boolean withPhotoOnly) {
		this.withPhotoOnly = withPhotoOnly;
	}
	
	/**
	 * Expects an index from 0 to 8 for getUrlParamsArray to send a period. Other values are stored
	 * but send nothing.
	 */
	public void setPeriod(int period){
		this.period = period;
	}
	
	/**
	 * Returns the stored period index, not the hours that getUrlParamsArray sends.
	 */
	public int isPeriod(){
		return period;
	}

	public void setEko1(boolean eko1){
		this.eko1 = eko1;
	}
	
	public void setEko2(boolean eko2){
		this.eko2 = eko2;
	}
	
	public void setEko3(boolean eko3){
		this.eko3 = eko3;
	}
	
	public void setEko4(boolean eko4){
		this.eko4 = eko4;
	}
	
	public void setEko5(boolean eko5){
		this.eko5 = eko5;
	}
	
	/**
	 * Read by getUrlParamsArray as no_autosalon=on. It is independent of newOnly, which sends
	 * only_autosalon=on.
	 */
	public boolean isNeNewOnly() {
		return neNewOnly;
	}

	public void setNeNewOnly(boolean neNewOnly) {
		this.neNewOnly = neNewOnly;
	}
	
	/**
	 * Each getter and setter pair below backs one flag of the parceled flag array and one entry in
	 * getUrlParamsArray.
	 */
	public boolean isRastamojennieOnly() {
		return rastamojennieOnly;
	}
	public void setRastamojennieOnly(boolean rastamojennieOnly) {
		this.rastamojennieOnly = rastamojennieOnly;
	}
	public boolean isNerastamojennieOnly() {
		return nerastamojennieOnly;
	}
	public void setNerastamojennieOnly(boolean nerastamojennieOnly) {
		this.nerastamojennieOnly = nerastamojennieOnly;
	}
	public boolean isDTPOnly() {
		return DTPOnly;
	}
	public void setDTPOnly(boolean DTPOnly) {
		this.DTPOnly = DTPOnly;
	}
	public boolean isNeDTPOnly() {
		return neDTPOnly;
	}
	public void setNeDTPOnly(boolean neDTPOnly) {
		this.neDTPOnly = neDTPOnly;
	}
	public boolean isCreditOnly() {
		return creditOnly;
	}
	public void setCreditOnly(boolean creditOnly) {
		this.creditOnly = creditOnly;
	}
	public boolean isNeCreditOnly() {
		return neCreditOnly;
	}
	public void setNeCreditOnly(boolean neCreditOnly) {
		this.neCreditOnly = neCreditOnly;
	}
	public boolean isObmenOnly() {
		return obmenOnly;
	}
	public void setObmenOnly(boolean obmenOnly) {
		this.obmenOnly = obmenOnly;
	}
	public boolean isNeObmenOnly() {
		return neObmenOnly;
	}
	public void setNeObmenOnly(boolean neObmenOnly) {
		this.neObmenOnly = neObmenOnly;
	}
	public boolean isAkciyaOnly() {
		return akciyaOnly;
	}
	public void setAkciyaOnly(boolean akciyaOnly) {
		this.akciyaOnly = akciyaOnly;
	}
	public boolean isNeAkciyaOnly() {
		return neAkciyaOnly;
	}
	public void setNeAkciyaOnly(boolean neAkciyaOnly) {
		this.neAkciyaOnly = neAkciyaOnly;
	}
	public boolean isArendaOnly() {
		return arendaOnly;
	}
	public void setArendaOnly(boolean arendaOnly) {
		this.arendaOnly = arendaOnly;
	}
	public boolean isNeArendaOnly() {
		return neArendaOnly;
	}
	public void setNeArendaOnly(boolean neArendaOnly) {
		this.neArendaOnly = neArendaOnly;
	}
	public boolean isUkraineOnly() {
		return UkraineOnly;
	}
	public void setUkraineOnly(boolean UkraineOnly) {
		this.UkraineOnly = UkraineOnly;
	}
	public boolean isNeUkraineOnly() {
		return neUkraineOnly;
	}
	public void setNeUkraineOnly(boolean neUkraineOnly) {
		this.neUkraineOnly = neUkraineOnly;
	}
	
	
	public ClassifierRecordSurrogate getRubric() {
		return rubric;
	}

	/**
	 * The rubric is stored before reset_OnChangeBrunch runs. Swapping the two calls would not
	 * change the result, because that reset leaves rubric untouched, but everything else is
	 * cleared either way.
	 */
	public void setRubric(ClassifierRecordSurrogate rubric) {
		this.rubric = rubric;
		if(this.rubric==null) this.rubric = new ClassifierRecordSurrogate(Type.ANY, null);
		reset_OnChangeBrunch();
	}
	
	public ClassifierRecordSurrogate getRegion() {
		return region;
	}

	/**
	 * Stored unchanged with no placeholder substitution. getUrlParamsArray skips a null region,
	 * while an ANY region still sends country1.
	 */
	public void setRegion(ClassifierRecordSurrogate region) {
		this.region = region;
	}
	
	public ClassifierRecordSurrogate getEngine() {
		return engine;
	}

	/**
	 * The four subfilter setters store the value as given. writeToParcel replaces a null here with
	 * an ANY record before writing.
	 */
	public void setEngine(ClassifierRecordSurrogate engine) {
		this.engine = engine;
	}
	
	public ClassifierRecordSurrogate getKPP() {
		return kpp;
	}

	public void setKPP(ClassifierRecordSurrogate kpp) {
		this.kpp = kpp;
	}
	
	public ClassifierRecordSurrogate getKyzov() {
		return kyzov;
	}

	public void setKyzov(ClassifierRecordSurrogate kyzov) {
		this.kyzov = kyzov;
	}
	
	public ClassifierRecordSurrogate getPrivod() {
		return privod;
	}

	public void setPrivod(ClassifierRecordSurrogate privod) {
		this.privod = privod;
	}

	/**
	 * True only when nothing is chosen. Classifiers count as empty when null or without a value.
	 * Ranges count as empty when null or when no bound is CONCRETE_VALUE; a year upper bound equal
	 * to the current year also counts as unset. model, the
	 * second and third make/model pairs, the flags, period and brunch are not looked at.
	 */
	public boolean isEmpty() {
		// Classifiers are judged by a null value rather than by type, so the ANY placeholders
		// count as empty. Right after reset() every term holds and the result is true. Choosing a
		// concrete make, or setting a year upper bound below the current year, makes it false.
		boolean empty =
				(getRegion() == null || getRegion().getValue() == null)
				
				&& (getYearRange() == null || (getYearRange().getFrom().getType() != Type.CONCRETE_VALUE && (getYearRange().getTo().getType() != Type.CONCRETE_VALUE || getYearRange().getTo().getValue() == CurrentYear.get())))
				
				&& (getMoneyRange() == null || (getMoneyRange().getFrom().getType() != Type.CONCRETE_VALUE && getMoneyRange().getTo().getType() != Type.CONCRETE_VALUE))
				
				&& (getMake() == null || getMake().getValue() == null)
				
				&& (getRubric() == null || getRubric().getValue() == null)
				
				&&(getEngine() == null || getEngine().getValue() == null)
				&&(getKPP() == null || getKPP().getValue() == null)
				&&(getKyzov() == null || getKyzov().getValue() == null)
				&&(getPrivod() == null || getPrivod().getValue() == null)
				&&(getSeatsRange() == null || (getSeatsRange().getFrom().getType() != Type.CONCRETE_VALUE && getSeatsRange().getTo().getType() != Type.CONCRETE_VALUE))
				&&(getTonnageRange() == null || (getTonnageRange().getFrom().getType() != Type.CONCRETE_VALUE && getTonnageRange().getTo().getType() != Type.CONCRETE_VALUE))
				&&(getMileageRange() == null || (getMileageRange().getFrom().getType() != Type.CONCRETE_VALUE && getMileageRange().getTo().getType() != Type.CONCRETE_VALUE))
				&&(getSubclass() == null || getSubclass().getValue()==null)
				&&(getType() == null || getType().getValue() == null)
				&&(getMileageRange_Moto() == null || (getMileageRange_Moto().getFrom().getType() != Type.CONCRETE_VALUE && getMileageRange_Moto().getTo().getType() != Type.CONCRETE_VALUE))
				&&(getCapacityRange() == null || (getCapacityRange().getFrom().getType() != Type.CONCRETE_VALUE && getCapacityRange().getTo().getType() != Type.CONCRETE_VALUE))
				&&(getLengthRange() == null || (getLengthRange().getFrom().getType() != Type.CONCRETE_VALUE && getLengthRange().getTo().getType() != Type.CONCRETE_VALUE))
				&&(getEngineCapacityRange() == null || (getEngineCapacityRange().getFrom().getType() != Type.CONCRETE_VALUE && getEngineCapacityRange().getTo().getType() != Type.CONCRETE_VALUE))
				&& (getEngineCapacity2Range() == null || (getEngineCapacity2Range().getFrom().getType() != Type.CONCRETE_VALUE && getEngineCapacity2Range().getTo().getType() != Type.CONCRETE_VALUE))
				;
		// Returns the combined result. Changing a criterion that the expression does not check,
		// such as period or a flag, leaves the result unchanged.
		return empty;
	}

}
