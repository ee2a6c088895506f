/*
 * Shows a description screen that the user can turn off for later launches. Ticking the checkbox
 * stores "no" under descpritionMsgKey in the CPrefs preferences. On a later onCreate that value
 * sends the user straight on to MainActivity and closes this screen, while skip does the same on
 * demand.
 */
package com.wellelix.mobiledatamanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

public class DescriptionActivity extends Activity {

	
	CheckBox msgCheckBox;
	
	SharedPreferences sharedpreferences;
	public static final String MyPREFERENCES = "CPrefs" ;
	public static final String descpritionMsgKey = "descpritionMsgKey";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_description);
		
		msgCheckBox=findViewById(R.id.checkBox1);

		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		
		// The default "" means nothing was stored yet, so the description is shown.
		String showMsgString =sharedpreferences.getString(descpritionMsgKey,"");		
		
		if(showMsgString!=null && !showMsgString.equals(""))
		{
			System.out.println("Skip desp message "+showMsgString);
			if(showMsgString.equals("no"))
			{
				Intent i = new Intent(this, MainActivity.class);
        	    startActivity(i);
        	    finish();
			}
		}
		
		msgCheckBox.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						
						// Only ticking writes a value; unticking afterwards leaves the stored "no"
						// in place.
						if (msgCheckBox.isChecked()) {
				            dontShowMsg();
				        }
					}
				});
	}

	
	/**
	 * Public and taking a View so it can serve as a click handler. finish() removes this screen so
	 * Back does not return to it.
	 */
	public void skip(View view)
	{
		Intent i = new Intent(this, MainActivity.class);
	    startActivity(i);
	    finish();
	}
	
	
	public void dontShowMsg() {
		
		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		   SharedPreferences.Editor editor = sharedpreferences.edit();
		   editor.putString(descpritionMsgKey,"no" );
		   // commit writes synchronously, so the value is on disk before the user moves on.
		   editor.commit();
		
	}
}
