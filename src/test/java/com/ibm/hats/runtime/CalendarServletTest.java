package com.ibm.hats.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class CalendarServletTest {

	private String get(String... params) throws Exception {
		return get(new CalendarServlet(), params);
	}

	private String get(CalendarServlet servlet, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/hats/calendar");
		request.setContextPath("/hats");
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.doGet(request, response);
		return response.getContentAsString();
	}

	private static String day(int day) {
		return "window.close();\">" + day + "</a>";
	}

	@Test
	public void drawsTheFieldsMonthWithinTheRange() throws Exception {
		String page = get("datePattern", "MM/dd/yyyy", "inputFieldNames", "f1", "inputFieldValues", "03/15/2027",
				"rangeStart", "03/05/2027", "rangeEnd", "04/20/2027");
		assertTrue(page.contains("<td colspan=5 class=\"month\">March</td>"));
		assertTrue(page.contains("<td colspan=5 class=\"year\">2027</td>"));
		assertTrue(page.contains("/hats/common/stylesheets/calendar.css"));
		assertTrue(page.contains("<TD class=\"focusDay\"><a href=\"javascript:window.opener.applyDate([ 'f1' ], [ '03\\u002f15\\u002f2027' ])"));
		assertFalse(page.contains(day(4)));
		assertTrue(page.contains(">4</TD>"));
		assertTrue(page.contains(day(5)));
		assertFalse(page.contains("document.forms[0].previous.value"));
		assertTrue(page.contains("document.forms[0].next.value"));
	}

	@Test
	public void threeFieldDateGivesThreeValues() throws Exception {
		String page = get("datePattern", "MM~dd~yyyy", "inputFieldNames", "m~d~y", "inputFieldValues", "03~15~2027");
		assertTrue(page.contains("<TD class=\"focusDay\"><a href=\"javascript:window.opener.applyDate("
				+ "[ 'm', 'd', 'y' ], [ '03', '15', '2027' ])"));
		assertTrue(page.contains("name=\"inputFieldValues\" value=\"03~15~2027\""));
	}

	@Test
	public void valueAfterTheRangeDrawsTheLastMonth() throws Exception {
		String page = get("datePattern", "MM/dd/yyyy", "inputFieldNames", "f1", "inputFieldValues", "06/10/2027",
				"rangeStart", "03/05/2027", "rangeEnd", "04/20/2027");
		assertTrue(page.contains("<td colspan=5 class=\"month\">April</td>"));
		assertTrue(page.contains(day(20)));
		assertFalse(page.contains(day(21)));
		assertTrue(page.contains("document.forms[0].previous.value"));
		assertFalse(page.contains("document.forms[0].next.value"));
	}

	@Test
	public void unparsableValueHighlightsNoDay() throws Exception {
		String page = get("datePattern", "MM/dd/yyyy", "inputFieldNames", "f1", "inputFieldValues", "someday",
				"rangeStart", "03/05/2027", "rangeEnd", "04/20/2027");
		assertTrue(page.contains("<td colspan=5 class=\"month\">March</td>"));
		assertFalse(page.contains("focusDay"));
		assertTrue(page.contains(day(5)));
	}

	@Test
	public void rangeEndOnTheFirstOfNextMonthKeepsThisMonthOpen() throws Exception {
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		next.set(Calendar.DATE, 1);
		String page = get("datePattern", "MM/dd/yyyy", "inputFieldNames", "f1",
				"rangeEnd", new SimpleDateFormat("MM/dd/yyyy").format(next.getTime()));
		assertTrue(page.contains("document.forms[0].next.value"));
		assertTrue(page.contains(day(28)));
	}

	@Test
	public void requestsAtTheSameTimeKeepTheirOwnDefaultYear() throws Exception {
		CalendarServlet servlet = new CalendarServlet();
		ExecutorService other = Executors.newSingleThreadExecutor();
		try {
			Future<Boolean> year2027 = other.submit(() -> drawsYear(servlet, "2027"));
			assertTrue(drawsYear(servlet, "2031"));
			assertTrue(year2027.get());
		} finally {
			other.shutdown();
		}
	}

	/** Whether a field without a year is drawn, again and again, in the default value's year. */
	private boolean drawsYear(CalendarServlet servlet, String year) throws Exception {
		for (int i = 0; i < 3000; i++) {
			String page = get(servlet, "datePattern", "MM/dd", "inputFieldNames", "f1", "inputFieldValues", "03/15",
					"defaultValue", "03/01/" + year);
			if (!page.contains("<td colspan=5 class=\"year\">" + year + "</td>")) {
				return false;
			}
		}
		return true;
	}
}
