/*
 * Serves the HTML page of a pop-up date picker for GET requests. doGet reads parameters for the
 * date pattern, the locales, an allowed range, the target input field names and their current
 * values, and an optional date carried by an arrow click. From these it works out the month to
 * draw, the day to highlight, and the dates behind the previous and next month and year arrows,
 * each held to the range. It renders a GET form back to the context's "/calendar" path whose
 * hidden fields echo the state, so an arrow click resubmits everything with only inputDate
 * changed. drawCalendar wraps that form in a full page with header rows and a day grid whose links
 * pass formatted values to the opener window.
 */
package com.ibm.hats.runtime;

import com.ibm.hats.transform.TransformationFunctions;
import com.ibm.hats.transform.html.HTMLElement;
import com.ibm.hats.transform.html.HiddenElement;
import com.ibm.hats.transform.widgets.CalendarWidget;
import com.ibm.hats.util.HatsConstants;
import com.ibm.hats.util.HatsLocale;
import com.ibm.hats.util.Ras;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * Servlet that draws and manages the calendar displayed in the pop-up window
 */
public class CalendarServlet extends HttpServlet implements HatsConstants {
	private static final long serialVersionUID = 1054081688584718104L;

	private static final String COPYRIGHT = "\u00A9 Copyright Example Corp. 2007, 2008."; //$NON-NLS-1$
	private static final String CLASSNAME = CalendarServlet.class.getName();
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	/**
	 * A range bound equal to this, or empty or absent, means that end of the range is open; see
	 * the checks before the range is parsed.
	 */
	private static final String MINUS_ONE_STRING = "-1"; //$NON-NLS-1$

	// Parameter names
	public final static String PARAM_PATTERN = "datePattern";
	/**
	 * Each name is both a request parameter read by doGet and the name of a hidden field written
	 * back into the form. The names inputDate, previous, next, previous_year and next_year are
	 * also written out literally in the javascript: links of drawCalendar, so changing one of
	 * those constants alone stops the arrows from working.
	 */
	public final static String PARAM_PATTERN_LOCALE = "patternLocale";
	public final static String PARAM_RANGE_START = "rangeStart";
	public final static String PARAM_RANGE_END = "rangeEnd";
	public final static String PARAM_INPUT_FIELD_NAMES = "inputFieldNames";
	public final static String PARAM_INPUT_FIELD_VALUES = "inputFieldValues";
	public final static String PARAM_CALENDAR_ID = "calendarID";
	public final static String PARAM_CLIENT_LOCALE = "clientLocale";
	public final static String PARAM_INPUT_DATE = "inputDate";
	public final static String PARAM_NEXT = "next";
	public final static String PARAM_PREVIOUS = "previous";
	public final static String PARAM_NEXT_YEAR = "next_year";
	public final static String PARAM_PREVIOUS_YEAR = "previous_year";
	public final static String PARAM_DEFAULT_VALUE = "defaultValue";
	
	// When you reference this image, you have to prepend the application context to it.
	final public static String IMAGE_LEFT_ARROW = "common/images/arrow_left.gif";
	/**
	 * Both arrow paths are relative; drawCalendar prefixes them with the context path and a slash.
	 */
	final public static String IMAGE_RIGHT_ARROW = "common/images/arrow_right.gif";

	// Pattern constants
	final public static String PATTERN_MONTH_NAME = "MMMM";
	/**
	 * Used only by the trace output that prints month names, with a fixed US locale.
	 */
	private final SimpleDateFormat monthNameFormatter = new SimpleDateFormat(PATTERN_MONTH_NAME, Locale.US);
	/**
	 * Formats dates for tracing; doGet also reads back the calendar this formatter used in its
	 * last format call to get the default date's year, so that format call must come first. The
	 * servlet serves requests at the same time, so doGet works on copies of both formatters.
	 */
	private final DateFormat fullFormatter = DateFormat.getDateInstance(DateFormat.FULL, Locale.US);

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String methodName = "doGet"; //$NON-NLS-1$
		DateFormat fullFormatter = (DateFormat) this.fullFormatter.clone();
		if (Ras.anyTracing) {
			Ras.traceEntry(CLASSNAME, methodName);
		}
		// inputs
		String id = request.getParameter(PARAM_CALENDAR_ID);
		
		// The client locale picks the language of the title, month name and weekday names; without
		// the parameter the server default locale is mapped through getFullySupportedLocale.
		String clientLocaleString = request.getParameter(PARAM_CLIENT_LOCALE);
		Locale clientLocale = null;
		if (clientLocaleString == null) {
			clientLocale = HatsLocale.getInstance().getFullySupportedLocale(Locale.getDefault());
		} else {
			clientLocale = HatsLocale.getInstance().localeStringToLocale(clientLocaleString);
		}

		// Without a pattern parameter the widget's configured "pattern" default is used.
		String pattern = request.getParameter(PARAM_PATTERN);
		if (pattern == null) {
			pattern = CalendarWidget.defaults.getProperty("pattern"); //$NON-NLS-1$
		}
		
		String patternLocaleString = request.getParameter(PARAM_PATTERN_LOCALE);
		Locale patternLocale = null;
		// SERVER means the JVM default locale and BROWSER the locale the request reports; any
		// other value, including an absent one, goes to localeStringToLocale.
		if ("SERVER".equals(patternLocaleString)) { //$NON-NLS-1$
			patternLocale = Locale.getDefault();
		} else if ("BROWSER".equals(patternLocaleString)) { //$NON-NLS-1$
			patternLocale = request.getLocale();
		} else {
			patternLocale = HatsLocale.getInstance().localeStringToLocale(patternLocaleString);
		}
		
		// Range bounds, when given, must be in MM/dd/yyyy form, the same form rangeFormatter
		// parses.
		String rangeStart = request.getParameter(PARAM_RANGE_START);
		String rangeEnd = request.getParameter(PARAM_RANGE_END);
		
		String inputFieldNamesString  = request.getParameter(PARAM_INPUT_FIELD_NAMES);
		String inputFieldValuesString = request.getParameter(PARAM_INPUT_FIELD_VALUES);
		// The raw strings are kept to be echoed back in hidden fields, while the arrays feed the
		// applyDate links built in drawCalendar.
		String[] inputFieldNames = TransformationFunctions.getMultipleValues(inputFieldNamesString);
		final String[] inputFieldValues = TransformationFunctions.getMultipleValues(inputFieldValuesString);
		// drawCalendar builds one formatter per entry of this array, and each day link passes one
		// formatted value per entry.
		final String[] patterns = CalendarWidget.interpretPattern(pattern);

		Date fieldDate = null;
		// Joins the field values with a tilde, so values 12, 25 and 2008 become "12~25~2008"; this
		// only parses with the user pattern if that pattern separates its parts with the same
		// character. No values give an empty string.
		final StringBuffer inputFieldContents = new StringBuffer(2048);
		for (int i = 0; i < inputFieldValues.length; i++) {
			inputFieldContents.append(inputFieldValues[i]);
			if (i != (inputFieldValues.length - 1)) {
				// The delimeter is a tilde(~)
				inputFieldContents.append("~"); //$NON-NLS-1$
			}
		}
		String strInputFieldContents = inputFieldContents.toString();
		String inputDateString = request.getParameter(PARAM_INPUT_DATE);
		// Non-lenient parsing makes an impossible day such as a 30th of February fail instead of
		// rolling into the next month.
		SimpleDateFormat userFormatter = new SimpleDateFormat(pattern, patternLocale);
		userFormatter.setLenient(false);
		// Detects whether the pattern has a year letter; parsing with a year-less pattern leaves
		// the year at the SimpleDateFormat default of 1970, which the parse branches below replace
		// with the default date's year.
		boolean blYearPatternMissing = -1 == userFormatter.toPattern().indexOf("y");
		// MM/dd/yyyy in the server's default locale is the fixed format exchanged between page and
		// servlet: range bounds, the default value, the arrow dates and the hidden arrow values
		// all use it.
		SimpleDateFormat rangeFormatter = new SimpleDateFormat("MM/dd/yyyy"); //$NON-NLS-1$
		rangeFormatter.setLenient(false);

		// This is the default date, specified by the user
		// If none is specified, then today at midnight is used, like the dates parsed below.
		Date defaultDate = null;
		String defaultValue = request.getParameter(PARAM_DEFAULT_VALUE);
		// Records a default value that failed to parse so range clamping below does not treat it
		// as usable; today's date still stands in as the default.
		boolean blDefaultValueBad = false;
		if(null == defaultValue)
			defaultDate = new Date();
		else
		{
			try
			{
				defaultDate = rangeFormatter.parse(defaultValue);
			}
			catch(ParseException eParse)
			{
				blDefaultValueBad = true;
				defaultDate = new Date();
			}
		}
		// Without the time of day, the range checks below compare whole days.
		Calendar defaultDay = new GregorianCalendar();
		defaultDay.setTime(defaultDate);
		defaultDate = new GregorianCalendar(defaultDay.get(Calendar.YEAR), defaultDay.get(Calendar.MONTH), defaultDay.get(Calendar.DATE)).getTime();
		String strFullDefaultDate = fullFormatter.format(defaultDate);
		Calendar fullDefaultCalendar = fullFormatter.getCalendar();
		// Year used to fill in dates parsed with a year-less pattern.
		int iDefaultYear = fullDefaultCalendar.get(Calendar.YEAR);
		if(Ras.anyTracing){
			Ras.trace(1048576L, CLASSNAME, methodName, "Full Default Date = " + strFullDefaultDate); //$NON-NLS-1$
		}
		
		// This is the date that is drawn on the calendar.
		Date inputDateFull = null;
		
		// Set only once an arrow date has parsed; in the branch without an arrow date it is still
		// false, so the parsed field date always becomes fieldDate there.
		boolean blArrowInput = false;
	
		// The outer catch only sees a failure to parse the arrow date; the other parses have their
		// own catches. In that case the default date is drawn and fieldDate stays null, so no
		// field highlight is shown.
		try
		{
			// No arrow date means the pop-up was just opened: draw the month of the field's value,
			// or of the default date when the fields are empty.
			if(null == inputDateString || "".equals(inputDateString))  //$NON-NLS-1$
			{
				if(null == strInputFieldContents || "".equals(strInputFieldContents))  //$NON-NLS-1$
				{
					// If we have no information, then default to the default value.
					inputDateFull = defaultDate;
				}
				else{
					// First try parsing the date using the pattern.  If this fails 
					// try to parse using "MM/dd/yyyy" format
					try{
						// The field value is tried first with the page's own pattern, then with
						// MM/dd/yyyy, then replaced by the default date.
						inputDateFull = userFormatter.parse(strInputFieldContents);
						// If the input format string does not contain the year 
						if(blYearPatternMissing){
							// Set the current year on the calendar to be the default year
							userFormatter.getCalendar().set(Calendar.YEAR,iDefaultYear);
							// Reads the date back from the formatter's calendar after overwriting
							// only its year, keeping the parsed month and day.
							inputDateFull = userFormatter.getCalendar().getTime();
						}
						if(null == fieldDate || !blArrowInput){
							// fieldDate is the day highlighted as the field's current value; it is
							// a separate copy from inputDateFull, which range clamping below may
							// replace.
							fieldDate = (Date)inputDateFull.clone();
						}
						if(Ras.anyTracing){
							String strFullUserDate = fullFormatter.format(inputDateFull);
							Ras.trace(1048576L, CLASSNAME, methodName, "User Pattern = " + userFormatter.toPattern()); //$NON-NLS-1$
							Ras.trace(1048576L, CLASSNAME, methodName, "Full User Date = " + strFullUserDate); //$NON-NLS-1$
						}
					}
					catch(ParseException eParse){
						try{
							inputDateFull = rangeFormatter.parse(strInputFieldContents);
						}
						catch(ParseException eParse2){
							inputDateFull = defaultDate;
						}
						if(null == fieldDate || !blArrowInput){
							// When both parses fail, inputDateFull is the default date here, so
							// the highlight lands on the default day.
							fieldDate = (Date)inputDateFull.clone();
						}
					}
				}
			}
			else
			{
					// This is the case where the user has used an arrow to navigate to a new 
					// year or month.  We have the date that the arrow specified and the UI 
					// field content corresponding to the date previous to the arrow click. 
					// (This is the date that is displayed as the date for which the calendar is displayed.) 
					// Since the arrow date is just a starting point on the calendar, it doesn't 
					// matter what form it takes.  It just needs to be a valid date.
					// However, when we parse the input field's value, we really need to parse it 
					// using the correct initializer.  It is just a date in some fixed format or in the 
					// date pattern used by the page.  If we can't parse it, we want to ignore the
					// field's value, pretend that it is bad/non-existent, and select the arrow date.
					// We can't force the field to be bad since the user might have just typed something
					// in it.
					// So, parse with the user pattern first.  If that fails, parse the field data with
					// the range formatter.  If both those fail, then select the field using the arrow
					// date.
				inputDateFull = rangeFormatter.parse(inputDateString);
				// An arrow click: the drawn month comes from the arrow date, and the field value
				// is parsed only to decide which day to highlight; when it cannot be parsed
				// fieldDate becomes null and nothing is highlighted.
				blArrowInput = true;
				try{
					fieldDate = userFormatter.parse(strInputFieldContents);
					// If the input format string does not contain the year 
					if(blYearPatternMissing){
						// Set the current year on the calendar to be the default year
						userFormatter.getCalendar().set(Calendar.YEAR,iDefaultYear);
						// Same year substitution as in the first-open branch, applied to the
						// highlighted date.
						fieldDate = userFormatter.getCalendar().getTime();
					}
					if(Ras.anyTracing){
						String strFullFieldDate = fullFormatter.format(fieldDate);
						Ras.trace(1048576L, CLASSNAME, methodName, "User Pattern = " + userFormatter.toPattern()); //$NON-NLS-1$
						Ras.trace(1048576L, CLASSNAME, methodName, "Full Current Field Date = " + strFullFieldDate); //$NON-NLS-1$
					}
				}
				catch(ParseException eParse){
					try{
						fieldDate = rangeFormatter.parse(strInputFieldContents);
					}
					catch(ParseException eParse2){
						// In this case, the profile's field value is bad, so we don't 
						// persist any date selection on the calendar.
						fieldDate = null;
					}
				}
			}
		}
		catch (ParseException err) {
			// A malformed arrow date falls back to drawing the default date.
			inputDateFull = defaultDate;
		}

		Date startDate = null;
		Date endDate = null;

		try {
			// Both bounds share one try block, so if the start fails to parse the end is never
			// parsed, while a start parsed before a failing end stays in force.
			if(rangeStart != null && !EMPTY_STRING.equals(rangeStart) && !MINUS_ONE_STRING.equals(rangeStart))
			{
				startDate = rangeFormatter.parse(rangeStart);
			}

			if(rangeEnd != null && !EMPTY_STRING.equals(rangeEnd) && !MINUS_ONE_STRING.equals(rangeEnd))
			{
				endDate = rangeFormatter.parse(rangeEnd);
			}		
		}
		catch (ParseException err) {
			// nothing. don't use range
		}

		// If input date is before start, then use default value if available
		if((startDate != null) && (inputDateFull.compareTo(startDate) < 0)) {
			// A drawn date outside the range moves to the default date only when one was supplied
			// and parsed; otherwise it moves to the nearest bound. With no default and a start on
			// the 10th of May, a drawn date in April becomes the 10th of May.
			if((null != defaultValue) && (!blDefaultValueBad)){
				inputDateFull = defaultDate;
			}
			else{
				inputDateFull = startDate;
			}
		}
		// If is date is after end date, then use default value if available
		else 
		if((endDate != null) && (inputDateFull.compareTo(endDate) > 0)) {
			if((null != defaultValue) && (!blDefaultValueBad)){
				inputDateFull = defaultDate;
			}
			else{
				inputDateFull = endDate;
			}
		}
		
		// The context path prefixes the form action, the stylesheet and the image paths.
		String baseURL = request.getContextPath();

		StringBuffer form = new StringBuffer(128);
		HTMLElement formElement = new HTMLElement("form"); //$NON-NLS-1$
		formElement.setAttribute("method", "get"); //$NON-NLS-1$ //$NON-NLS-2$
		formElement.setAttribute("action", baseURL + "/calendar"); //$NON-NLS-1$ //$NON-NLS-2$
		// Writes only the opening form tag; the hidden fields follow and the closing tag is
		// written after the arrow values.
		formElement.render(form);

		// Echoes the raw request strings rather than the resolved locales and dates, so the next
		// request resolves them the same way.
		HiddenElement hidden = new HiddenElement(PARAM_PATTERN, pattern);
		hidden.render(form);
		
		hidden = new HiddenElement(PARAM_PATTERN_LOCALE, patternLocaleString);
		hidden.render(form);
		
		hidden = new HiddenElement(PARAM_RANGE_START, rangeStart);
		hidden.render(form);

		hidden = new HiddenElement(PARAM_RANGE_END, rangeEnd);
		hidden.render(form);

		hidden = new HiddenElement(PARAM_INPUT_FIELD_NAMES, inputFieldNamesString);
		hidden.render(form);

		hidden = new HiddenElement(PARAM_INPUT_FIELD_VALUES, inputFieldValuesString);
		hidden.render(form);

		hidden = new HiddenElement(PARAM_CALENDAR_ID, id);
		hidden.render(form);

		hidden = new HiddenElement(PARAM_CLIENT_LOCALE, clientLocaleString);
		hidden.render(form);

		// Carries the current arrow date; each arrow link overwrites this field with its own
		// hidden value before submitting.
		hidden = new HiddenElement(PARAM_INPUT_DATE, inputDateString);
		hidden.render(form);
		
		hidden = new HiddenElement(PARAM_DEFAULT_VALUE, defaultValue);
		hidden.render(form);

		// Month arithmetic for the arrows uses a calendar in the client locale.
		GregorianCalendar calendar = new GregorianCalendar(clientLocale);
		String strPreviousMonth = null;
		int iPreviousMonth = -1;
		calendar.setTime(inputDateFull);

		// Set the day to be 1 so rounding months and years works okay.
		calendar.set(Calendar.DATE, 1);
		// Previous month is allowed unless the range start is later than the last day of that
		// month.
		boolean blPreviousMonthAllowed = true;
		// If we are at the minimum month, then we need to round the year and set the max month
		if(calendar.get(Calendar.MONTH) == calendar.getMinimum(Calendar.MONTH)){
			calendar.roll(Calendar.YEAR, -1);
			calendar.set(Calendar.MONTH, calendar.getMaximum(Calendar.MONTH));
		}
		else{
			// Roll backwards a month
			calendar.roll(Calendar.MONTH, -1);
		}
		
		// Set the day to be the last day of the month on the proposed calendar.
		calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
		// Get the time for the calendar at the proposed new month.
		Date previousTimeCandidate = calendar.getTime();
		
		// The new month is not allowed if the minimum range for the calendar is greater than
		// the proposed new month's last day
		if(null == startDate){
			// In this case, we have no minimum, so we'll allow  it
			calendar.set(Calendar.DATE, 1);
		}
		else if(startDate.getTime() <= previousTimeCandidate.getTime()){
			
			int prevMonthCandidate = calendar.get(Calendar.MONTH);
			int prevYearCandidate = calendar.get(Calendar.YEAR);

			// Only the year and month of the start date are compared with the candidate month, and
			// its day may become the target day.
			Calendar startCal = new GregorianCalendar();
			startCal.setTime(startDate);
			int startMonth = startCal.get(Calendar.MONTH);
			int startYear = startCal.get(Calendar.YEAR);
			
			// The calendars should not allow the user to navigate to a previous month 
			// that is earlier than the month that contains the minimum date range.
			// If the month then contains a range minimum date, then that date should not be older
			// than the minimum date range.
			if((startYear == prevYearCandidate) && 
				(startMonth == prevMonthCandidate)){
					// If the current month is the month that contains the minimum date range,
					// then set the date to be the minimum date range if it is more than the min range date.
					calendar.set(Calendar.DATE, startCal.get(Calendar.DATE));
				}
			else{
				// Otherwise, set to be the first of the month in question.
				calendar.set(Calendar.DATE, 1);
			}
		}
		// In this case, the candidate previous time is before the total range's
		// minimum date.
		else{
			// Don't allow the user to go to the previous month
			blPreviousMonthAllowed = false;
		}
	
		// The arrow's date is stored in MM/dd/yyyy form; the month number is kept only for
		// tracing. From March with a start on the 20th of February, the candidate is the last day
		// of February, which is allowed, and the target becomes the 20th of February.
		if(blPreviousMonthAllowed){
			// Get the time for the calendar at the proposed new month.
			previousTimeCandidate = calendar.getTime();
			strPreviousMonth = rangeFormatter.format(previousTimeCandidate);
			iPreviousMonth = calendar.get(Calendar.MONTH);
		}
		
		// Allow the user to go to earlier years and not worry about months.
		// We will just use the current month and day.
		String previousYear = null;
		int iPreviousYear = -1;
		// Previous year keeps the drawn month and day and only changes the year.
		calendar.setTime(inputDateFull);
		calendar.roll(Calendar.YEAR, -1);
		boolean blPreviousYearAllowed = true;
		
		// Get the time of the day that the calendar will be in if we travel to the previous year
		Date previousYearTimeCandidate = calendar.getTime();
		
		// The candidate is compared as an exact moment with the start, so the previous year is
		// refused when the start lies after that same day a year back.
		if((null != startDate) &&
		   (startDate.getTime() > previousYearTimeCandidate.getTime())){
			// The calendars should not allow the user to go to a previous year that is prior
			// to the minimum range. 
			blPreviousYearAllowed = false;
		}
		if(blPreviousYearAllowed){
			// Otherwise, set the previous year to be what we calculated above.
			previousYear = rangeFormatter.format(previousYearTimeCandidate);
			iPreviousYear = calendar.get(Calendar.YEAR);
		}
		
		String strNextMonth = null;
		int iNextMonth = -1;
		calendar.setTime(inputDateFull);
		calendar.set(Calendar.DATE, 1);
		// Next month targets the first day of the following month and is allowed when the range
		// end is on or after that day; the maximum month rolls over to the minimum month of the
		// next year, mirroring the previous-month case.
		boolean blNextMonthAllowed = false;
		// if we are at the maximum month, then we need to roll the year and set the minimum month
		if(calendar.get(Calendar.MONTH) == calendar.getMaximum(Calendar.MONTH)){
			calendar.roll(Calendar.YEAR, 1);
			calendar.set(Calendar.MONTH, calendar.getMinimum(Calendar.MONTH));
		}
		else{
			// Roll forward a month
			calendar.roll(Calendar.MONTH, 1);
		}
		// Set the day to be the first day of the month
		calendar.set(Calendar.DATE, 1);
		// Candidate time for the next month
		Date nextTimeCandidate = calendar.getTime();
		if((endDate == null) || (endDate.getTime()>=nextTimeCandidate.getTime())) {
			strNextMonth = rangeFormatter.format(nextTimeCandidate);
			blNextMonthAllowed = true;
			iNextMonth = calendar.get(Calendar.MONTH);
		}

		String nextYear = null;
		int iNextYear = -1;
		calendar.setTime(inputDateFull);
		// Next year keeps month and day, and is allowed when the range end is on or after that
		// same day a year ahead.
		calendar.roll(Calendar.YEAR, 1);
		boolean blNextYearAllowed = false;
		// For the next year it is allowed if the maximum month for the calendar is greater than or
		// equal to the when the new time would be after adding a year of time to the calendar.
		Date nextYearTimeCandidate = calendar.getTime();
		if((endDate == null) || (endDate.getTime()>=nextYearTimeCandidate.getTime())) {
			nextYear = rangeFormatter.format(nextYearTimeCandidate);
			iNextYear = calendar.get(Calendar.YEAR);
			blNextYearAllowed = true;
		}

		// An arrow that is not allowed leaves its value null, and drawCalendar receives these null
		// checks as its four arrow flags.
		hidden = new HiddenElement(PARAM_PREVIOUS, strPreviousMonth);
		hidden.render(form);
		hidden = new HiddenElement(PARAM_NEXT, strNextMonth);
		hidden.render(form);
		hidden = new HiddenElement(PARAM_PREVIOUS_YEAR, previousYear);
		hidden.render(form);
		hidden = new HiddenElement(PARAM_NEXT_YEAR, nextYear);
		hidden.render(form);
		// The calendar is cleared and reused here only to print month names in the trace; nothing
		// after this reads it.
		if(Ras.anyTracing){
			SimpleDateFormat monthNameFormatter = (SimpleDateFormat) this.monthNameFormatter.clone();
			Ras.trace(1048576L, CLASSNAME, methodName, "Previous Month Allowed = " + Boolean.toString(blPreviousMonthAllowed)); //$NON-NLS-1$
			if(blPreviousMonthAllowed){
				calendar.clear();
				calendar.set(Calendar.MONTH, iPreviousMonth);
				Ras.trace(1048576L, CLASSNAME, methodName, "Previous Month = " + monthNameFormatter.format(calendar.getTime())); //$NON-NLS-1$
			}
	
			Ras.trace(1048576L, CLASSNAME, methodName, "Next Month Allowed = " + Boolean.toString(blNextMonthAllowed)); //$NON-NLS-1$
			if(blNextMonthAllowed){
				calendar.clear();
				calendar.set(Calendar.MONTH, iNextMonth);
				Ras.trace(1048576L, CLASSNAME, methodName, "Next Month = " + monthNameFormatter.format(calendar.getTime())); //$NON-NLS-1$
			}
	
			Ras.trace(1048576L, CLASSNAME, methodName, "Previous Year Allowed = " + Boolean.toString(blPreviousYearAllowed)); //$NON-NLS-1$
			if(blPreviousYearAllowed){
				Ras.trace(1048576L, CLASSNAME, methodName, "Previous Year = " + iPreviousYear); //$NON-NLS-1$
			}
	
			Ras.trace(1048576L, CLASSNAME, methodName, "Next Year Allowed = " + Boolean.toString(blNextYearAllowed)); //$NON-NLS-1$
			if(blNextYearAllowed){
				Ras.trace(1048576L, CLASSNAME, methodName, "Next Year = " + iNextYear); //$NON-NLS-1$
			}
		}

		formElement.renderEndTag(form);

		// A failure while writing the page is traced, not rethrown, so the client may receive an
		// incomplete or empty response.
		try{
			response.setContentType("text/html; charset=utf-8"); //$NON-NLS-1$
			PrintWriter out = response.getWriter();
			out.write(drawCalendar(	patternLocale, 
									inputDateFull, 
									startDate, 
									endDate, 
									defaultDate,
									fieldDate,
									(strPreviousMonth != null), 
									(strNextMonth != null), 
									(previousYear != null), 
									(nextYear != null), 
									inputFieldNames, 
									patterns, 
									clientLocale, 
									baseURL, 
									form.toString()));
		}
		catch(Exception exCalendar){
			Ras.traceException(CLASSNAME, methodName, 1, exCalendar,"Error writing calendar."); //$NON-NLS-1$
		}

		if (Ras.anyTracing) {
			Ras.traceExit(CLASSNAME, methodName);
		}		
	}

	/**
	 * Builds the whole HTML page as one string. inputDate chooses the month and year drawn,
	 * defaultDate and fieldDate choose the highlighted days, the four flags choose which arrows
	 * are links, and the range bounds limit which days get links, but only in a month drawn
	 * without an arrow on that side.
	 */
	private String drawCalendar(Locale patternLocale, Date inputDate,
			Date startDate, Date endDate, Date defaultDate, Date fieldDate, boolean hasPrevious, boolean hasNext,
			boolean hasPreviousYear, boolean hasNextYear,
			String[] inputFieldNames, String[] patterns, Locale clientLocale, String baseURL,
			String form) {
		StringBuffer buffer = new StringBuffer(1536);

		// title of the calendar window
		ResourceBundle bundle = ResourceBundle.getBundle("com.ibm.hats.msgs.componentWidget", clientLocale);
		String calendarTitle = null;
		// Title text comes from the resource bundle for the client locale, with a fixed English
		// fallback when the key lookup throws.
		try {
			calendarTitle = bundle.getString("CALENDAR_TITLE");
		}
		catch (Exception e) {
			calendarTitle = "Select a date";
		}

		// These calendars use the pattern locale, which also decides the first day of the week in
		// the grid; fieldCalendar is consulted only when fieldDate is not null.
		GregorianCalendar calendar = new GregorianCalendar(patternLocale);
		GregorianCalendar defaultCalendar = new GregorianCalendar(patternLocale);
		GregorianCalendar fieldCalendar = new GregorianCalendar(patternLocale);
		calendar.setTime(inputDate);
		defaultCalendar.setTime(defaultDate);
		if(null != fieldDate){
			fieldCalendar.setTime(fieldDate);
		}
		
		boolean hasLowMonth = false;
		boolean hasHighMonth = false;
		
		// Only the day of month of these calendars is read, and only for the boundary months
		// flagged below.
		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		
		if (startDate != null) startCal.setTime(startDate);
		if (endDate != null) endCal.setTime(endDate);

		// This formatter's pattern is replaced with E for weekday names and then d before output,
		// so it only contributes the client locale.
		SimpleDateFormat formatter = new SimpleDateFormat("MMMM yyyy", clientLocale); //$NON-NLS-1$
		String END_TD = "</td>"; //$NON-NLS-1$
		String DOCTYPE = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">"; //$NON-NLS-1$

		buffer.append(DOCTYPE);
		buffer.append("\n"); //$NON-NLS-1$
		buffer.append("<HTML><HEAD><TITLE>" + calendarTitle +
						"</TITLE>\n" + //$NON-NLS-1$
						"<LINK rel=\"stylesheet\" href=\"" + baseURL + "/" + "common/stylesheets/calendar.css\" type=\"text/css\">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		buffer.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"); //$NON-NLS-1$
		buffer.append("</HEAD>\n<BODY>"); //$NON-NLS-1$
		buffer.append(form);
	
		buffer.append("<table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" style=\"border: none\">"); // put calendar in the center of window
		buffer.append("<tr><td width=\"100%\" height=\"100%\" valign=\"top\" align=\"center\">");

		buffer.append("<table class=\"calendar\">"); 
		
		// create month header
		buffer.append("<tr class=\"month\"><td class=\"month\">"); //$NON-NLS-1$
		// A missing previous arrow marks this month as the earliest allowed one, so the range
		// start's day later limits which days get links.
		if (hasPrevious) {
			buffer.append("<a href=\"javascript:document.forms[0].inputDate.value=document.forms[0].previous.value;document.forms[0].submit()\">" +
										"<img src=\"" + baseURL + "/" +
										IMAGE_LEFT_ARROW +
										"\" alt=\"&lt;\" border=0></a> "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		else { // we do not have the previous month
			buffer.append("&nbsp;");
			hasLowMonth = true;
		}

		buffer.append(END_TD); 

		buffer.append("<td colspan=5 class=\"month\">"); //$NON-NLS-1$
		// Month name in the client locale, while the year row below shows the plain year number.
		SimpleDateFormat monthFormatter = new SimpleDateFormat("MMMM", clientLocale);
		buffer.append(monthFormatter.format(inputDate));
		buffer.append(END_TD);

		buffer.append("<td class=\"month\">"); //$NON-NLS-1$
		if (hasNext) {
			buffer.append("<a href=\"javascript:document.forms[0].inputDate.value=document.forms[0].next.value;document.forms[0].submit()\">" +
										"<img src=\"" + baseURL + "/" +
										IMAGE_RIGHT_ARROW +
										"\" alt=\"&gt;\" border=0></a> "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		else { // we do not have the next month
			buffer.append("&nbsp;");
			hasHighMonth = true;
		}
	
		buffer.append(END_TD);
		buffer.append("</tr>\n"); //$NON-NLS-1$

		// create year header
		buffer.append("<tr class=\"year\"><td class=\"year\">"); //$NON-NLS-1$
		// Year row; the arrow links here copy previous_year or next_year into inputDate before
		// submitting.
		if (hasPreviousYear) {
			buffer.append("<a href=\"javascript:document.forms[0].inputDate.value=document.forms[0].previous_year.value;document.forms[0].submit()\">" +
						"<img src=\"" + baseURL + "/" +
						IMAGE_LEFT_ARROW +
						"\" alt=\"&lt;\" border=0></a> "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}

		buffer.append("<td colspan=5 class=\"year\">"); //$NON-NLS-1$
		buffer.append(Integer.toString(calendar.get(Calendar.YEAR)));
		buffer.append(END_TD);

		buffer.append("<td class=\"year\">"); //$NON-NLS-1$
		if (hasNextYear) {
			buffer.append("<a href=\"javascript:document.forms[0].inputDate.value=document.forms[0].next_year.value;document.forms[0].submit()\">" +
										"<img src=\"" + baseURL + "/" +
										IMAGE_RIGHT_ARROW +
										"\" alt=\"&gt;\" border=0></a> "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		buffer.append("</TD></TR>\n"); //$NON-NLS-1$

		// create HTML header for day columns of the calendar
		
		formatter.applyPattern("E"); //$NON-NLS-1$
		// The weekday header starts at the first day of week of the pattern-locale calendar and
		// steps seven times; roll wraps within the week, so every weekday appears once.
		int firstDayOfWeek = calendar.getFirstDayOfWeek();
		buffer.append("<TR class=\"dayOfWeek\">"); //$NON-NLS-1$
		GregorianCalendar dayLister = new GregorianCalendar(patternLocale);
		dayLister.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
		for (int i=0; i < 7; i++) {
			buffer.append("<TD class=\"dayOfWeek\">").append(formatter.format(dayLister.getTime())).append("</TD>");
			dayLister.roll(Calendar.DAY_OF_WEEK, true);
		}
		buffer.append("</TR>\n");
		
		// create HTML days of the calendar
		dayLister.setTime(inputDate);
		// Moves to day 1 of the drawn month so the grid can be filled day by day.
		dayLister.set(Calendar.DATE, 1);
		
		int firstDayOfWeekInMonth = dayLister.get(Calendar.DAY_OF_WEEK);
		int monthLength = dayLister.getActualMaximum(Calendar.DATE);
		// Blank cells before day 1. With Sunday (1) as first day and a month starting on Wednesday
		// (4), the column is 4 and the offset 3; with Monday (2) first and a Sunday (1) start, the
		// column is 7 and the offset 6.
		int dayOffset = getColumnIndex(firstDayOfWeekInMonth, firstDayOfWeek)-1;
		int calendarIndex = 1;
		
		buffer.append("<TR>"); //$NON-NLS-1$
		// this handles months that do not start on the first day of the week
		if (firstDayOfWeek != firstDayOfWeekInMonth) {
			// When the month starts on the first day of the week the offset is 0 and no blank
			// cells are written.
			while (calendarIndex <= dayOffset) {
				buffer.append("<TD class=\"day\">&nbsp;&nbsp;</TD>");
	
				calendarIndex++;
			}
		}
		
		formatter.applyPattern("d"); //$NON-NLS-1$
		// By default every day from 1 to 31 gets a link; the limits narrow only in a boundary
		// month, such as days before the start's 10th in the earliest month.
		int startDay = -1;
		int endDay = 32;
		if (startDate != null && hasLowMonth) {
			startDay = startCal.get(Calendar.DATE);
		}
		if (endDate != null && hasHighMonth) {
			endDay = endCal.get(Calendar.DATE);
		}
		
		// One formatter per output pattern, in the pattern locale, so each link carries one value
		// per pattern.
		SimpleDateFormat[] outputFormatters = new SimpleDateFormat[patterns.length];
		for (int i=0; i<patterns.length; i++) {
			outputFormatters[i] = new SimpleDateFormat(patterns[i], patternLocale);
		}

		String inputFieldNamesArray = "[ ";
		for (int i=0; (null != inputFieldNames) && (i<inputFieldNames.length); i++) {
			inputFieldNamesArray += ("'"+escapeForScript(inputFieldNames[i])+"'");
			if (i<(inputFieldNames.length-1)) {
				inputFieldNamesArray += ", ";
			}
		}
		inputFieldNamesArray += " ]";

		// calendarIndex numbers grid cells from 1 including leading blanks; each cell whose index
		// leaves remainder 1 after division by 7, except the first, starts a new row.
		while (calendarIndex <= (monthLength + dayOffset)) {
			if (calendarIndex != 1 && ((calendarIndex % 7) == 1)) {
				buffer.append("</TR>\n<TR>");
			}
			
			// Captures this day's date before dayLister is rolled to the next day at the end of
			// the loop body.
			Date tempTime = dayLister.getTime();
			
			// add default date focus
			if((dayLister.get(Calendar.YEAR) == defaultCalendar.get(Calendar.YEAR)) &&
			   (dayLister.get(Calendar.MONTH) == defaultCalendar.get(Calendar.MONTH)) &&
			   (dayLister.get(Calendar.DATE) == defaultCalendar.get(Calendar.DATE))){
				// The default date's highlight takes precedence when it is also the field's date.
				buffer.append("<TD class=\"focusDefaultDay\">");
			}
			else if(null != fieldDate){
				if((dayLister.get(Calendar.YEAR) == fieldCalendar.get(Calendar.YEAR)) &&
				   (dayLister.get(Calendar.MONTH) == fieldCalendar.get(Calendar.MONTH)) &&
				   (dayLister.get(Calendar.DATE) == fieldCalendar.get(Calendar.DATE))){
				buffer.append("<TD class=\"focusDay\">");
				}
				else{
				buffer.append("<TD class=\"day\">");
				}
			}
			else{
				buffer.append("<TD class=\"day\">");
			}

			boolean isIncluded = false;
			// Converts the grid cell number to the day of month by removing the leading blanks.
			int actualDay = calendarIndex-dayOffset;

			// Days outside the start and end limits are printed as plain numbers without a link.
			if ((actualDay >= startDay) && (actualDay <=endDay)) {
				String inputFieldValuesArray = "[ ";
				for (int i=0; i<outputFormatters.length; i++) {
					inputFieldValuesArray += ("'"+escapeForScript(outputFormatters[i].format(tempTime))+"'");
					if (i<(outputFormatters.length-1)) {
						inputFieldValuesArray += ", ";
					}
				}
				inputFieldValuesArray += " ]";

				// The link calls applyDate on the opener window with the names and this day's
				// values, then closes the pop-up; the opener page must define that function.
				buffer.append("<a href=\"javascript:window.opener.applyDate(" +
							inputFieldNamesArray + ", " + inputFieldValuesArray + ");window.close();\">");
				isIncluded = true;
			}
            buffer.append(actualDay);
			if (isIncluded)
				buffer.append("</a>");

            buffer.append("</TD>");
			// roll keeps dayLister within the month, wrapping to day 1 after the last day, but the
			// loop ends before that wrapped value is used.
			dayLister.roll(Calendar.DATE, true);
			calendarIndex++;
		}
		
		// Pads the last row to seven cells. With an offset of 3 and a 30-day month the index ends
		// at 34; cells 34 and 35 are added, leaving 36 where (36 - 1) % 7 is 0.
		while((calendarIndex-1)%7 != 0) {
			buffer.append("<TD class=\"day\">&nbsp;&nbsp;</TD>");
			calendarIndex++;
		}
			
		buffer.append("</TR>"); //$NON-NLS-1$
		
		buffer.append("</table>");
		buffer.append("</td></tr></table>");

		buffer.append("</BODY></HTML>");
		
		return buffer.toString();
	}

	// Makes a value safe inside a quoted JavaScript string within a javascript: link
	// by writing every character other than a letter or digit as a \\uXXXX escape.
	private static String escapeForScript(String value)
	{
		// String.valueOf turns a null into the text "null", so the loop always has a string to
		// read.
		String text = String.valueOf(value);
		StringBuffer escaped = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				escaped.append(c);
			}
			else {
				String hex = Integer.toHexString(c);
				escaped.append("\\u").append("0000".substring(hex.length())).append(hex);
			}
		}
		return escaped.toString();
	}

	/**
	 * Returns the 1-based grid column of a Calendar weekday value given the weekday that starts
	 * the row; both range from 1 to 7, and equal values give column 1.
	 */
	private static int getColumnIndex(int day, int firstDayOfWeek)
	{
		int iIndex = 1;
		if (day > firstDayOfWeek)
			iIndex = day - firstDayOfWeek + 1;
		else if  (day < firstDayOfWeek)
			iIndex = 7 - firstDayOfWeek + 1 + day;
		
		return iIndex;
	}
}
