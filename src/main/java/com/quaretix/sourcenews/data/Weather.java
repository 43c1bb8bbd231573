/*
 * Holds one weather reading as a map of string values keyed by field name. The getters choose the
 * Fahrenheit/miles keys or the Celsius/km keys by unit name. The unit field is read from Storage
 * once, when the object is built.
 */
package com.quaretix.sourcenews.data;

import com.quaretix.sourcenews.Storage;

import java.util.Hashtable;
import java.util.Map;

public class Weather {
	
	public boolean current;	
	public Map<String, String> Values;
	public String unit;
		
	public Weather(boolean current) {
		this.current = current;
		this.Values = new Hashtable<String, String>();
		this.unit = Storage.getWeatherUnits();
	}
	
	public enum Temp { current, low, high };
	/**
	 * A unit other than "Imperial" (case ignored) selects the Celsius keys; a key that is not in
	 * the map yields null.
	 */
	public String getTemp(Temp t, String selectedUnit) {
		String value = "";
		switch(t) {
		case current:
			if (selectedUnit.equalsIgnoreCase("Imperial")) {
				value = this.Values.get("temp_F");
			}
			else {
				value = this.Values.get("temp_C");
			}
			break;
		case low:
			if (selectedUnit.equalsIgnoreCase("Imperial")) {
				value = this.Values.get("tempMinF");
			}
			else {
				value = this.Values.get("tempMinC");
			}
			break;
		case high:
			if (selectedUnit.equalsIgnoreCase("Imperial")) {
				value = this.Values.get("tempMaxF");
			}
			else {
				value = this.Values.get("tempMaxC");
			}
			break;
		}
		
		return value;
	}
	
	public String getWind(String selectedUnit) {
		String value ;
		if (selectedUnit.equalsIgnoreCase("Imperial")) {
			value = this.Values.get("windspeedMiles");
		}
		else {
			value = this.Values.get("windspeedKmph");
		}
		return value;
	}
	
	/**
	 * Uses the unit stored at construction, not the unit passed to getWind.
	 */
	public String getWindUnit() {
		String value;
		if (this.unit.equalsIgnoreCase("Imperial")) {
			value = "mph";
		}
		else {
			value = "kph";
		}
		return value;
	}
}
