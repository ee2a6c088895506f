/*
 * Lets the user pick a date and a 24-hour time and checks that they lie in the future. It then
 * saves the parts as strings under five keys in CPrefs and starts MyService, which reads the same
 * key strings. onCreate shows the previously saved plan when one exists and loads two AdController
 * instances. startService(View) fills the selected* fields and their string copies before calling
 * validateCurrentTimeAndDate, which reads them, so that order must be kept.
 */
package com.wellelix.mobiledatamanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.slgqvdsxherqjnu.AdController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends Activity {

	DatePicker datePicker;
	TimePicker timePicker;
	EditText hoursEditText;
	EditText minsEditText;
	TextView previousValueTextview;

	private AdController interstitial;
	
	int selectedDate;
	int selectedMonth;
	int selectedYear;
	int selectedHour;
	int selectedMin;

	String selectedDateString;
	String selectedMonthString;
	String selectedYearString;
	
	String currentDateString;
	String currentMonthString;
	String currectYearString;
	
	String hoursSring;
	String minsString;
	
	SharedPreferences sharedpreferences;
	TextView textView;

	public static final String MyPREFERENCES = "CPrefs" ;
	public static final String HoursKey = "hoursKey";
	public static final String MinsKey = "minsKey";
	public static final String YearKey = "yearKey";
	public static final String MonthKey = "monthKey";
	public static final String DateKey = "dateKey";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		datePicker = findViewById(R.id.datePicker1);

		timePicker = findViewById(R.id.timePicker1);
		// 24-hour mode makes getCurrentHour match Calendar.HOUR_OF_DAY, which the validation and
		// MyService both use. Only the hour is preset to now.
		timePicker.setIs24HourView(true);
		final Calendar c = Calendar.getInstance();
		int h = c.get(Calendar.HOUR_OF_DAY);
		timePicker.setCurrentHour(h);

		textView = findViewById(R.id.notificationTextView);
		previousValueTextview = findViewById(R.id.previousValueTextView);

		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		
		// The message is built either way, but it is shown only when an hour is stored.
		// startService always writes all five keys together.
		if (sharedpreferences != null) {
			String hoursString = sharedpreferences.getString(HoursKey,"");
			String minsString = sharedpreferences.getString(MinsKey,"");
			String yearString = sharedpreferences.getString(YearKey,"");
			String monthString = sharedpreferences.getString(MonthKey,"");
			String dateString = sharedpreferences.getString(DateKey,"");
			System.out.println("Sharedprefrences Hours/Mins " + hoursString+ ":" + minsString + "\nDate "+dateString+"/"+monthString+"/"+yearString);
			String previousMessage = "Previous plan expiry set date and time was "+dateString+"/"+monthString+"/"+yearString+" "+hoursString+":"+minsString+" hours";

			if(hoursString!=null && !hoursString.equals(""))
			{
				previousValueTextview.setText(previousMessage);
			}	
		}

		// Any ad setup failure is caught and printed, so the rest of the screen still works.
		try {
			interstitial = new AdController(this, "YOUR_INTERSTITIAL_AD_ID");
			interstitial.loadAd();

			AdController ad = new AdController(this, "YOUR_DOCKED_AD_ID");
			ad.setAdditionalDockingMargin(0);
			ad.loadAd();

		} catch (Exception e) {
			System.out.println("Ad Error : " + e);
		}
	}

	/**
	 * This overload with a View is the button handler; the call further down goes to
	 * Activity.startService(Intent).
	 */
	public void startService(View view) {
		System.out.println("Inside startService() Activity");
		selectedYear = datePicker.getYear();
		// DatePicker months run from 0 to 11. Adding 1 gives 1 to 12, matching MONTH+1 in the
		// validation and month-1 in MyService.
		selectedMonth = datePicker.getMonth() + 1;
		selectedDate = datePicker.getDayOfMonth();

		selectedHour = timePicker.getCurrentHour();
		selectedMin = timePicker.getCurrentMinute();

		selectedYearString =Integer.toString(selectedYear);
		selectedMonthString=Integer.toString(selectedMonth);
		selectedDateString=Integer.toString(selectedDate);
		
		// Values are stored without padding, so 9:05 is saved as "9" and "5".
		hoursSring=Integer.toString(selectedHour);
		minsString=Integer.toString(selectedMin);

		// If the check fails, nothing is saved and no service starts; the check shows its own
		// toast.
		if(validateCurrentTimeAndDate())
		{
			try
			{
				/*storing date, time and year to Shared Preferences*/
				
				sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedpreferences.edit();
				editor.putString(HoursKey, hoursSring);
				editor.putString(MinsKey, minsString);
				editor.putString(YearKey, selectedYearString);
				editor.putString(MonthKey, selectedMonthString);
				editor.putString(DateKey, selectedDateString);
				// commit finishes before the service starts, so onStartCommand reads the new
				// values.
				editor.commit(); 

				String finalMessage="Mobile Data Connection will be switched OFF at "+selectedDateString+"/"+selectedMonth+"/"+selectedYear+" "+selectedHour+":"+selectedMin;
				Toast.makeText(this,finalMessage,Toast.LENGTH_LONG).show();

				// If the service is already running, this calls onStartCommand again, and that
				// reschedules from the new values.
				startService(new Intent(getBaseContext(), MyService.class));
			}
			catch(Exception e)
			{
				System.out.println("Error occured while fetching data from user "+e);
			}
		}
	}

	/**
	 * Compares by calendar day first and looks at hour and minute only when the days are equal.
	 * The result stays false unless a branch sets it true.
	 */
	public Boolean validateCurrentTimeAndDate()
	{
		Boolean returnValue =false;
		Calendar c = Calendar.getInstance();


		int currentHour = c.get(Calendar.HOUR_OF_DAY);
		int currentMin = c.get(Calendar.MINUTE);

		int currentDate = c.get(Calendar.DATE);
		int currentMonth = c.get(Calendar.MONTH)+1;
		int currentYear = c.get(Calendar.YEAR);

		currentDateString=Integer.toString(currentDate);
		currentMonthString=Integer.toString(currentMonth);
		currectYearString=Integer.toString(currentYear);
		
		System.out.println("Selected date "+selectedDate+"/"+selectedMonth+"/"+selectedYear);
		System.out.println("Selected time "+selectedHour+" : "+selectedMin);
		System.out.println("Current date "+currentDate+"/"+currentMonth+"/"+currentYear);
		System.out.println("Current time "+currentHour+" : "+currentMin);

		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// With the pattern yyyy-MM-dd, an unpadded month string such as "3" parses the same as
			// "03". Both dates fall at midnight, so equals means the same day.
			Date selectedDateSdf = sdf.parse(selectedYearString+"-"+selectedMonthString+"-"+selectedDateString);
			Date currentDateSdf = sdf.parse(currectYearString+"-"+currentMonthString+"-"+currentDateString);

			System.out.println("------------>"+selectedDateSdf+"\n"+currentDateSdf+"<---------------");
			// For the same day the chosen minute must be strictly later. With the clock at 14:30,
			// choosing 14:30 gives false and 14:31 gives true.
			if(selectedDateSdf.equals(currentDateSdf)) {
				System.out.println("We need to compare time here");
				
				if(selectedHour>currentHour)
				{
					returnValue=true;
				}
				else if(selectedHour==currentHour)
				{
					if(selectedMin>currentMin)
					{
						returnValue=true;
					}
					else
					{
						Toast.makeText(this,"The entered time might have already occurred/ elapsed.\nPlease enter a future time.",Toast.LENGTH_LONG).show();
						returnValue=false;
					}
				}
				else
				{
					Toast.makeText(this,"The entered time might have already occurred/ elapsed.\nPlease enter a future time.",Toast.LENGTH_LONG).show();
					returnValue=false;
				}
			}
			else if(selectedDateSdf.before(currentDateSdf))
			{
				System.out.println("previous date cannot be selected");
				Toast.makeText(this,"Entered date is incorrect",Toast.LENGTH_LONG).show();
				returnValue=false;
			}
			else if(selectedDateSdf.after(currentDateSdf)) {    
				System.out.println("Everything is okay");
				returnValue=true;
			}
		}
		catch(Exception e)
		{
			System.out.println("Error occured while comparing date"+e);
		}
		System.out.println("Reurning value as "+returnValue );
		return returnValue;
	}

}
