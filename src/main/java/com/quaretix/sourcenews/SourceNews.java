/*
 * Holds process-wide static state for a news reader and runs its background refresh. At startup it
 * builds the storage, data set, ad queue and image fetcher, and it listens for connectivity
 * changes to set the network read timeout and the offline-image mode. getData first fetches the
 * provider list from the server, then queues one feed request per category on a small thread pool.
 * Weather is fetched for a typed location, or for a device location found through listeners that
 * m_handler installs. Each finished job calls notifyUI, which fires the data-read callback once
 * dataLoaded sees every category flag and the weather flag set.
 */
package com.quaretix.sourcenews;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.quaretix.lib.imageworker.ImageCache;
import com.quaretix.lib.imageworker.ImageFetcher;
import com.quaretix.sourcenews.data.CategoryPreference;
import com.quaretix.sourcenews.data.NewsDataSet;
import com.quaretix.sourcenews.parsers.NewsParseHandler;
import com.quaretix.sourcenews.parsers.ProviderCategoriesHandler;
import com.quaretix.sourcenews.parsers.WeatherParseHandler;
import com.quaretix.sourcenews.views.content.fragments.CategoryFragentActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SourceNews extends Application
{
	public static final boolean DEBUG = false;
	
	public static final String CINEMADDICT = "Cinemaddict";

	private static final String IMAGE_CACHE_DIR = "images";
	
	public static final int SERVER_VERSION = 1;

	public static final int REQUEST_SETTINGS = 0;
	
	private static final String SERVER_URL = "http://newsfeeds.example/android/index.php";
	
	public static final String POLLFISH_KEY = "YOUR_POLLFISH_API_KEY";

	/**
	 * Pool size used in readFeeds, so at most three category requests are in flight at once.
	 */
	private static final int s_maxNumThreads = 3;
	
	/**
	 * Minimum distance in metres and time in milliseconds between location updates, as passed to
	 * requestLocationUpdates.
	 */
	private static final float s_minLocationDistance = 500f;
	private static final long s_minLocationTime = 1000;
	
	/**
	 * What code for messages to m_handler; it is also a switch case label there, so it must stay a
	 * compile-time constant.
	 */
	public static final int s_setLocationCallbacks = 0;
	
	public static Storage sStorage;
	
	public static AdQueue adQueue;
	public static ImageFetcher s_ImageWorker;
	
	public static NewsDataSet dataSet;
	
	/**
	 * False only while a weather request is pending; dataLoaded treats false as unfinished work.
	 */
	static boolean m_weatherFetched = true;
	
	private static LocationListener m_listener = null;
	
	/**
	 * Read timeout in seconds; setNetworkTimeOut replaces it with 20, 40 or 1, and
	 * fetchXMLDataFromURL multiplies it by 1000.
	 */
	public static int s_networkTimeOut = 30; // 30 second time out
	
	/**
	 * Rebuilt by readFeeds with the categories that have providers, in the same order as the slots
	 * of m_categoriesFetched.
	 */
	public static ArrayList<String> categories = new ArrayList<String>();
	public static String s_currentLocation = "";
	
	public static int s_selectedTab = 0;
	
	private static OnDataReadFinished m_onDataReadFinished;
	
	private static OnLocationFetched m_onLocationFetched;
	
	/**
	 * True while no refresh is running; getData starts a thread only when it is true, the runnable
	 * clears it, and notifyUI sets it again after firing dataFetched.
	 */
	private static boolean m_dataFetched = true;
	
	/**
	 * Fallback timer scheduled when location listening starts; notifyUI("Weather") cancels it and
	 * sets it back to null.
	 */
	private static Timer s_WeatherTimeOutTimer;
	
	/**
	 * One flag per category with providers; null means no category fetch is tracked, which
	 * dataLoaded counts as done.
	 */
	private static boolean[] m_categoriesFetched;
	
	private static boolean mDispatchAnalyticsOnNextGetData = false;
	
	/**
	 * Built on the first getData call and reused afterwards, so later runs use the context
	 * captured by that first call.
	 */
	private static Runnable sGetDataRunnable = null;
	
	public static void setDataFetched(boolean value) { m_dataFetched = value; }
	public static boolean isDataFetched() { return m_dataFetched; }
	
	public static Context sContext;
	
	/**
	 * Every static helper below relies on the objects created here, so they must not run before
	 * the application is created.
	 */
	public void onCreate()
	{
		sContext = this;
		
		sStorage = new Storage(this);
		dataSet = new NewsDataSet(this);
		
		adQueue = new AdQueue();
		
		//create image worker
		int height = getResources().getDisplayMetrics().heightPixels;
		int width = getResources().getDisplayMetrics().widthPixels;
		int longest = 0;
		
		// Both branches divide the width: a 1080x1920 portrait screen gives 1080/4 = 270, and a
		// 1920x1080 landscape screen gives 1920/6 = 320.
		if (height > width)
			longest = width / 4;
		else
			longest = width / 6;
		
		s_ImageWorker = new ImageFetcher(this, longest);

		ImageCache.ImageCacheParams imageCacheParams = new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR);
		// Scales 2.5 MB by screen density; density 2.0 gives 5,242,880.
		imageCacheParams.memCacheSize = (int)((1024 * 1024 * 2.5) * getResources().getDisplayMetrics().density);

		// The ImageFetcher takes care of loading images into our ImageView children asynchronously
		s_ImageWorker.setImageCache(new ImageCache(this, imageCacheParams));
		s_ImageWorker.setImageFadeIn(false);
		
		//register for network events
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		
		registerReceiver(networkStateReceiver, filter);
		
		super.onCreate();
	}
	
	// The BroadcastReceiver that tracks network connectivity changes.
	BroadcastReceiver networkStateReceiver = new BroadcastReceiver()
	{
	
		// TYPE_MOBILE is 0, and setNetworkTimeOut also stores 0 when no network is active, so
		// images are limited to offline ones on mobile data or with no network whenever the
		// data-connection image setting is off.
		@Override
		public void onReceive(Context context, Intent intent)
		{
			setNetworkTimeOut(context);
				
			boolean enableOfflineOnly = !Storage.getImageFromDataConnection() && sNetworkConnectionType == 0;
				
			s_ImageWorker.setOfflineImageOnly(enableOfflineOnly);
		}
	
	};
	
	/**
	 * Runs the refresh on a new thread only when the previous one has finished and dataLoaded
	 * reports no pending work; otherwise the call does nothing.
	 */
	public static void getData(final Context context)
	{
		
		if (sGetDataRunnable == null)
		{
			sGetDataRunnable = new Runnable()
			{
				public void run()
				{
					// The analytics dispatch is done at most once per request to
					// dispatchAnalyticsOnNextGetData, because the flag is cleared before
					// dispatching.
					if (mDispatchAnalyticsOnNextGetData)
					{
						mDispatchAnalyticsOnNextGetData = false;
						
						EasyTracker.getTracker().setContext(context);
						
						EasyTracker.getTracker().dispatch();
					}
					
					// Marks a refresh as running; clearing m_categoriesFetched makes dataLoaded
					// ignore categories until readFeeds builds the new flag array.
					m_dataFetched = false;
					m_weatherFetched = true;

					m_categoriesFetched = null;
					
					setNetworkTimeOut(context);
					
					boolean found = false;
					
					dataSet.createDataset();
					
					// Feeds are read only after the provider list has been fetched and parsed; if
					// that fails, the old feeds are restored and no feed requests are made.
					if (SourceNews.readAvailableProviders(context))
					{
						dataSet.commitProviderChanges(false);
						
						if (dataSet.isVersionMatching())
						{
							found = readFeeds(context);
						}
						else // with no listener too (a widget's fetch has none), or no later fetch could start
						{
							if (m_onDataReadFinished != null)
								m_onDataReadFinished.dataFetchingError();
							m_dataFetched = true;
							
							dataSet.restoreAllOldFeeds();
						}
					}
					else
					{
						dataSet.restoreAllOldFeeds();
					}					
					
					// Weather is requested only when the data set version matches; otherwise the
					// refresh stops here.
					if (dataSet.isVersionMatching())
					{
						if (Storage.isWeatherTabEnabled())
						{
							m_weatherFetched = false;
							
							if (Storage.isAutoLocationEnabled()) 
							{
								// Location listeners are installed through m_handler, because
								// requestLocationUpdates without a Looper argument needs a thread
								// with a looper, and this runnable runs on a plain Thread.
								Message message = Message.obtain(); 
								message.what = s_setLocationCallbacks;
								message.obj = context;
								m_handler.sendMessage(message);
							}
							else
							{
								String customLocation = Storage.getCustomLocation();
								if (customLocation.length() > 0)
								{
									s_currentLocation = customLocation;
									
									// Spaces are removed from the custom location before
									// requestWeather URL-encodes it.
									requestWeather(null, customLocation.replace(" ", ""), context);
								}
								else
								{
									Message message = Message.obtain(); 
									message.what = s_setLocationCallbacks;
									message.obj = context;
									m_handler.sendMessage(message);
								}
							}
						}
						else
						{
							m_weatherFetched = true;
						}
						
						// When weather is already done, or no category was queued, no worker may
						// call notifyUI to end the refresh, so it is called here.
						if (m_weatherFetched || found == false)
							SourceNews.notifyUI("Weather", context);
					}
				}
			};
		}
		
		if (dataLoaded() && m_dataFetched)
			new Thread(sGetDataRunnable).start();
	}
	
	public static int sNetworkConnectionType = 0;
	
	/**
	 * Example: Wi-Fi gives 20 s, mobile at EDGE speed or faster gives 20 s, slower mobile gives 40
	 * s, and any other network type or no active network gives 1 s. With no ConnectivityManager
	 * the current value is kept.
	 */
	public static void setNetworkTimeOut(Context context)
	{
		int result = s_networkTimeOut;
		
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null)
		{
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			if (activeNetwork != null) // connected to the internet
			{		
				sNetworkConnectionType = activeNetwork.getType();
				
				switch (sNetworkConnectionType)
				{
					case ConnectivityManager.TYPE_WIFI:
						result = 20;
						break;
						
					case ConnectivityManager.TYPE_MOBILE:
						TelephonyManager mnger = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
						// The network types below EDGE are the unknown type and GPRS.
						if (mnger.getNetworkType() < TelephonyManager.NETWORK_TYPE_EDGE) // connection too slow, increase timeout
							result = 40;
						else
							result = 20;
						
						break;
					
					default:
						result = 1;
				}
			}
			else
			{
				sNetworkConnectionType = 0;
				result = 1;
			}
		}
		
		s_networkTimeOut = result;
	}
	
	/**
	 * getProviders(true) lists only enabled providers; if that call throws, the provider counts as
	 * not enabled.
	 */
	public static boolean isProviderEnabled(LocationManager locManager, String in_Provider)
	{
		List <String > lv_List;
		try
		{
			lv_List = locManager.getProviders(true);
		}
		catch (Throwable e)
		{
			return false;
		}
		for (int lv_N = 0; lv_N < lv_List.size(); lv_N++)
			if (in_Provider.equals(lv_List.get(lv_N))) return true;
		return false;
	}
	
	/**
	 * With add true, registers one shared listener with every enabled provider among GPS and
	 * network and starts a 2 s fallback timer; with add false, removes that listener. The listener
	 * is created once and keeps the context of the first call.
	 */
	public static void setupLocationCallbacks(final Context context, boolean add)
	{
		try
		{		
			LocationManager locManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			
			if (locManager != null)
			{
				if (m_listener == null)
				{
					m_listener = new LocationListener()
					{
						public void onLocationChanged(Location location)
						{
							Log.d("SourceNews", "Location changed");
							updateWithNewLocation(location, context);
						}
						
						public void onProviderDisabled(String provider)
						{
							Log.d("SourceNews", "Location provider disabled");
						}
						
						public void onProviderEnabled(String provider)
						{
							Log.d("SourceNews", "Location provider Enabled");
						}
						
						public void onStatusChanged(String provider, int status, Bundle extras)
						{
							Log.d("SourceNews", "Location status changed");
							// When the provider cannot deliver a fix, weather is given up for this
							// refresh so dataLoaded is not blocked.
							if ((status == LocationProvider.OUT_OF_SERVICE) || (status == LocationProvider.TEMPORARILY_UNAVAILABLE))
							{
								m_weatherFetched = true;
								setupLocationCallbacks(context, false);
								SourceNews.notifyUI("Weather", context);
							}
						}
					};
				}
				
				if (m_listener != null)
				{
					if (add)
					{
						boolean gpsAvailable = isProviderEnabled(locManager, LocationManager.GPS_PROVIDER);
						
						boolean netAvailable = isProviderEnabled(locManager, LocationManager.NETWORK_PROVIDER);
						
						if (gpsAvailable || netAvailable)			
						{
							if (gpsAvailable)	
								locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, s_minLocationTime, s_minLocationDistance, m_listener);
							
							if (netAvailable)	
								locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, s_minLocationTime, s_minLocationDistance, m_listener);
							
							if (s_WeatherTimeOutTimer == null)
								s_WeatherTimeOutTimer = new Timer();
							
							// After 2 s the weather counts as done even without a fix, so the
							// refresh can finish; any later fix still fetches weather.
							s_WeatherTimeOutTimer.schedule(new TimerTask()
							{
								public void run()
								{
									m_weatherFetched = true;
									
									SourceNews.notifyUI("Weather", context);
								}
							}, 2 * 1000); // 2 second timeout
						}
						else // turn off weather calls
						{
							m_weatherFetched = true;
							
							SourceNews.notifyUI("Weather", context);
						}
					}
					else
						locManager.removeUpdates(m_listener);
				}		
			}
		}
		catch (Exception ex)
		{
			// Any failure marks weather done so the refresh cannot stay pending.
			m_weatherFetched = true;
		}						
	}
	
	/**
	 * One non-null fix is enough: the weather is requested for it and the listener is removed so
	 * no further fixes arrive.
	 */
	private static void updateWithNewLocation(Location location, Context context)
	{
		if (location != null)
		{
			requestWeather(location, null, context);
			
			setupLocationCallbacks(context, false);
		}
	}
	
	/**
	 * Exactly one of location or customLocation is non-null in the calls shown. The work runs on
	 * its own thread, and the address lookup for a device location runs on another. Whether the
	 * fetch succeeds or fails, the weather flag is set, the weather data committed and notifyUI
	 * called.
	 */
	private static boolean requestWeather(final Location location, final String customLocation, final Context context)
	{
		boolean result = false;
		
		Thread fetchWorker = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					String language = getLocale();
					
					URL url;
					
					if (location != null)
					{
						String lat = "" + location.getLatitude();
						String lon = "" + location.getLongitude();		
				
						Runnable action = new Runnable()
						{
							public void run()
							{
								fetchAddess(location, context);
							}
						};
						
						(new Thread(action)).start();
						
						url = new URL("http://api.worldweatheronline.com/free/v1/weather.ashx?q=" + lat + "," + lon + "&format=xml&num_of_days=4&key=YOUR_WEATHER_API_KEY");
					}
					else
					{
						url = new URL("http://api.worldweatheronline.com/free/v1/weather.ashx?q=" + URLEncoder.encode(customLocation, "utf-8") + "&format=xml&num_of_days=4&key=YOUR_WEATHER_API_KEY");
					}
										
					fetchXMLDataFromURL(url, new WeatherParseHandler(), context,
							new IActionEvent()
							{
								public void action(InputSource source)
								{
									// Runs only after the connection opens and before parsing, so
									// old weather is cleared only when new data is about to be
									// read.
									dataSet.clearWeather();
									
									source.setEncoding("UTF-8");
								}
								
								public void negativeAction(InputSource source)
								{
									
								}
							});	
				}
				catch (Exception ex)
				{}
								
				m_weatherFetched = true;
				dataSet.commitWeatherData();
				
				SourceNews.notifyUI("Weather", context);
			}
		});
		
		fetchWorker.start();
		
		return result;
	}
	
	/**
	 * Uses the first geocoder result and joins its first two address lines with ", "; with no
	 * result, or if the lookup throws, the location shows the unavailable text.
	 */
	static void fetchAddess(Location location, Context context)
	{
		Geocoder gcd = new Geocoder(context, Locale.getDefault());
		List<Address> addresses = null;
		try
		{
			addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
		}
		catch (Exception e)
		{}
		
		if (addresses != null && addresses.size() > 0)
		{
			String addressStr;
			Address adr = addresses.get(0);
			
			addressStr = adr.getAddressLine(0);
			
			if (addressStr != null)
				s_currentLocation = addressStr;
			
			addressStr = adr.getAddressLine(1);

			if (addressStr != null)
				s_currentLocation += ", " + addressStr;
		}
		else
		{
			s_currentLocation = context.getString(R.string.location_unavailable);
		}
		
		if (m_onLocationFetched != null)
		{
			m_onLocationFetched.locationFetched(s_currentLocation);
		}
	}
	
	/**
	 * Queues the fetches and returns without waiting for them; the result is true when at least
	 * one category has providers.
	 */
	private static boolean readFeeds(final Context context)
	{
		boolean result = false;
		
		categories.clear();
		
		int counter = 0;
		
		ArrayList<CategoryPreference> categoryPref = Storage.getCategories(dataSet.getAvailableCategories());
		
		for (CategoryPreference pref : categoryPref)
		{
			if (pref.hasProviders())
				categories.add(pref.getName());
		}
		
		// Slots are filled by index in the same order as categories, because both loops keep only
		// categories that have providers.
		m_categoriesFetched = new boolean[categories.size()];
		
		for (int i = 0; i < m_categoriesFetched.length; i++)
			m_categoriesFetched[i] = false;	
		
		ExecutorService threadPool = Executors.newFixedThreadPool(s_maxNumThreads);
		// only categories with providers have a slot in m_categoriesFetched
		for (final CategoryPreference pref : categoryPref)
			if (pref.hasProviders())
				fetchCategoryFeed(pref, counter++, context, threadPool);
		
		// shutdown accepts no new tasks but lets queued ones run, and it does not block.
		threadPool.shutdown();
		
		if (categories.size() > 0)
			result = true;
		
		return result;
	}
	
	protected static void fetchCategoryFeed(final CategoryPreference pref, final int counter, final Context context, final ExecutorService threadPool)
	{
		try
		{
			Runnable workerRun = new Runnable()
			{
				public void run()
				{
					readCategoryFeeds(pref.getName(),
								pref.getProvidersStr(),
								context, true);
					
					// The flag is set whether the fetch succeeded or not, so a failed category
					// cannot keep dataLoaded false.
					m_categoriesFetched[counter] = true;
					
					SourceNews.notifyUI(pref.getName(), context);
				}
			};
			
			threadPool.execute(workerRun);
		}
		catch (Exception ex)
		{}
	}
	
	/**
	 * Synchronized on the class, so pool workers and the weather thread commit one at a time. Once
	 * no work is pending it commits news changes and records the update time; dataFetched fires at
	 * most once per refresh because m_dataFetched is set right after.
	 */
	protected static synchronized void notifyUI(String category, Context context)
	{
		try
		{
			if (category.compareTo("Weather") == 0)
			{
				if (s_WeatherTimeOutTimer != null)
				{
					s_WeatherTimeOutTimer.cancel();
					s_WeatherTimeOutTimer.purge();
					s_WeatherTimeOutTimer = null;
				}
			}

			Log.d("NewsFeeds", "notifyUI(): " + category);
			
			if (dataLoaded())
			{
				dataSet.commitNewsChanges();
				
				Storage.setLastUpdate();
				
				Storage.setShouldReloadUI(true);
				
				if (m_dataFetched == false)
				{
					Log.d("NewsFeeds", "notifyUI() to be EXECUTED: " + category);
					
					if (m_onDataReadFinished != null)
						m_onDataReadFinished.dataFetched();
					
					m_dataFetched = true;
				}
			}
		}
		catch (Exception ex)
		{}
	}
	
	/**
	 * Created when the class is initialised and tied to the looper of that thread, where
	 * setupLocationCallbacks then runs.
	 */
	private static Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			switch (message.what)
			{
				case s_setLocationCallbacks:
					setupLocationCallbacks((Context)message.obj, true);
					break;
			}
			
			super.handleMessage(message);
		}
	};
	
	/**
	 * Example query: category World, providers a,b and locale en give
	 * ?command=category&arg1=World&arg2=a%2Cb&arg3=en. On a failed fetch the old feeds of that
	 * category are restored.
	 */
	private static boolean readCategoryFeeds(final String category, final String providers, final Context context, final boolean onlyMostRecentDay)
	{
		boolean result = false;
		
		try
		{			
			URL url = new URL(SERVER_URL + "?command=category&arg1=" + URLEncoder.encode(category, "utf-8") + "&arg2=" + URLEncoder.encode(providers, "utf-8") +"&arg3=" + URLEncoder.encode(getLocale(), "utf-8"));

			result = fetchXMLDataFromURL(url, new NewsParseHandler(context), context,
				new IActionEvent()
				{
					public void action(InputSource source)
					{
					}

					public void negativeAction(InputSource source)
					{
						dataSet.restoreOldFeeds(category);
					}
				});
		}
		catch (Exception ex)
		{
			result = false;
		}
			
		return result;
	}
	
	/**
	 * Asks the server for the providers of the current language; on failure the previous providers
	 * are restored through negativeAction.
	 */
	public static boolean readAvailableProviders(final Context context)
	{
		boolean result = false;
		
		try
		{		
			URL url = new URL(SERVER_URL + "?command=providers&arg1=" + URLEncoder.encode(getLocale(), "utf-8"));
			
			result = fetchXMLDataFromURL(url, new ProviderCategoriesHandler(), context,
				new IActionEvent()
				{
					public void action(InputSource source)
					{
						
					}

					public void negativeAction(InputSource source)
					{
						dataSet.restoreOldProviders();
					}
				});
		}
		catch (Exception ex)
		{}
			
		return result;
	}
		
	/**
	 * Returns true only when the whole document parses. action gets the source before parsing;
	 * negativeAction gets the source when parsing throws, and null when the connection or parser
	 * setup throws.
	 */
	public static boolean fetchXMLDataFromURL(URL url, ContentHandler contentHandler, Context context, IActionEvent event)
	{
		boolean result = false;
		
		try
		{
			/// Create a new instance of the SAX parser
	        SAXParserFactory spf = SAXParserFactory.newInstance();
	        // handlers read localName, which a parser reports only with namespace processing on
	        spf.setNamespaceAware(true);
	        SAXParser sp = spf.newSAXParser();
	        XMLReader xr = sp.getXMLReader();
	        
	        // do not resolve external entities; ignore parsers that don't know these features
	        try
	        {
	        	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        }
	        catch (Exception featureEx)
	        {}
			
	        xr.setContentHandler(contentHandler);

			URLConnection con = url.openConnection();
			// Only the read timeout is set, in milliseconds: a timeout of 20 gives 20000.
			con.setReadTimeout(s_networkTimeOut * 1000);
			
			InputStream stream = new BufferedInputStream(con.getInputStream());
			
			if (stream != null)
			{
				InputSource source = null;
				
				try
				{		
					source = new InputSource(stream);
					
					if (event != null)
						event.action(source);
					
					xr.parse(source);
					
					result = true;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					
					if (event != null)
						event.negativeAction(source);
				}

				stream.close();
			}					
		}
		catch (Exception ex)
		{
			result = false;
			// a connection that could not be opened restores the old data as a failed parse does
			if (event != null)
				event.negativeAction(null);
		}
		
		return result;
	}
	
	/**
	 * Example: flags {true, false} give false; a null array with the weather done gives true; all
	 * flags true with weather pending gives false.
	 */
	public static boolean dataLoaded(){
		boolean result = true;
		
		if (m_categoriesFetched != null)
		{
			for (boolean categoryFetched : m_categoriesFetched)
				if (categoryFetched == false)
				{
					result = false;
					break;
				}
		}
		
		if (result)
			result = m_weatherFetched;
		
		return result;
	}
	
	/*
	 * Callbacks
	 */
	/**
	 * Set the {@link OnDataReadFinished} interface that will notify about the completion of the Data parsing.
	 */
	public static void setOnDataReadFinished(OnDataReadFinished _onDataReadFinished){
		m_onDataReadFinished = _onDataReadFinished;
	}
	
	public static void setOnLocationFetched(OnLocationFetched callback) { m_onLocationFetched = callback; };
	
	/**
	 * Returns the Locale, defined by the two first letters 
	 */
	public static String getLocale(){
		String result = Locale.getDefault().toString();
			
		if (result.length() > 2){ //if string length bigger than 2 get only the first two letters
			result = result.substring(0, 2);
		} else if (result.length() < 2){ //if result is less than 2, set it to 'en' as default language
			result = "en";
		}
		
		return result;
	}
	
	/**
	 * Sends the click as a GET request on the calling thread and ignores the response and any
	 * error.
	 */
	public static void notifyServerForUserClick(final String category, final String providerName, final Context context)
	{
		try
		{			
			URL url = new URL(SERVER_URL + "?command=click&arg1=" + URLEncoder.encode(category, "utf-8") +
					"&arg2=" + URLEncoder.encode(providerName, "utf-8") + "&arg3=" + URLEncoder.encode(getLocale(), "utf-8") + "&arg4=1");

			URLConnection con = url.openConnection();
			con.setReadTimeout(s_networkTimeOut * 1000);
			
			InputStream stream = new BufferedInputStream(con.getInputStream());
			
			if (stream != null)
			{
				stream.close();
			}					
		}
		catch (Exception ex)
		{}
	}
	
	/**
	 * Callbacks around a parse: action may change the source or clear data before parsing, and
	 * negativeAction restores data after a failure; its source can be null.
	 */
	protected interface IActionEvent
	{
		void action(InputSource source);
		
		void negativeAction(InputSource source);
	}
	
	/**
	 * Reading the preferences-changed flag also clears it, so only the first call after a change
	 * sees it. Otherwise the data is reloaded when the widget interval has passed, when weather is
	 * enabled but empty, or when a category with providers has no feeds.
	 */
	public static boolean shouldReloadData(Context context)
	{
		boolean result = Storage.arePreferencesChanged();
		
		Storage.setArePreferencesChanged(false);
		
		if (result == false)
		{
			long elapsedMillis = System.currentTimeMillis() - Storage.getLastUpdate();
			
			int hours = Storage.getWidgetUpdateInterval();
			
			try
			{
				// Example: an interval of 3 hours reloads once more than 10,800,000 ms have
				// passed.
				if (elapsedMillis > (hours * 3600 * 1000))
					result = true;
				else
					result = false;
				
				if (!result)
				{
					if (Storage.isWeatherTabEnabled())
					{
						if (dataSet.getWeather().size() == 0)
							result = true;
					}
					
					setNetworkTimeOut(context);
					
					// A timeout of 1 means no Wi-Fi or mobile network, so the empty-category
					// checks are skipped and no reload is asked for.
					if (!result && s_networkTimeOut > 1)
					{
						ArrayList<String> selectedCategories = dataSet.getAvailableCategories();
						
						if (selectedCategories.size() > 0)
						{
							ArrayList<CategoryPreference> categoryPref = Storage.getCategories(selectedCategories);
							
							for (CategoryPreference pref : categoryPref)
							{
								if (pref.hasProviders())
								{
									if (dataSet.getCategoryFeeds(pref.getName(),
											CategoryFragentActivity.FeedAdapter.SortBy.SORT_BY_DATE,
											CategoryFragentActivity.FeedAdapter.ViewFilter.VIEW_ALL).size() == 0) // no feeds for selected category
									{
										result = true;
										break;
									}
								}
							}
						}
						else
							result = true;
					}
				}
			}
			catch (Exception ex)
			{
				// Any failure while checking asks for a reload.
				result = true;
			}
		}
		
		return result;
	}

	/**
	 * Builds a smart banner with the ad id from resources, starts loading it, and returns it
	 * inside the inflated holder layout.
	 */
	public static View getAdView(Activity context){
		String adPublisherId = SourceNews.sContext.getString(R.string.default_ad_id);
		
		AdSize adSize = AdSize.SMART_BANNER;
		
		AdView adView = new AdView(context, adSize, adPublisherId);
		
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
		
		FrameLayout fl = (FrameLayout) View.inflate(sContext, R.layout.ad_holder, null);
		LinearLayout ll = (LinearLayout) fl.findViewById(R.id.ad_holder);
		ll.addView(adView);
		return fl;
	}
	
	/**
	 * Each category matches either an English name or an alternate string, compared exactly; an
	 * unmatched name gets the news drawable.
	 */
	public static int getCategoryImageId(String category){
		int result = R.drawable.desktop_category_news;
	
		if (category.compareTo("News") == 0 ||
				category.compareTo("\u039e\u2022\u039e\u0389\u039e\u0384\u039e\u00ae\u039f\u0192\u039e\u00b5\u039e\u0389\u039f\u201a") == 0){
			result = R.drawable.desktop_category_news;
		} else if (category.compareTo("Greece") == 0 ||
				category.compareTo("\u039e\u2022\u039e\u00bb\u039e\u00bb\u039e\u00ac\u039e\u0384\u039e\u00b1") == 0){
			result = R.drawable.desktop_category_greece;
		} else if (category.compareTo("World") == 0 ||
				category.compareTo("\u039e\ufffd\u039f\ufffd\u039f\u0192\u039e\u038c\u039e\u038f\u039f\u201a") == 0){
			result = R.drawable.desktop_category_world;
		} else if (category.compareTo("Business") == 0 ||
				category.compareTo("\u039e\u2022\u039f\u20ac\u039e\u0389\u039f\u2021\u039e\u00b5\u039e\u0389\u039f\ufffd\u039e\u00b7\u039e\u038c\u039e\u00b1\u039f\u201e\u039e\u0389\u039e\u038a\u039e\u00ac") == 0){
			result = R.drawable.desktop_category_business;
		} else if (category.compareTo("Technology") == 0 ||
				category.compareTo("\u039e\u00a4\u039e\u00b5\u039f\u2021\u039e\u00bd\u039e\u038f\u039e\u00bb\u039e\u038f\u039e\u00b3\u039e\u2015\u039e\u00b1") == 0){
			result = R.drawable.desktop_category_tech;
		} else if (category.compareTo("Entertainment") == 0 ||
				category.compareTo("\u039e\u00a8\u039f\u2026\u039f\u2021\u039e\u00b1\u039e\u00b3\u039f\u2030\u039e\u00b3\u039e\u2015\u039e\u00b1") == 0){
			result = R.drawable.desktop_category_entertainment;
		} else if (category.compareTo("Culture") == 0 ||
				category.compareTo("\u039e\u00a0\u039e\u038f\u039e\u00bb\u039e\u0389\u039f\u201e\u039e\u0389\u039f\u0192\u039e\u038c\u039f\ufffd\u039f\u201a") == 0){
			result = R.drawable.desktop_category_culture;
		} else if (category.compareTo("Sports") == 0 ||
				category.compareTo("\u039e\u2018\u039e\u0388\u039e\u00bb\u039e\u00b7\u039f\u201e\u039e\u0389\u039f\u0192\u039e\u038c\u039f\ufffd\u039f\u201a") == 0){
			result = R.drawable.desktop_category_sports;
		} else if (category.compareTo("Health") == 0 ||
				category.compareTo("\u039e\u00a5\u039e\u00b3\u039e\u00b5\u039e\u2015\u039e\u00b1") == 0){
			result = R.drawable.desktop_category_health;
		} else if (category.compareTo("Cyprus") == 0 ||
				category.compareTo("\u039e\ufffd\u039f\ufffd\u039f\u20ac\u039f\ufffd\u039e\u038f\u039f\u201a") == 0){
			result = R.drawable.desktop_category_cyprus;
		} else if (category.compareTo(CINEMADDICT) == 0){
			result = R.drawable.desktop_cinemaddict;
		}
		
		return result;
	}
	
	/**
	 * Decodes in two passes: the first reads only the bounds, and the second decodes with a
	 * power-of-two sample size. Example: a 1000 px side with a limit of 250 gives
	 * log(0.25)/log(0.5) = 2, so the scale is 4. A 600 px side gives about 1.26, which rounds to
	 * 1, so the scale is 2. The URL is opened twice.
	 */
	public static Bitmap decodeFile(URL url, int IMAGE_MAX_SIZE)
	{
		Bitmap b = null;
		
	    try 
	    {
	        //Decode image size
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        o.inJustDecodeBounds = true;

	        InputStream stream = url.openStream();
	        BitmapFactory.decodeStream(stream, null, o);
	        stream.close();

	        //The new size we want to scale to
	        int REQUIRED_SIZE=IMAGE_MAX_SIZE;

	        //Find the correct scale value. It should be the power of 2.
	        int width_tmp = o.outWidth, height_tmp = o.outHeight;
	        int scale=1;
	        
	        if(height_tmp > REQUIRED_SIZE || width_tmp > REQUIRED_SIZE){
    	        scale = (int)Math.pow(2, (int) Math.round(Math.log(REQUIRED_SIZE / (double) Math.max(height_tmp, width_tmp)) / Math.log(0.5)));
    	    }

	        //Decode with inSampleSize
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        o2.inSampleSize=scale;
	        
	        stream = url.openStream();
	        b = BitmapFactory.decodeStream(stream, null, o2);
	        stream.close();
	    } 
	    catch (IOException e){
	    	e.printStackTrace();
	    }
	    
	    return b;
	}
    
    /**
     * Counts activities that called plusActivity without a matching minusActivity.
     */
    public static int sForegroundedActivities = 0;
    
    public static void plusActivity()
    {
    	sForegroundedActivities++;
    }
    
    /**
     * Removing the pending check before posting means only the last drop is checked, 2 s after it.
     */
    public static void minusActivity()
    {
    	sForegroundedActivities--;
    	    	
    	timingHandler.removeCallbacks(checkBackgroundTask);
    	    	
    	timingHandler.postDelayed(checkBackgroundTask, 2000);
    }
    
    private static final Handler timingHandler = new Handler();
    
    private static Runnable checkBackgroundTask = new Runnable()
    {
    	public void run()
    	{
    		checkIfBackgrounded();
    	};
    };
    
    /**
     * Garbage collection is requested only if no activity came back to the foreground during the
     * delay.
     */
    private static void checkIfBackgrounded()
    {
    	if (sForegroundedActivities == 0)
    	{
    		System.gc();
    	}
    }
    
    /**
     * The next getData run reads this flag and clears it.
     */
    public static void dispatchAnalyticsOnNextGetData(boolean value)
    {
    	mDispatchAnalyticsOnNextGetData = value;
    }
    
    /**
     * True when the GPS or the network provider is enabled.
     */
    public static boolean isAnyLocationProviderEnabled(Context context)
    {
	    boolean result = false;
	    
	    LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		
		if (locationManager != null) 
		{
			boolean gpsAvailable = isProviderEnabled(locationManager, LocationManager.GPS_PROVIDER);
			
			boolean netAvailable = isProviderEnabled(locationManager, LocationManager.NETWORK_PROVIDER);
			
			if (gpsAvailable || netAvailable)			
			{
				result = true;
			}
		}
		
		return result;
    }
}
