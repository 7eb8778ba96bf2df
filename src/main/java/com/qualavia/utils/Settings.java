/*
 * Holds process-wide static state: mutable session values such as login and SIP credentials, call
 * state, form input, recharge and card entries and the helper-mode weekly schedule; fixed key
 * strings in Prefs; small int keys; and HTTPS endpoint URLs built from DEFAULT_SERVER_ADDR. Any
 * class reads and writes these fields directly, with no synchronization, and nothing here saves
 * them, so values last only as long as the process. Most strings start as empty text, but a few
 * start as null, so callers must check for the right one.
 */
package com.qualavia.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.qualavia.api.SipProfile;

import java.io.File;

public class Settings {
	public static Context sipParent = null;
	public static String FOREGROUND_ACTIVITY = null;
	public static String CALLTHROUGH = "";
	/**
	 * Instance Name preference field
	 */
	public static final String INSTANCE_NAME = "COM.BlueStar.IM";

	/**
	 * Resolved once at class load from the external storage directory; it ends with a separator so
	 * a file name can be appended directly, and SipChatManage uses it as the folder for saved
	 * images.
	 */
	public static final String ImageFolderPath = android.os.Environment.getExternalStorageDirectory()+File.separator + "BlueStar"
			+ File.separator;
	/**
	 * Last folder listing stored by SipChatManage.loadFolder(); null until that runs, and null
	 * again if a listing fails.
	 */
	public static File []Folder_Files = null;
	
	public static String FOR_CALL_THROUGH = "+15555550100";

	public static String[] temp = new String[5];

	public static String VERIFY_CODE = "";
	public static String USER_VERIFY_CODE = "";

	public static String PREFIX = "";

	public static String PREFIX_PHONE = "";

	public static boolean EDIT_NUMBER = false;

	public static String GCM_REGISTRATION = "";

	public static AsyncTask<String, String, String> mAsyncTask = null;

	public static String LAST_DIALLED_CALL = "";
	public static boolean CHK = false;
	public static String NETWORK_STATUS = "";
	/**
	 * Starts as null while NETWORK_STATUS starts as empty text; the same split holds for CONTACTS
	 * and PROFILE_PASSWORD, so a null check and an isEmpty check are not interchangeable here.
	 */
	public static String NETWORK_TYPE = null;


	public static String CALLER_ID_SELECTED = "";
	public static String CONTACTS = null;

	public static String PINCODE = "";

	public static String IMAGE_PATH = "";
	public static String ReferenceID = "";
	public static String SHARETEXT = "";
	
	public static String SIP_USER_ID = "";
	public static String SIP_USER_PASSWORD = "";
	public static String PROFILE_PASSWORD;
	public static boolean is3g = true ;
	public static boolean isWifi = true ;
	
	public static String COUNTRY_FULL_NAME = "";
	/**
	 * Starts at -1, outside any valid list position, while COUNTRY_SIZE starts at 0.
	 */
	public static int COUNTRY_NAME_CODE_POS=-1;
	public static int COUNTRY_SIZE=0;
	public static String COUNTRY_RATE="";
	public static String COUNTRY_PREFIX="";
	
	public static String RECHARGE_DATA = "";
	public static String RECHARGE_PRICE = "";
	public static String RECHARGE_AMOUNT = "";
	public static String RECHARGE_OP_ID = "";
	public static String RECHARGE_OP = "";
	public static String RECHARGE_NUMBER="";
	public static String RECHARGE_CURRENCY="";
	
	
	public final static int CONTACT_ACTIONPICKER = 0x234;
	
	public static String MOBILE_NUMBER = "";
	public static final String API_KEY = "YOUR_API_KEY";
	public static String SUBACTIVITY_LAUNCHED = "SUBACTIVITY_LAUNCHED";
	/**
	 * Constant key strings: data saved under one of them is found only by that exact string, so
	 * editing a value leaves data saved earlier under the old key.
	 */
	public interface Prefs {
		String PHONE_NUMBER = "COM.BlueStar.PHONE_NUMBER";
		String PHONE_PREFIX = "COM.BlueStar.PHONE_PREFIX";
		String USERNAME = "COM.BlueStar.USERNAME";
		String PASSWORD = "COM.BlueStar.PASSWORD";
		String AllowMeContact ="COM.BlueStar.getContactAPI";
		String ISRememberMe = "COM.BlueStar.ISREMEMBERME";
		String ISSIPREGISTER="COM.BlueStar.SIPREGISTER";

		String SIP_USERID = "COM.BlueStar.SIP_USERID";
		String EMAIL = "COM.BlueStar.EMAIL";
		/**
		 * Different from the outer Settings.VERIFY_CODE field; inside Settings the bare name means
		 * the outer field, so this one needs the Prefs prefix. PASSWORD and EMAIL work the same
		 * way.
		 */
		String VERIFY_CODE = "COM.BlueStar.VERIFY_CODE";
		String CHAT_EMAIL = "COM.BlueStar.CHAT_EMAIL";
		String CHAT_PASSWORD = "COM.BlueStar.CHAT_PASSWORD";
		String GobelTime = "Com.BlueStar.Gobeltime";

	}

	/**
	 * The four int keys hold distinct values 1 to 4, so a new key needs an unused value;
	 * DATE_TIME_RESULT_KEY is a non-final string and can be reassigned.
	 */
	public static String DATE_TIME_RESULT_KEY = "DATE_TIME_RESULT_KEY";
	public final static int DATE_TIME_KEY = 1;
	public final static int SPLASH_KEY = 2;
	public final static int LOGIN_REGISTER_KEY = 3;
	public final static int DIALER_KEY = 4;
	
	/**
	 * Held as a String, so it joins into addresses as text and must be parsed wherever a number is
	 * needed.
	 */
	public static final String SIP_PORT = "5060";
	
	public static int callingTab = -1;
	
	public static SipProfile defaultProfile = null;
	public static String DEFAULT_PROFILE_NAME = "BlueStar";
	/**
	 * Every URL below is built from this at class load. Changing it moves all endpoints together.
	 * The system property bluestar.server (host or host:port) points the app at another server.
	 */
	public static final String DEFAULT_SERVER_ADDR = System.getProperty("bluestar.server", "203.0.113.10");
	
	public static int Location_period=5;

	// Registered user login status
	public static boolean isUserLoggedIn = false;

	// Country list for the registration page
	public static final String URL_COUNTRY = "https://" + DEFAULT_SERVER_ADDR + "/api/country-list-registerPage.php";

	public static boolean no_network = false;

	/**
	 * Because DEFAULT_SERVER_ADDR comes from System.getProperty, neither it nor these URLs are
	 * compile-time constants: other classes read them at run time, and the property must be set
	 * before Settings is first loaded to have any effect.
	 */
	public static final String URL_REGISTER_USER = "https://" + DEFAULT_SERVER_ADDR + "/api/user-register.php";

	// Sign in API
	public static final String URL_LOGIN = "https://" + DEFAULT_SERVER_ADDR + "/api/login.php ";

	// Global settings
	public static final String URL_GOBELSettings = "https://" + DEFAULT_SERVER_ADDR + "/api/global_settings.php";

	// CPR Register API Method
	public static final String URL_REGISTER_CPR = "https://" + DEFAULT_SERVER_ADDR + "/api/cpr-register.php";

	/**
	 * Has the same path as GET_CPR_SETTINGS, so both constants reach one endpoint.
	 */
	public static final String GET_CONTACTS = "https://" + DEFAULT_SERVER_ADDR + "/api/get-cpr-setting.php";
	public static final String GET_CPR_SETTINGS = "https://" + DEFAULT_SERVER_ADDR + "/api/get-cpr-setting.php";
	public static final String GET_CPR_SCHEDULE = "https://" + DEFAULT_SERVER_ADDR + "/api/get-cpr-schedule.php";

	public static final String SET_CPR_SCHEDULE = "https://" + DEFAULT_SERVER_ADDR + "/api/cpr-schedule.php";



	// get-user-profile;
	// update-user-profile

	public static final String MY_PROFILE = "https://" + DEFAULT_SERVER_ADDR + "/api/get-user-profile.php";
	public static final String UPDATE_USER_PROFILE = "https://" + DEFAULT_SERVER_ADDR + "/api/update-user-profile.php";

	// Call through

	public static final String CALL_THROUGH = "https://" + DEFAULT_SERVER_ADDR + "/api/call-through.php";

	// Request to cpr

	public static final String USER_REQUEST = "https://" + DEFAULT_SERVER_ADDR + "/api/user-request.php";

	// SentSMS
	public static final String SENT_SMS = "https://" + DEFAULT_SERVER_ADDR + "/api/sms.php";
	// SMS history
	
	public static final String SMS_HISTORY = "https://" + DEFAULT_SERVER_ADDR + "/api/sms-history.php";

	// CPR Settings
	public static final String CPR_SETTINGS = "https://" + DEFAULT_SERVER_ADDR + "/api/cpr-setting.php";

	public static final String CALL_BACK = "https://" + DEFAULT_SERVER_ADDR + "/api/call-back.php";

	public static final String CURRENT_LOC = "https://" + DEFAULT_SERVER_ADDR + "/api/current-location.php";

	public static final String CHECK_RATES = "https://" + DEFAULT_SERVER_ADDR + "/api/rates.php";

	public static final String CHECK_CREDITS = "https://" + DEFAULT_SERVER_ADDR + "/api/credits.php";

	public static final String CALL_SETTING_STATUS = "https://" + DEFAULT_SERVER_ADDR + "/api/change-call-status.php";

	public static String number = "";

	public static String latitudeString = "";
	public static String longitudeString = "";

	public static String HELPER_MODE = "";

	public static String Profile_PIC = "";

	public static String UserType = "";

	// all days checks

	public static String isMonFri = "no";
	/**
	 * Each day flag is a String starting as "no", not a boolean, so checks compare text rather
	 * than test a flag.
	 */
	public static String isSatSun = "no";

	// selected helper mode timing

	public static String weekStart_Start = "";
	public static String weekStart_Stop = "";

	public static String weekEnd_Start = "";
	public static String weekEnd_Stop = "";

	// all days separate checks

	public static String isMonday = "no";
	public static String isTuesday = "no";
	public static String isWednesday = "no";
	public static String isThrusday = "no";
	public static String isFriday = "no";
	public static String isSaturday = "no";
	public static String isSunday = "no";

	public static String current_time = "";

	// start stop times

	public static String mondayStart = "";
	/**
	 * Start and stop times begin as empty text; nothing in this class fixes their format.
	 */
	public static String mondayStop = "";

	public static String tuesdayStart = "";
	public static String tuesdayStop = "";

	public static String wednesdayStart = "";
	public static String wednesdayStop = "";

	public static String thrusdayStart = "";
	public static String thrusdayStop = "";

	public static String fridayStart = "";
	public static String fridayStop = "";

	public static String saturdayStart = "";
	public static String saturdayStop = "";

	public static String sundayStart = "";
	public static String sundayStop = "";

	public static String LOGIN_TYPE = "";
	public static String MOBILE = "";
	public static String DOB = "";
	public static String EMAIL_USER = "";

	public static String USER_ADDRESS = "";

	public static String CHECK_CPR_CERT = "";

	public static String YOU_ARE = "";
	public static String DATE_CPR = "";
	public static String DEVICE_ID = "";

	public static String is_WIFI = "";
	public static String is_3G = "";

	public static String CHOOSER_NUMBER = "";

	// Dialer check
	public static boolean IS_DIALER = false;

	/**
	 * These three are not final, and CALL_STATE starts with the CALL_STATE_INVALID value;
	 * reassigning one changes what later comparisons against it match.
	 */
	public static String CALL_STATE_INVALID = "CALL_STATE_INVALID";
	public static String CALL_STATE_OUTGOING = "CALL_STATE_OUTGOING";
	public static String CALL_STATE_INCOMING = "CALL_STATE_INCOMING";
	public static String CALL_SELECTED = "";

	/**
	 * A boxed Boolean, unlike the other flags, so it can be set to null, and unboxing a null value
	 * throws NullPointerException.
	 */
	public static Boolean CALL_SETTINGS = true;
	/**
	 * A text flag starting as "No", not a boolean, and kept apart from CALL_SETTINGS.
	 */
	public static String CALL_THROUGH_SETTINGS = "No";

	/**
	 * Java names are case sensitive, so NUMBER and the earlier number are separate fields.
	 */
	public static String NUMBER = "";
	public static String TO_CALL = "";

	public static String EMAIL_FORGOT = "";

	public static String MESSAGE = "";
	public static String TO_INPUT = "";
	public static String BODY_INPUT = "";
	public static String IM = "";

	public static String SALUTATION = "";
	public static String FIRST_NAME = "";
	public static String LASTNAME = "";

	public static String CITY = "";
	
	public static String ADDRESS = "";
	
	public static String PLAIN_TYPE = "";

	/**
	 * Separate from LASTNAME above; writing one leaves the other unchanged. EMAIL, EMAIL_USER and
	 * EMAIL_FORGOT are likewise three separate fields.
	 */
	public static String LAST_NAME = "";
	public static String EMAIL = "";
	public static String PHONE = "";
	public static String FRIEND_PHONE = "";
	
	public static String COUNTRY = "";
	public static String BALANCE = "";
	public static String STATE = "";

	public static String P_CODE = "";
	public static String CVC = "";

	public static String CARD_NUMBER = "";
	public static String CARD_TYPE = "";

	public static String AMOUNT = "";
	public static String MONTH = "";

	public static String AVAIL_NETWORK_WIFI = "";
	public static String AVAIL_NETWORK_3G = "";
	public static String NEW_PASSWORD = "";
	public static String PASSWORD = "";
	public static String USER_NAME = "";
	/**
	 * Copies the CALL_STATE_INVALID value at class load; a later change to CALL_STATE_INVALID does
	 * not change this field.
	 */
	public static String CALL_STATE = CALL_STATE_INVALID;

	// Message count
	public static int MSG_COUNT = 0;
	public static int MSG_COUNT_SMS=0;

	public static String USER_CREDIT = "";

	public final static String SUBJECT = "subject";
	public final static String SUBTEXT = "subtext";
	public final static String TIME = "time";
	public final static String IMGKEY = "icon";
	public final static String DATE = "date";
	public final static String CHARGE = "charge";

	// intent constants
	public final static String IMGMORE = "imgmore";

	// intent constants
	public final static String IMGMORESMS = "imgmoresms";
	// intent constants
	public final static String BroadcastSMS = "com.qualavia.BroadcastSMS";

	 /**
	  * Process-wide flags that start false and change only when a caller sets them or the process
	  * restarts.
	  */
	 public static boolean isCallingContact=false;
	 public static boolean isFirstViewInitd=false;
	 public static boolean isActivityStarted=false;
}
