/*
 * SAX handler that builds Weather objects from a weather XML feed and passes them to
 * SourceNews.dataSet. A current_condition element starts a current-conditions object, and each
 * weather element starts another. Known field elements inside set the key under which characters
 * stores their text in that object's Values map. The closing tag of current_condition or weather
 * adds the finished object.
 */
package com.quaretix.sourcenews.parsers;

import android.util.Log;

import com.quaretix.sourcenews.SourceNews;
import com.quaretix.sourcenews.data.Weather;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class WeatherParseHandler extends DefaultHandler {

	/**
	 * Object being filled, replaced at each current_condition or weather start tag; one of these
	 * must have started before any field element's text arrives.
	 */
	private Weather m_weather;  
	/**
	 * Name of the open field element as spelled in the document; null when no field is open.
	 */
	private String m_currentWeatherInfoKey;  	

  public void startDocument() throws SAXException {
  }

  public void endDocument() throws SAXException {

  }

  public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
  	if (localName.equalsIgnoreCase("current_condition")) {
  		m_weather = new Weather(true);
  	} else if (localName.equalsIgnoreCase("weather")) {
  		m_weather = new Weather(false);
  	} else if (localName.equalsIgnoreCase("weatherDesc") ||
  			localName.equalsIgnoreCase("temp_C") || 
  			localName.equalsIgnoreCase("temp_F") ||
  			localName.equalsIgnoreCase("humidity") ||
  			localName.equalsIgnoreCase("weatherIconUrl") ||
  			localName.equalsIgnoreCase("windspeedMiles") ||
  			localName.equalsIgnoreCase("windspeedKmph") ||
  			localName.equalsIgnoreCase("winddirDegree") ||
  			localName.equalsIgnoreCase("winddir16Point") ||
  			
  			localName.equalsIgnoreCase("date") ||
  			localName.equalsIgnoreCase("tempMaxC") ||
  			localName.equalsIgnoreCase("tempMaxF") ||
  			localName.equalsIgnoreCase("tempMinC") ||
  			localName.equalsIgnoreCase("tempMinF")
  			) {
  		// The key keeps the document's spelling even though matching ignores case, so tempMaxC and
  		// TEMPMAXC would be stored under different keys.
  		m_currentWeatherInfoKey  = localName; 
  	} else if (localName.equalsIgnoreCase("html")){
  	}
  }

  public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
  	// Cleared on every end tag, so text that follows any closing tag is not stored.
  	m_currentWeatherInfoKey = null;
  	if (localName.equalsIgnoreCase("current_condition")) {
  		SourceNews.dataSet.addWeather(m_weather);  	
  	} else if (localName.equalsIgnoreCase("weather")) {
  		SourceNews.dataSet.addWeather(m_weather);  	
  	} else if (localName.equalsIgnoreCase("data")) {

  	} else if (localName.equalsIgnoreCase("html")){
  	}    

  }

  public void characters(char[] ch, int start, int length) {
  	// A value may come in several text chunks (around an entity, say), each added to what the
  	// element holds so far. endElement clears the key, which keeps whitespace and other text
  	// between elements out of the map.
  	if (m_currentWeatherInfoKey != null) {
  		String value = new String(ch, start, length);
  		Log.d("WEATHER", "Got " + value + " for " + m_currentWeatherInfoKey + " key");
  		String stored = m_weather.Values.get(m_currentWeatherInfoKey);
  		m_weather.Values.put(m_currentWeatherInfoKey, stored != null ? stored + value : value); 
  	}

  }

  public void error(SAXParseException arg0) throws SAXException {	 
  }

  public void processingInstruction(String target, String data) throws SAXException {
  	super.processingInstruction(target, data);
  	// Stores the instruction's data under the current key, replacing any text gathered for it.
  	m_weather.Values.put(m_currentWeatherInfoKey, data);
  }
}
