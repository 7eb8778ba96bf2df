/*
 * Fetches a weekly schedule and a user profile from a remote API on background tasks, and turns
 * the '@'-delimited replies into static Settings fields and shared preferences. Each fetch sends
 * the key, username and passwd form pairs through Utils.RunAPI, stores its AsyncTask in
 * Settings.mAsyncTask and calls Utils.runAsyncTask, and its onPostExecute clears that slot again.
 * Schedule parsing writes a flag and times for each day, then derives combined weekday and weekend
 * entries. Profile parsing fills the Settings user fields, saves them through
 * Utils.setProfiledetail and broadcasts UPDATE_MY_PROFILE.
 */
package com.qualavia.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API {
	
	/**
	 * Action of the broadcast that extractProfile sends once profile fields have been updated, so
	 * that listeners can refresh.
	 */
	public static final String UPDATE_MY_PROFILE =
            "Com.BlueStar.MyProfileBRD";
	static 	Context context;
	static SharedPreferences.Editor editor ;
	/**
	 * Shared between getSchedule and its task: prefs is assigned in getSchedule, and onPostExecute
	 * takes the editor from it.
	 */
	static SharedPreferences prefs;
	
  public static void getSchedule(Context ctx)
  {
  	// The task is only built here and parked in Settings.mAsyncTask; prefs is assigned below
  	// before Utils.runAsyncTask is called, so onPostExecute finds it set.
  	Settings.mAsyncTask = new AsyncTask<String, String, String>() {
  		
  		
			@Override
			protected String doInBackground(String...params)
			{
				
				// Stays null when RunAPI throws, because the exception is swallowed; onPostExecute
				// then skips parsing.
				String response =null;
				try {
					final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					
					
					
					nameValuePairs.add(new BasicNameValuePair("key",  Settings.API_KEY));
					nameValuePairs.add(new BasicNameValuePair("username",  Settings.USER_NAME));
					nameValuePairs.add(new BasicNameValuePair("passwd", Settings.PASSWORD));

					response =  Utils.RunAPI(Settings.GET_CPR_SCHEDULE.trim(), nameValuePairs);

				} catch (Exception e) {
			}
			return response;
			}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only a reply containing '@' is parsed, so a null or delimiter-free reply leaves
			// stored preferences unchanged.
			if(result !=null && result.contains("@"))
			{
    			Log.e("", "get schedule -> " + result);
    			editor = prefs.edit();
    			setPreference(editor, result);
			}
			// Cleared after every run, whether or not the reply was used.
			Settings.mAsyncTask = null;
		}
		};
		
		  prefs = ctx.getSharedPreferences(Settings.INSTANCE_NAME, Context.MODE_PRIVATE);
		 Utils.runAsyncTask();
  }

  
 static void setPreference(SharedPreferences.Editor editor, String schedule)
 {
	 // The limit of -1 keeps trailing empty fields, so a reply whose last stop times are blank
	 // still yields all 21 slots.
	 String[] fields= schedule.split("@", -1);
 	 
      	// Seven days of three fields each need indexes 0 to 20; a shorter reply writes nothing and
      	// commits nothing.
      	if(fields.length>20)
      	{
      		synchronized (fields) {
				

      		// Day d, with Monday as 0, uses fields 3d (flag), 3d+1 (start) and 3d+2 (stop), so
      		// Friday reads 12, 13 and 14. A flag without "YES" stores false and blank times, which
      		// overwrites values from an earlier schedule.
      		if (fields[0].contains("YES")) {

      			editor.putBoolean("monday", true);
      			Settings.mondayStart=		fields[1].trim();
      			Settings.mondayStop=		fields[2].trim();
      			
      			editor.putString("m_start", Settings.mondayStart);
				editor.putString("m_stop",	Settings.mondayStop);
				
				
			} else {
				editor.putBoolean("monday", false);
				 Settings.mondayStart=		"";
					Settings.mondayStop=		"";
      			editor.putString("m_start", Settings.mondayStart);
				editor.putString("m_stop",	Settings.mondayStop);
			}

      		if (fields[3].contains("YES")) {

      			editor.putBoolean("tuesday", true);

      			Settings.tuesdayStart=		fields[4].trim();
      			Settings.tuesdayStop=		fields[5].trim();
      			
      			editor.putString("tu_start", Settings.tuesdayStart);
				editor.putString("tu_stop",	Settings.tuesdayStop);
      			
			} else {
				editor.putBoolean("tuesday", false);
				 Settings.tuesdayStart=		"";
					Settings.tuesdayStop=		"";
      			editor.putString("tu_start", Settings.tuesdayStart);
				editor.putString("tu_stop",	Settings.tuesdayStop);
			}

      		if (fields[6].contains("YES")) {

      			editor.putBoolean("wednesday", true);
      			
      			
      			Settings.wednesdayStart=		fields[7].trim();
      			Settings.wednesdayStop=		fields[8].trim();
				
				
				
      			editor.putString("wed_start", Settings.wednesdayStart);
				editor.putString("wed_stop",	Settings.wednesdayStop);
				
			} else {
				editor.putBoolean("wednesday", false);
				
				 Settings.wednesdayStart=		"";
					Settings.wednesdayStop=		"";
      			editor.putString("wed_start", Settings.wednesdayStart);
				editor.putString("wed_stop",	Settings.wednesdayStop);
			}

      		if (fields[9].trim().contains("YES")) {

      			editor.putBoolean("thrusday", true);
      			
      			Settings.thrusdayStart=		fields[10].trim();
      			Settings.thrusdayStop=		fields[11].trim();

      			
      			editor.putString("thr_start", Settings.thrusdayStart);
				editor.putString("thr_stop",	Settings.thrusdayStop);
			} else {
				editor.putBoolean("thrusday", false);
				
				 Settings.thrusdayStart=		"";
					Settings.thrusdayStop=		"";
					 editor.putString("thr_start", Settings.thrusdayStart);
						editor.putString("thr_stop",	Settings.thrusdayStop);
      			
			}

      		if (fields[12].trim().contains("YES")) {

      			editor.putBoolean("friday", true);
      			Settings.fridayStart=	fields[13].trim();
      			Settings.fridayStop=	fields[14].trim();


      			editor.putString("fri_start", Settings.fridayStart);
				editor.putString("fri_stop", Settings.fridayStop);
			} else {
				editor.putBoolean("friday", false);
				
				Settings.fridayStart=	"";
      			Settings.fridayStop=	"";
      			
      			editor.putString("fri_start", Settings.fridayStart);
				editor.putString("fri_stop", Settings.fridayStop);
			}

      		if (fields[15].trim().contains("YES")) {

      			editor.putBoolean("saturday", true);
      			
      			
      			Settings.saturdayStart=		fields[16].trim();
      			Settings.saturdayStop=		fields[17].trim();

      			editor.putString("sat_start", Settings.saturdayStart);
				editor.putString("sat_stop", Settings.saturdayStop);
				
			} else {
				editor.putBoolean("saturday", false);
				
				Settings.saturdayStart="";
      			Settings.saturdayStop="";
      			editor.putString("sat_start", Settings.saturdayStart);
				editor.putString("sat_stop", Settings.saturdayStop);
			}

      		if (fields[18].trim().contains("YES")) {

      			editor.putBoolean("sunday", true);
      			
      			
      			
      			Settings.sundayStart=		fields[19].trim();
				Settings.sundayStop=	fields[20].trim();
      			
      			editor.putString("sun_start", Settings.sundayStart);
				editor.putString("sun_stop", Settings.sundayStop);
      			
			} else {
				editor.putBoolean("sunday", false);
				
				Settings.sundayStart="";
				Settings.sundayStop="";
				
				 editor.putString("sun_start", Settings.sundayStart);
				editor.putString("sun_stop", Settings.sundayStop);
			}

      		// Monday to Friday share one schedule only if all start and stop times match
      		if (Settings.mondayStart.trim().compareToIgnoreCase( Settings.tuesdayStart.trim()) ==0
      				&& Settings.mondayStart.trim().compareToIgnoreCase( Settings.wednesdayStart.trim()) ==0
      				&& Settings.mondayStart.trim().compareToIgnoreCase( Settings.thrusdayStart.trim()) ==0
      				&& Settings.mondayStart.trim().compareToIgnoreCase( Settings.fridayStart.trim()) ==0
      				&& Settings.mondayStop.trim().compareToIgnoreCase( Settings.tuesdayStop.trim()) ==0
      				&&  Settings.mondayStop.trim().compareToIgnoreCase( Settings.wednesdayStop.trim()) ==0
      				&& Settings.mondayStop.trim().compareToIgnoreCase( Settings.thrusdayStop.trim()) ==0
      				&& Settings.mondayStop.trim().compareToIgnoreCase( Settings.fridayStop.trim()) ==0
      				
      				) {
      			
      			// Disabled days have blank times, so one disabled day among active ones makes this
      			// false. Example: all five days at "09:00"/"17:00" gives weekdays true with those
      			// times. If all five days are disabled, every value is "" and weekdays is true
      			// with blank times.
      			editor.putBoolean("weekdays", true);
      			
      			Settings.weekStart_Start=Settings.mondayStart.trim();
      			Settings.weekStart_Stop=Settings.mondayStop.trim();
      			
      			editor.putString("weekstart_start", Settings.mondayStart.trim());
				editor.putString("weekstart_stop", Settings.mondayStop.trim());
				
				
				
      			
			} else {
				editor.putBoolean("weekdays", false);
				
				Settings.weekStart_Start="";
				Settings.weekStart_Stop="";
				
				editor.putString("weekstart_start", Settings.weekStart_Start);
				editor.putString("weekstart_stop", Settings.weekStart_Stop);
			}
      		
      		// Same rule for Saturday and Sunday. compareToIgnoreCase treats "9:00 am" and "9:00
      		// AM" as equal.
      		if (Settings.saturdayStart.trim().compareToIgnoreCase( Settings.sundayStart.trim()) ==0
      				&& Settings.saturdayStop.trim().compareToIgnoreCase( Settings.sundayStop.trim()) ==0) {
      			
      			editor.putBoolean("weekend", true);
      			
      			

      			Settings.weekEnd_Start=Settings.saturdayStart.trim();
      			Settings.weekEnd_Stop=Settings.saturdayStop.trim();
      			
      			
      			editor.putString("weekend_start", Settings.saturdayStart.trim());
				editor.putString("weekend_stop", Settings.saturdayStop.trim());
			} else {
				editor.putBoolean("weekend", false);
				
				
				
				Settings.weekEnd_Start="";
				Settings.weekEnd_Stop="";
				
				 editor.putString("weekend_start", Settings.weekEnd_Start);
				editor.putString("weekend_stop", Settings.weekEnd_Stop);
				
			}

      		
      		
      		// All keys above go to disk in this one synchronous commit; until then only the static
      		// Settings fields reflect the new schedule.
      		editor.commit();

			}
      	}
 
 }
  
  /**
   *  get user registered info form server
   */
  
  public static void getMyProfile( final Context context)
  {
  	// Same request shape as getSchedule, but the reply is posted to MY_PROFILE and checked for the
  	// "@@" separator.
  	Settings.mAsyncTask = new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String...params)
			{
				
				String response =null;
				try {
					
					final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("key",  Settings.API_KEY));
					nameValuePairs.add(new BasicNameValuePair("username",  Settings.USER_NAME));
					nameValuePairs.add(new BasicNameValuePair("passwd", Settings.PASSWORD));

					response =  Utils.RunAPI(Settings.MY_PROFILE.trim(), nameValuePairs);

				} catch (Exception e) {
			}
			return response;
			}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(result !=null && result.contains("@@"))
			{
    			Log.e("", "my profile result" + result);
    			// The context passed into getMyProfile is used after the network call, both to
    			// save the profile and to send the broadcast.
    			extractProfile(result.trim(), context);
    			
			}
			Settings.mAsyncTask = null;
		}
		};
		
		 // Runs before the task is started, ahead of doInBackground reading Settings.USER_NAME and
		 // Settings.PASSWORD.
		 Utils.getLoginCredentials(context);
		Utils.runAsyncTask();
  }
  
  
  private static void extractProfile(String profile, Context context)
	{
		// Records are separated by '#'. Every record with at least five "@@" fields overwrites the
		// same Settings fields, so the last such record wins.
		String[] records= profile.split("#");
		for(int i=0; i<records.length;  i++)
		{
			String[] fields = records[i].split("@@", -1);
			if(fields.length>4)
			{
				
				// Example: "A@@B@@C@@D@@E" gives FIRST_NAME "A C", DOB "B", USER_ADDRESS "C",
				// MOBILE "D" and EMAIL_USER "E".
				String name = fields[0].trim() + " " + fields[2].trim();
				Settings.FIRST_NAME = name.trim();
				Settings.DOB=fields[1].trim(); 
				Settings.USER_ADDRESS=fields[2].trim();
				Settings.MOBILE=fields[3].trim();
				Settings.EMAIL_USER=fields[4].trim();
				Utils.setProfiledetail(context);
				
			}
		}
		
		  // Sent even when no record had enough fields, in which case receivers see the earlier
		  // values.
		  Intent intent = new Intent();
	        intent.setAction(UPDATE_MY_PROFILE);
	        context.sendBroadcast(intent);
	}

}
