/*
 * Switches mobile data off at the date and time that MainActivity stored in CPrefs. onStartCommand
 * parses the five stored strings into fields, then startMyService schedules a task every five
 * seconds on a Timer thread. That task, displayCurrentTimeAndDate, reads those fields and, once
 * the clock reaches the stored minute, calls setMobileDataEnabled. That method uses reflection on
 * ConnectivityManager's internal mService object. After it fires, only the task is cancelled; the
 * Timer is cancelled by onDestroy or by the next startMyService.
 */
package com.wellelix.mobiledatamanager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class MyService extends Service {
	
	 /**
	  * Filled by onStartCommand; month holds 1 to 12 as stored by MainActivity.
	  */
	 int hours=0,mins=0;
	 int date,month,year;
	 TimerTask task;
	 Timer timer;
	 
	 SharedPreferences sharedpreferences;
	 public static final String MyPREFERENCES = "CPrefs" ;
	 
	 public static final String Hours = "hoursKey";
	 public static final String Mins = "minsKey";
	 public static final String Year = "yearKey";
	 public static final String Month = "monthKey";
	 public static final String Date = "dateKey";
	

	/**
	 * Returning null means the service is only started, never bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		System.out.println("Inside omStartCommand()");
		
		// The intent is not read, so a START_STICKY restart with a null intent still reloads the
		// plan from preferences.
		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		if (sharedpreferences != null) {
				
			String hoursString = sharedpreferences.getString(Hours,"");
			String minsString = sharedpreferences.getString(Mins,"");
			String yearString = sharedpreferences.getString(Year,"");
			String monthString = sharedpreferences.getString(Month,"");
			String dateString = sharedpreferences.getString(Date,"");
			System.out.println("Sharedprefrences Hours/Mins " + hoursString+ ":" + minsString + "\nDate "+dateString+"/"+monthString+"/"+yearString);

			// All five values must be non-empty. They come from Integer.toString in MainActivity,
			// so parseInt gets plain digits.
			if((hoursString!=null && !hoursString.equals(""))&&(minsString!=null && !minsString.equals(""))
					&&(yearString!=null && !yearString.equals(""))&&(monthString!=null && !monthString.equals(""))&&(dateString!=null && !dateString.equals("")))
			{
				hours=Integer.parseInt(hoursString);
				mins=Integer.parseInt(minsString);
				date=Integer.parseInt(dateString);
				month=Integer.parseInt(monthString);
				year=Integer.parseInt(yearString);
				startMyService();
			}
			else
			{
				System.out.println("SOME VALUE IS MISSING");
			}
		}
		
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// task and timer are null when onStartCommand found a missing value and never called
		// startMyService.
		if (timer != null) {
			task.cancel();
			timer.cancel();
		}
		
	}
	public void startMyService() {

		System.out.println("Inside startMySerive() ");
		
		// Each call makes a new Timer and task; the earlier Timer and its task are cancelled first.
		if (timer != null) {
			timer.cancel();
		}
		task = new TimerTask() {

			@Override
			public void run() {

				displayCurrentTimeAndDate();
			}

		};
		// The Timer is kept, so that a new start or onDestroy cancels it and ends its thread.
		timer = new Timer();
		// A delay of 0 runs the first check at once, then every 5000 ms at a fixed rate.
		long delay = 0;
		long intevalPeriod = 5 * 1000;

		timer.scheduleAtFixedRate(task, delay, intevalPeriod);
	}

		
	public void displayCurrentTimeAndDate() {
		// Runs on the Timer thread and reads fields that onStartCommand set on the main thread.
		final Calendar c = Calendar.getInstance();
		int seconds = c.get(Calendar.SECOND);
		int currentHour = c.get(Calendar.HOUR_OF_DAY);
		int currentMin = c.get(Calendar.MINUTE);

		int currentDate = c.get(Calendar.DATE);
		int currentMonth = c.get(Calendar.MONTH)+1;
		int currentYear = c.get(Calendar.YEAR);

		System.out.println("Current Time " + currentHour + ":" + currentMin+":"+seconds+"\n"+currentDate+"/"+currentMonth+"/"+currentYear);

		System.out.println("Set Time " + hours + " : " + mins+"\nSet Date "+date+"/"+month+"/"+year);
		
		// Fires at the stored minute or at the first tick after it, for example when the device
		// slept through that minute.
		final Calendar set = Calendar.getInstance();
		// Calendar months are 0-based, hence month - 1, and seconds and milliseconds are zeroed. A
		// stored 14:30 fires on the first tick at or after 14:30:00.000.
		set.set(year, month - 1, date, hours, mins, 0);
		set.set(Calendar.MILLISECOND, 0);
		if (!c.before(set)) {
			System.out.println("STOPPING SEVICE");
			// Cancelling the task makes the switch happen once, while the Timer thread stays alive
			// until it is cancelled.
			task.cancel();
			boolean switchedOff = false;
			try {
				// Any of the six caught reflection exceptions leaves switchedOff false, and a
				// toast follows.
				setMobileDataEnabled(this, false);
				switchedOff = true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			if (!switchedOff) {
				// The task runs on the Timer's thread; the toast is shown from the main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(MyService.this, "Mobile Data Connection could not be switched OFF", Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}
	/**
	 * Reads the private field mService declared on ConnectivityManager's runtime class. It then
	 * calls that object's declared setMobileDataEnabled(boolean). getDeclaredField and
	 * getDeclaredMethod look only at members declared on that exact class, not inherited ones.
	 * They throw NoSuchFieldException or NoSuchMethodException when absent.
	 */
	private void setMobileDataEnabled(Context context, boolean enabled)
			throws ClassNotFoundException, NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {

		System.out.println("Inside setMobileDataEnabled " + enabled);
		final ConnectivityManager conman = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final Class conmanClass = Class.forName(conman.getClass().getName());
		final Field iConnectivityManagerField = conmanClass
				.getDeclaredField("mService");
		// The field is not public, so access checks must be turned off before get.
		iConnectivityManagerField.setAccessible(true);
		final Object iConnectivityManager = iConnectivityManagerField
				.get(conman);
		final Class iConnectivityManagerClass = Class
				.forName(iConnectivityManager.getClass().getName());
		final Method setMobileDataEnabledMethod = iConnectivityManagerClass
				.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
		setMobileDataEnabledMethod.setAccessible(true);
		// An exception thrown inside the called method reaches the caller wrapped in
		// InvocationTargetException.
		setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
	}
}
