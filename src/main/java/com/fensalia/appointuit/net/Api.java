/*
 * Sends form-encoded POST requests to one configured server endpoint and returns the parsed JSON
 * reply, throwing ServerException when the reply's error field differs from the expected success
 * code. Each Methods call fills a fresh ContentValues (or a caller's Bundle) with a request_type
 * and its fields. The query overloads add the server URL, charset, timeout and default success
 * code from SharedConstants. getQuery flattens the fields into url?key=value, and the final query
 * splits that string back into endpoint and body. Session cookies are static state: setCookie
 * stores Set-Cookie values in memory and preferences, hasCookie reloads them lazily, clearCookie
 * empties both, and query attaches whatever is in memory.
 */
package com.fensalia.appointuit.net;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fensalia.appointuit.App;
import com.fensalia.appointuit.R;
import com.fensalia.appointuit.SharedConstants;
import com.fensalia.appointuit.activity.Home;
import com.fensalia.appointuit.activity.INotifyDialogs;
import com.fensalia.appointuit.model.Appointment;
import com.fensalia.appointuit.model.AppointmentForPerson;
import com.fensalia.appointuit.model.AppointmentManager;
import com.fensalia.appointuit.model.BookingInfo;
import com.fensalia.appointuit.model.BookingTimes;
import com.fensalia.appointuit.model.BookingTimesManager;
import com.fensalia.appointuit.model.Branch;
import com.fensalia.appointuit.model.BranchManager;
import com.fensalia.appointuit.model.Category;
import com.fensalia.appointuit.model.CategoryManager;
import com.fensalia.appointuit.model.Facilitator;
import com.fensalia.appointuit.model.FacilitatorManager;
import com.fensalia.appointuit.model.Practitioner;
import com.fensalia.appointuit.model.PractitionerManager;
import com.fensalia.appointuit.util.Installation;
import com.fensalia.appointuit.util.Logger;
import com.urbanairship.UAirship;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Api {
	/**
	 * In-memory Set-Cookie values sent with each request; null means none are loaded, and query
	 * never reads preferences itself, so stored cookies only go out once hasCookie or setCookie
	 * has filled this.
	 */
	private static List<String> sCookie;
	/**
	 * Preferences key holding the cookies as a JSON array of strings, written by setCookie and
	 * reset to an empty array by clearCookie.
	 */
	private static String COOKIE_KEY = "cookie";
	/**
	 * Values compared with the "error" field of a JSON reply; query treats a reply whose error
	 * equals the caller's expected code as success, and handleException offers a return to Home
	 * when the code is RESPONSE_CODE_ERROR_AUTH.
	 */
	public static final int RESPONSE_CODE_SUCCESS = 0;
	public static final int RESPONSE_CODE_SUCCESS_V2 = 1;
	public static final int RESPONSE_CODE_ERROR_AUTH = 3;

	public static class Methods {
		/**
		 * Captured once, when Methods is first initialised, and reused for installation ids and
		 * string resources by every call below.
		 */
		private static Context sContext = App.getInstance();

		/**
		 * Registers the push channel id against this installation; the reply is ignored, but a
		 * ServerException from a mismatched error code still propagates to the caller.
		 */
		public static void updateAPN() throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "updateapn");
			params.put("token", UAirship.shared().getPushManager().getChannelId());
			params.put("uuid", Installation.id(sContext));

			// voids the result:
			Api.query(params, RESPONSE_CODE_SUCCESS_V2);
		}

		/**
		 * Reads "availableBookings" as an object and hands it to parseToday, while the week and
		 * month calls read the same key as an array.
		 */
		public static List<BookingTimes> appointmentsForDate(String patientId, String practitionerId, String bookingType, String date) throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "appointments2");
			params.put("patientID", patientId);
			params.put("bookingType", bookingType);
			params.put("practitionerID", practitionerId);
			params.put("date", date);

			return BookingTimesManager.parseToday(((JSONObject) Api.query(params, RESPONSE_CODE_SUCCESS_V2)).getJSONObject("availableBookings"));
		}

		/**
		 * The server echoes back a "date" that is parsed into a Calendar and passed to parseMonth
		 * as the anchor for the returned slots; this call also copies that date string into the
		 * BookingInfo.
		 */
		public static BookingInfo appointmentsWeek(String patientID, String practitionerID, String bookingType, String date) throws Exception {
			ContentValues params = createValues();

			params.put("request_type", "appointments_week");
			params.put("bookingType", bookingType);
			params.put("patientID", patientID);
			params.put("practitionerID", practitionerID);
			params.put("date", date);

			JSONObject result = (JSONObject) Api.query(params);
			// Locale.US keeps the year-month-day digit parsing independent of the device locale; a
			// reply date in another pattern makes parse throw.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			Calendar new_date = Calendar.getInstance();
			new_date.setTime(df.parse(result.getString("date")));

			BookingInfo info = new BookingInfo();
			info.setDate(result.getString("date"));
			info.setDatetimes(BookingTimesManager.parseMonth(result.getJSONArray("availableBookings"), new_date));
			info.setStopWeeks(result.getInt("stopWeeks"));
			info.setStopDate(result.getString("stopDate"));
			return info;
		}

		/**
		 * Same request and parsing as appointmentsWeek apart from the request_type, except that
		 * the echoed date is not stored on the returned BookingInfo.
		 */
		public static BookingInfo appointmentsMonth(String patientID, String practitionerID, String bookingType, String date) throws Exception {
			ContentValues params = createValues();

			params.put("request_type", "appointments_month");
			params.put("bookingType", bookingType);
			params.put("patientID", patientID);
			params.put("practitionerID", practitionerID);
			params.put("date", date);

			JSONObject result = (JSONObject) Api.query(params);

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			Calendar new_date = Calendar.getInstance();
			new_date.setTime(df.parse(result.getString("date")));

			BookingInfo info = new BookingInfo();
			info.setDatetimes(BookingTimesManager.parseMonth(result.getJSONArray("availableBookings"), new_date));
			info.setStopWeeks(result.getInt("stopWeeks"));
			info.setStopDate(result.getString("stopDate"));
			return info;
		}

		/**
		 * Reminder flags go out as "1" or "0"; questionResponse is sent only when not null.
		 */
		public static JSONObject booking(String practitionerID, String bookingFor, String bookingType, String dateTime, boolean smsReminder, boolean emailReminder, String questionResponse)
				throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "booking");
			params.put("practitionerID", practitionerID);
			params.put("bookingFor", bookingFor);
			params.put("emailReminder", emailReminder ? "1" : "0");
			params.put("smsReminder", smsReminder ? "1" : "0");
			params.put("bookingType", bookingType);
			params.put("dateTime", dateTime);
			if (questionResponse != null)
				params.put("questionResponse", questionResponse);

			return (JSONObject) Api.query(params);
		}

		public static JSONObject cancelBooking(String bookingID) throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "cancelbooking");
			params.put("bookingID", bookingID);

			return (JSONObject) Api.query(params);
		}

		/**
		 * Sends facilitator_id and branchID even when they are null, so they arrive as the text
		 * "null" (see getQuery).
		 */
		public static List<Category> categoriesByFacilitatorIdAndBranchId(String facilitatorId, String branchId) throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "categories");
			params.put("facilitator_id", facilitatorId);
			params.put("branchID", branchId);
			return CategoryManager.parse(((JSONObject) Api.query(params)).getJSONArray("categories"));
		}

		/**
		 * branchID is left out when null so the server sees no branch field at all.
		 */
		public static List<Category> categoriesByPractitionerIdAndBranchId(String practitionerId, String branchId) throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "categories");
			params.put("practitionerID", practitionerId);
			if (branchId != null)
				params.put("branchID", branchId);

			return CategoryManager.parse(((JSONObject) Api.query(params)).getJSONArray("categories"));
		}

		/**
		 * Reports the device to the server; app_version is the resource string prefixed with
		 * "android_", so a resource value of 3.1 becomes android_3.1.
		 */
		public static JSONObject checkDevice() throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "checkdevice");
			params.put("name", "Android Device");
			params.put("uuid", Installation.id(sContext));
			params.put("platform", "Android");
			params.put("version", Build.VERSION.RELEASE);
			params.put("app_version", String.format("android_%s", sContext.getString(R.string.app_version)));

			return (JSONObject) Api.query(params);
		}

		/**
		 * Only non-null identifiers are sent; with all three null the request carries just
		 * request_type.
		 */
		public static JSONObject checkPatient(String email, String medicare, String mobile) throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "check_patient");
			if (medicare != null)
				params.put("medicare", medicare);
			if (mobile != null)
				params.put("mobile", mobile);
			if (email != null)
				params.put("email", email);
			return (JSONObject) Api.query(params);
		}

		public static JSONObject checkPatientViaEmail(String email) throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "check_patient");
			params.put("email", email);
			return (JSONObject) Api.query(params);
		}

		public static JSONObject checkPatientViaPersonalDetails(String firstname, String lastname, String dob) throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "check_patient");
			params.put("firstName", firstname);
			params.put("lastName", lastname);
			params.put("dob", dob);
			return (JSONObject) Api.query(params);
		}

		public static JSONObject checkPatientViaMedicare(String medicare) throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "check_patient");
			params.put("medicare", medicare);
			return (JSONObject) Api.query(params);
		}

		public static JSONObject checkSignupMedicare(String medicare, String facilitator) throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "checknewsignup_medicare");
			params.put("medicare", medicare);
			params.put("facilitator", facilitator);
			return (JSONObject) Api.query(params);
		}

		/**
		 * A reply without "appointments" yields an empty list rather than a JSONException.
		 */
		public static List<Appointment> currentBookings() throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "currentbookings");
			JSONObject bookings = (JSONObject) Api.query(params);
			if (bookings.has("appointments"))
				return AppointmentManager.parse(bookings.getJSONArray("appointments"));
			else
				return new ArrayList<Appointment>();
		}

		/**
		 * Numeric values are turned into text by String.valueOf in getQuery, so a latitude of
		 * -33.5 is sent as -33.5.
		 */
		public static List<Facilitator> facilitatorsRange(double latitude, double longitude, int distance) throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "facilitators_range");
			params.put("latitude", latitude);
			params.put("longitude", longitude);
			params.put("distance", distance);

			return FacilitatorManager.parse(((JSONObject) Api.query(params)).getJSONArray("facilitators"));
		}

		public static List<Branch> branchesRangeByPatientID(String patientID, double latitude, double longitude) throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "branches_range");
			params.put("latitude", latitude);
			params.put("longitude", longitude);
			params.put("patient_id", patientID);

			return BranchManager.parse(((JSONObject) Api.query(params)).getJSONArray("branches"));
		}

		public static List<Branch> branchesRangeByPatientID(String patientID) throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "branches_range");
			params.put("patient_id", patientID);

			return BranchManager.parse(((JSONObject) Api.query(params)).getJSONArray("branches"));
		}

		/**
		 * isNull is true both when "facilitators" is missing and when it is JSON null; either case
		 * returns null instead of a list.
		 */
		public static List<Facilitator> facilitatorsRangeByPatientID(double latitude, double longitude, String patientID) throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "facilitators_range");
			params.put("latitude", latitude);
			params.put("longitude", longitude);
			params.put("patient_id", patientID);

			JSONObject result = (JSONObject) Api.query(params);
			if (!result.isNull("facilitators"))
				return FacilitatorManager.parse(result.getJSONArray("facilitators"));
			return null;
		}

		public static JSONObject forgotPassword(String email) throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "resetpassword");
			params.put("email", email);

			return (JSONObject) Api.query(params);
		}

		/**
		 * Expects a top-level JSON array of name/value objects; any other reply type fails the
		 * cast. A name that repeats keeps the value of its last occurrence.
		 */
		public static Map<String, String> globals() throws Exception {
			Map<String, String> map = new HashMap<String, String>();
			ContentValues params = createValues();
			params.put("request_type", "globals");
			JSONArray result = (JSONArray) Api.query(params);

			JSONObject global;
			for (int i = 0; i < result.length(); i++) {
				global = result.getJSONObject(i);
				map.put(global.getString("name"), global.getString("value"));
			}
			return map;
		}

		public static JSONObject login(String email, String password) throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "login");
			params.put("email", email);
			params.put("password", password);
			params.put("uuid", Installation.id(sContext));

			return (JSONObject) Api.query(params);
		}

		/**
		 * Adds request_type to the caller's Bundle before sending, so the Bundle is changed by
		 * this call.
		 */
		public static JSONObject newPatient(Bundle b) throws Exception {
			b.putString("request_type", "new_patient");
			return (JSONObject) Api.query(b);
		}

		/**
		 * Full registration form; marital is an int that getQuery sends as its decimal text.
		 */
		public static JSONObject newPatient(String fname, String lname, String dob, int marital, String occupation, String street, String suburb, String state, String postcode, String hnum, String mnum, String email, String cob, String mcare_num, String mcare_exp, String pen_num, String pen_exp, String vet_num,
				String vet_exp, String nok, String nok_rel, String password, String facilitator_id)
						throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "new_patient");
			params.put("fname", fname);
			params.put("lname", lname);
			params.put("dob", dob);
			params.put("maritalstatus", marital);
			params.put("occupation", occupation);
			params.put("streetadress", street);
			params.put("suburb", suburb);
			params.put("state", state);
			params.put("postcode", postcode);
			params.put("homenumber", hnum);
			params.put("mobilenumber", mnum);
			params.put("email", email);
			params.put("countryofbirth", cob);
			params.put("medicarenum", mcare_num);
			params.put("medicareexp", mcare_exp);
			params.put("pensionnum", pen_num);
			params.put("pensionexp", pen_exp);
			params.put("veterannum", vet_num);
			params.put("veteranexp", vet_exp);
			params.put("noknumber", nok);
			params.put("nokrelationship", nok_rel);
			params.put("password", password);
			params.put("facilitator_id", facilitator_id);

			return (JSONObject) Api.query(params);
		}

		/**
		 * Shorter registration form with the same request_type and keys as the full one, minus the
		 * optional details.
		 */
		public static JSONObject newPatient(String fname, String lname, String dob, String street, String suburb, String state, String postcode, String mnum, String email, String password, String facilitator_id) throws Exception {
			ContentValues params = createValues();

			params.put("request_type", "new_patient");
			params.put("fname", fname);
			params.put("lname", lname);
			params.put("dob", dob);
			params.put("streetadress", street);
			params.put("suburb", suburb);
			params.put("state", state);
			params.put("postcode", postcode);
			params.put("mobilenumber", mnum);
			params.put("email", email);
			params.put("password", password);
			params.put("facilitator_id", facilitator_id);
			return (JSONObject) Api.query(params);
		}

		/**
		 * password is optional and is omitted from the request when null.
		 */
		public static JSONObject newSignupMedicare(String medicare, String facilitator, String email, String password) throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "newsignup_medicare");
			params.put("medicare", medicare);
			params.put("facilitator", facilitator);
			params.put("email", email);
			if (password != null)
				params.put("password", password);
			return (JSONObject) Api.query(params);
		}

		public static List<AppointmentForPerson> patients() throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "patients");
			JSONObject object = (JSONObject) Api.query(params);

			return AppointmentManager.parseForPerson(object.getJSONArray("booking_for"));
		}

		/**
		 * The whole reply object is parsed as one facilitator.
		 */
		public static Facilitator practice(String facilitatorID) throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "practice");
			params.put("id", facilitatorID);

			JSONObject object = (JSONObject) Api.query(params);
			return FacilitatorManager.parse(object);
		}

		/**
		 * Each element of "practices" is parsed one by one into the returned list.
		 */
		public static List<Facilitator> patientOf(String id) throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "patient_of");
			params.put("patientID", id);

			List<Facilitator> facilitators = new ArrayList<Facilitator>();
			JSONArray array = ((JSONObject) Api.query(params)).getJSONArray("practices");

			for (int i = 0; i < array.length(); i++)
				facilitators.add(FacilitatorManager.parse(array.getJSONObject(i)));
			return facilitators;
		}

		/**
		 * Returns null when the reply has no "practitioners" key; otherwise parses with
		 * parseNextAvailable, unlike the facilitator-based lookup below.
		 */
		public static List<Practitioner> practitionersByBookingTypeAndBranchId(String bookingType, String branchID) throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "practitioners");
			params.put("bookingType", bookingType);
			if (branchID != null)
				params.put("branchID", branchID);

			JSONObject result = (JSONObject) Api.query(params);

			if (!result.has("practitioners"))
				return null;
			return PractitionerManager.parseNextAvailable(result.getJSONArray("practitioners"));
		}

		public static List<Practitioner> practitionersByFaciliatorIdAndBranchId(String facilitatorId, String branchId) throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "practitioners");
			params.put("facilitator_id", facilitatorId);
			params.put("branchID", branchId);

			JSONObject result = (JSONObject) Api.query(params);

			if (!result.has("practitioners"))
				return null;
			return PractitionerManager.parse(result.getJSONArray("practitioners"));
		}

		/**
		 * Expects error code RESPONSE_CODE_SUCCESS (0) rather than the default, so a reply
		 * carrying error 1 throws. Returns null when the field is null, missing, or lacks an "id".
		 */
		public static Practitioner preferredPractitioner(String patientId) throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "preferred_practitioner");
			params.put("id", patientId);

			JSONObject result = (JSONObject) Api.query(params, RESPONSE_CODE_SUCCESS);

			return result.isNull("preferred_practitioner") || !result.getJSONObject("preferred_practitioner").has("id") ? null
					: PractitionerManager.parse(result.getJSONObject("preferred_practitioner"));
		}

		/**
		 * Same request_type as preferredPractitioner, with a practitioner_id added, and the same
		 * expected success code of 0.
		 */
		public static JSONObject preferredPractitionerByPatientID(String patientId, String practitionerId) throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "preferred_practitioner");
			params.put("id", patientId);
			params.put("practitioner_id", practitionerId);

			return (JSONObject) Api.query(params, RESPONSE_CODE_SUCCESS);
		}

		public static JSONObject preferredPractitionerByFacilitator(String facilitatorID, String practitionerId) throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "preferred_practitioner");
			params.put("facilitator_id", facilitatorID);
			params.put("practitioner_id", practitionerId);

			return (JSONObject) Api.query(params);
		}

		/**
		 * Unlike currentBookings, a reply without "appointments" throws a JSONException.
		 */
		public static List<Appointment> previousBookings() throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "previousbookings");

			return AppointmentManager.parse(((JSONObject) Api.query(params)).getJSONArray("appointments"));
		}

		/**
		 * Expects success code 0; email is sent only when not null.
		 */
		public static JSONObject registerPatient(String id, String password, String password_confirmation, String email) throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "register_patient");
			params.put("id", id);
			params.put("password", password);
			params.put("password_confirmation", password_confirmation);
			if (email != null)
				params.put("email", email);

			return (JSONObject) Api.query(params, RESPONSE_CODE_SUCCESS);
		}

		/**
		 * Sends the installation id only; the stored cookie is left in place and is removed
		 * separately through clearCookie.
		 */
		public static JSONObject signout() throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "signout");
			params.put("uuid", Installation.id(sContext));

			return (JSONObject) Api.query(params);
		}

		public static JSONObject updatePassword(String oldPassword, String password) throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "updatepassword");
			params.put("old_password", oldPassword);
			params.put("password", password);

			return (JSONObject) Api.query(params);
		}

		public static JSONObject updateProfile(String email) throws Exception {
			ContentValues params = createValues();
			params.put("request_type", "updateprofile");
			params.put("email", email);

			return (JSONObject) Api.query(params);
		}

		/**
		 * A new ContentValues per call keeps fields from one request out of the next.
		 */
		private static ContentValues createValues() {
			return new ContentValues();
		}
	}

	/**
	 * Writes an empty JSON array rather than removing the key, so a later hasCookie parses an
	 * empty list and still reports false.
	 */
	public static void clearCookie() {
		App.getInstance().getPrefs().edit().putString(COOKIE_KEY, "[]").apply();
		sCookie = null;
	}

	/**
	 * Loads cookies from preferences only while sCookie is null. A missing key, an empty list or a
	 * parse failure leaves sCookie null, so the method returns false and query sends no Cookie
	 * header.
	 */
	public static boolean hasCookie() {
		if (sCookie == null) {
			try {
				String cookiesList = App.getInstance().getPrefs().getString(COOKIE_KEY, "[]");
				Gson gson = new Gson();

				// The anonymous TypeToken subclass carries the generic type List<String> so Gson
				// can rebuild the list; the suppression covers its missing serialVersionUID.
				@SuppressWarnings("serial")
				List<String> list = gson.fromJson(cookiesList, new TypeToken<List<String>>() {
				}.getType());
				if (list != null && !list.isEmpty())
					sCookie = list;

			} catch (Exception e) {
				Logger.e("!!!!!!!! " + e.getLocalizedMessage());
			}
		}
		return sCookie != null;
	}

	/**
	 * Uses the generic error string as the dialog title.
	 */
	public static void handleException(final Exception exc, final Context context) {
		handleException(exc, context, R.string.error);
	}

	/**
	 * The context must implement INotifyDialogs; otherwise the cast fails and the outer catch only
	 * logs. A non-server failure shows the technical-error dialog. A ServerException with a
	 * non-empty "reason" shows that reason under errorPrefixID. An empty or absent reason falls
	 * back to the technical-error dialog and a log entry.
	 */
	public static void handleException(final Exception exc, final Context context, final int errorPrefixID) {
		try {
			if (!(exc instanceof ServerException)) {
				((INotifyDialogs) context).alert(R.string.error, R.string.technical_error, null);
				// Rethrowing sends the original exception to the outer catch, which is where it
				// gets logged.
				throw exc;
			} else {
				JSONObject resultObj = ((ServerException) exc).getData();
				// isNull covers both a missing and a JSON-null reason; an empty string also falls
				// through to the generic dialog.
				if (!resultObj.isNull("reason") && resultObj.getString("reason").length() > 0) {
					((INotifyDialogs) context).alert(errorPrefixID, resultObj.getString("reason"),
							resultObj.has("error") && (RESPONSE_CODE_ERROR_AUTH == resultObj.getInt("error")) ? new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent i = new Intent(context, Home.class);
									// NEW_TASK is required to start an activity from a
									// non-Activity context, and with CLEAR_TASK the existing task
									// is emptied so Home becomes its only activity.
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									context.startActivity(i);
								}
							} : null);

				} else {
					((INotifyDialogs) context).alert(R.string.error, R.string.technical_error, null);
					Logger.e(exc);
				}

			}

		} catch (Exception e) {
			Logger.e(e);
		}
	}

	/**
	 * Convenience overloads: each fills in SERVER_URL, CHARSET and TIMEOUT, and defaults the
	 * expected success code to RESPONSE_CODE_SUCCESS_V2 unless one is passed.
	 */
	public static Object query(Bundle params) throws Exception {
		return query(SharedConstants.API.SERVER_URL, params, SharedConstants.API.CHARSET, SharedConstants.API.TIMEOUT, RESPONSE_CODE_SUCCESS_V2);
	}

	public static Object query(Bundle params, int errorCode) throws Exception {
		return query(SharedConstants.API.SERVER_URL, params, SharedConstants.API.CHARSET, SharedConstants.API.TIMEOUT, errorCode);
	}

	public static Object query(ContentValues params) throws Exception {
		return query(SharedConstants.API.SERVER_URL, params, SharedConstants.API.CHARSET, SharedConstants.API.TIMEOUT, RESPONSE_CODE_SUCCESS_V2);
	}

	public static Object query(ContentValues params, int errorCode) throws Exception {
		return query(SharedConstants.API.SERVER_URL, params, SharedConstants.API.CHARSET, SharedConstants.API.TIMEOUT, errorCode);
	}

	/**
	 * Flattens the parameters into a url?key=value string, then delegates to the string-based
	 * query, which splits it apart again.
	 */
	public static Object query(String url, Bundle params, String encoding, int timeout, int errorCode) throws Exception {
		return query(getQuery(url, params, encoding), timeout, errorCode);
	}

	public static Object query(String url, ContentValues params, String encoding, int timeout, int errorCode) throws Exception {
		return query(getQuery(url, params, encoding), timeout, errorCode);
	}

	/**
	 * Takes the flattened request string: everything before the first '?' is the endpoint and
	 * everything after it becomes the POST body. For example, "E?a=1&b=2" posts "a=1&b=2" to E.
	 * Returns a JSONObject, JSONArray or other JSON value, and throws ServerException for a JSON
	 * object whose error differs from errorCode.
	 */
	public static Object query(String request, final int timeout, final int errorCode) throws Exception {
		BufferedReader reader = null;
		try {
			// parameters may carry passwords, so they are posted in the body and only the endpoint is logged
			int queryStart = request.indexOf('?');
			String endpoint = queryStart < 0 ? request : request.substring(0, queryStart);
			Logger.d("making request = %s", endpoint);
			URL url = new URL(endpoint);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			//extra request header stuff
			if (sCookie != null) {
				for (String cookie : sCookie) {
					// Only the text before the first ';' is sent, which drops attributes such as
					// Path or Expires. Each stored cookie is added as its own Cookie header.
					connection.addRequestProperty("Cookie", cookie.split(";", 0)[0]);
					Logger.v("setting cookie");
				}
			}
			// setReadTimeout takes milliseconds and limits how long reads wait for response data.
			connection.setReadTimeout(timeout);
			// With no '?' there is nothing to write, and the request goes out without a body.
			if (queryStart >= 0) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// The body is already URL-encoded by getQuery, so it only needs turning into bytes
				// in the configured charset.
				connection.getOutputStream().write(request.substring(queryStart + 1).getBytes(SharedConstants.API.CHARSET));
			}
			// Reading header fields completes the request. Any Set-Cookie list replaces the stored
			// cookies entirely, both in memory and in preferences.
			if (connection.getHeaderFields() != null && connection.getHeaderFields().containsKey("Set-Cookie"))
				if (connection.getHeaderFields().get("Set-Cookie").size() > 0)
					setCookie(connection.getHeaderFields().get("Set-Cookie"));
			// For HTTP error statuses getInputStream throws an IOException, which reaches the
			// caller. The reader decodes with the platform default charset.
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			StringBuilder response = new StringBuilder();

			String line;
			// readLine strips line endings, so "\n" is added back to keep the text
			// line-structured; the JSON parse does not depend on it.
			while ((line = reader.readLine()) != null)
				response.append(line + "\n");

			String resp = response.toString();
			Logger.d("response = " + resp);

			// nextValue parses only the first JSON value, which can be an object, an array, a
			// string, a number, a boolean or JSONObject.NULL.
			Object result = new JSONTokener(resp).nextValue();
			if (result instanceof JSONObject) {
				JSONObject json = (JSONObject) result;
				// With errorCode 1: {"error":1} is returned, {"error":3} throws ServerException,
				// and {} or {"error":null} is returned as is. A non-numeric error makes getInt
				// throw a JSONException.
				if (!json.isNull("error") && (json.getInt("error") == errorCode))
					return result;
				else if (!json.isNull("error"))
					throw new ServerException(json);
				return result;

			} else
				return result;
		} finally {
			// Closing the reader also closes the response stream; a failure while closing is
			// printed and does not replace the result or the original exception.
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Keys are appended as they are and values are URL-encoded, so a value "a b" with UTF-8
	 * becomes a+b. Only String entries are read: getString returns null for other types, and
	 * String.valueOf sends that as the text "null".
	 */
	private static String getQuery(String url, Bundle params, String encoding) throws UnsupportedEncodingException {
		StringBuilder builder = new StringBuilder();
		builder.append(url);
		if (params != null && params.size() > 0) {
			builder.append("?");
			int counter = 0;
			for (String key : params.keySet()) {
				if (counter > 0)
					builder.append("&");
				builder.append(key);
				builder.append("=");
				builder.append(URLEncoder.encode(String.valueOf(params.getString(key)), encoding));
				++counter;
			}
		}
		return builder.toString();
	}

	/**
	 * Entries follow the map's iteration order. String.valueOf turns a null value into the text
	 * "null", which is why Methods leaves optional fields out with null checks instead of putting
	 * null.
	 */
	private static String getQuery(String url, ContentValues params, String encoding) throws UnsupportedEncodingException {
		StringBuilder builder = new StringBuilder();
		builder.append(url);
		if (params != null && params.size() > 0) {
			builder.append("?");
			int counter = 0;
			for (Map.Entry<String, Object> val : params.valueSet()) {
				if (counter > 0)
					builder.append("&");

				builder.append(val.getKey());
				builder.append("=");
				builder.append(URLEncoder.encode(String.valueOf(params.get(val.getKey())), encoding));
				++counter;
			}
		}
		return builder.toString();
	}

	/**
	 * Saves the list as a JSON array under COOKIE_KEY, which hasCookie reads back after a restart,
	 * and makes the list the in-memory set that query sends.
	 */
	private static void setCookie(List<String> cookies) {
		Gson gson = new Gson();
		App.getInstance().getPrefs().edit().putString(COOKIE_KEY, gson.toJson(cookies)).apply();
		sCookie = cookies;
	}

}
