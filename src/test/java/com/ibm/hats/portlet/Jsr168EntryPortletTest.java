/*
 * Drives Jsr168EntryPortlet through Spring's mock portlet requests, as a portal would. One portlet
 * is initialized for the whole class, and each test sends action and render requests for the
 * namespace "window1" with its own session and preferences. post chains an action with the render
 * that follows it, carrying over the action's render parameters. After each render, the request
 * attribute under ASI holds the instance's screen state, which screen and global read to check
 * connection parameters, inputs, global variables and the print folder. Once all tests finish,
 * destroy must leave the client container empty.
 */
package com.ibm.hats.portlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ListResourceBundle;
import java.util.Locale;

import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.mock.web.portlet.MockPortletPreferences;
import org.springframework.mock.web.portlet.MockPortletSession;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;

import com.ibm.hats.common.IGlobalVariable;
import com.ibm.hats.portlet.runtime.Jsr168PortletRequest;
import com.ibm.hats.runtime.ApplicationSpecificInfo;
import com.ibm.hats.runtime.ClientContainer;
import com.ibm.hats.runtime.GlobalVariableOverride;
import com.ibm.hats.runtime.ParameterOverride;

/** Runs the portlet as the portal does: init, then action and render requests of one window. */
public class Jsr168EntryPortletTest {

	/**
	 * Request attribute under which AppProcessingEngine stores the ApplicationSpecificInfo; it
	 * equals AppProcessingEngine.REQ_ATTR_ASI.
	 */
	private static final String ASI = "com.ibm.hats.runtime.asi";

	/**
	 * Temporary directory that getRealPath resolves against, so print folders and other files the
	 * portlet writes stay outside the source tree.
	 */
	private static File realRoot;
	/**
	 * Static and shared by every test, so instances and preferences from one test can still be
	 * live in the client container during later ones.
	 */
	private static MockPortletContext context;
	private static Jsr168EntryPortlet portlet;

	private final MockPortletSession session = new MockPortletSession(context);
	private final PortletPreferences prefs = new MockPortletPreferences();
	/**
	 * screen() reads from this request, so assertions about screen state are only valid after a
	 * render.
	 */
	private MockRenderRequest lastRender;

	@BeforeClass
	public static void startPortlet() throws Exception {
		realRoot = Files.createTempDirectory("hats-portlet").toFile();
		// getRealPath maps every path under realRoot; the webapp directory is still used for
		// loading resources.
		context = new MockPortletContext("src/main/webapp", new FileSystemResourceLoader()) {
			public String getRealPath(String path) {
				return new File(realRoot, path).getAbsolutePath();
			}
		};
		portlet = new Jsr168EntryPortlet();
		MockPortletConfig config = new MockPortletConfig(context, "HatsPortlet");
		// Gives the portlet an English title under javax.portlet.title.
		config.setResourceBundle(Locale.ENGLISH, new ListResourceBundle() {
			protected Object[][] getContents() {
				return new Object[][] { { "javax.portlet.title", "Host application" } };
			}
		});
		// Must run before any request is sent.
		portlet.init(config);
	}

	@AfterClass
	public static void stopPortlet() {
		portlet.destroy();
		// Fails if destroying the portlet leaves any client from these tests in the
		// ClientContainer.
		assertTrue(ClientContainer.getInstance().isEmpty());
	}

	private MockRenderResponse render(PortletMode mode, String... params) throws Exception {
		return render(new MockRenderResponse(), mode, params);
	}

	/**
	 * This overload lets a test pass a response whose include fails; parameters come as name/value
	 * pairs.
	 */
	private MockRenderResponse render(MockRenderResponse response, PortletMode mode, String... params) throws Exception {
		lastRender = new MockRenderRequest(mode);
		lastRender.setSession(session);
		lastRender.setPreferences(prefs);
		// Pairs are read two at a time: ("portletAction", "portletActionPost") sets one parameter,
		// and an odd count throws ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < params.length; i += 2) {
			lastRender.setParameter(params[i], params[i + 1]);
		}
		// The namespace names the window; the first test expects it in the frame id HATSFRwindow1.
		response.setNamespace("window1");
		portlet.render(lastRender, response);
		return response;
	}

	private MockActionResponse action(PortletMode mode, String... params) throws Exception {
		MockActionRequest request = new MockActionRequest(mode);
		request.setSession(session);
		request.setPreferences(prefs);
		for (int i = 0; i < params.length; i += 2) {
			request.setParameter(params[i], params[i + 1]);
		}
		MockActionResponse response = new MockActionResponse();
		portlet.processAction(request, response);
		return response;
	}

	/** The action, then the render the portal follows it with, carrying the render parameters. */
	private MockRenderResponse post(String... params) throws Exception {
		// Only the first value of each render parameter is kept: a map {ACTION=[x]} becomes the
		// pair list ["ACTION", "x"] for the render.
		MockActionResponse response = action(PortletMode.VIEW, params);
		String[] renderParams = response.getRenderParameterMap().entrySet().stream()
				.flatMap(e -> java.util.stream.Stream.of(e.getKey(), e.getValue()[0])).toArray(String[]::new);
		return render(PortletMode.VIEW, renderParams);
	}

	private ApplicationSpecificInfo screen() {
		// Null when the last render never reached the engine.
		return (ApplicationSpecificInfo) lastRender.getAttribute(ASI);
	}

	private String global(String name, boolean shared) {
		// shared selects the shared or the local set of global variables; an absent name gives
		// null.
		IGlobalVariable var = (IGlobalVariable) screen().getGlobalVariables(shared).get(name);
		return var == null ? null : var.getString();
	}

	@Test
	public void firstViewShowsTheHostScreenAndAPostReachesIt() throws Exception {
		// A render without parameters reaches the engine's get path, which includes /screen.jsp;
		// the host shows the application's default, localhost.
		MockRenderResponse response = render(PortletMode.VIEW);
		assertEquals("/screen.jsp", response.getIncludedUrl());
		assertTrue(response.getContentAsString().contains("<DIV id=\"HATSFRwindow1\""));
		assertEquals("localhost", screen().getConnectionParameters().get("host"));
		String sessionNumber = screen().getSessionNumber();

		// The post names this instance by its session number; the same number after the render
		// shows that no new instance was started.
		response = post("ACTION", "submitHatsForm", "SESSIONNUMBER", sessionNumber, "hatsInput", "hello");
		assertEquals("/screen.jsp", response.getIncludedUrl());
		assertEquals("[hello]", screen().getInputs().toString());
		assertEquals(sessionNumber, screen().getSessionNumber());
	}

	@Test
	public void instanceWhoseFirstScreenFailedShowsTheNextOne() throws Exception {
		// setIncludedUrl throws here, so the first screen fails while being included. This call is
		// not wrapped, so the test expects the portlet to handle the failure and the next render
		// to show the screen again.
		render(new MockRenderResponse() {
			public void setIncludedUrl(String includedUrl) {
				throw new IllegalStateException("the page failed");
			}
		}, PortletMode.VIEW);
		assertEquals("/screen.jsp", render(PortletMode.VIEW).getIncludedUrl());
	}

	@Test
	public void disconnectedInstanceGivesTheMessageUntilResumed() throws Exception {
		render(PortletMode.VIEW);
		String sessionNumber = screen().getSessionNumber();
		// The engine answers "disconnect" with DISCONNECTED and /message.jsp, and the session's
		// client must then be gone from the container.
		MockRenderResponse response = post("ACTION", "submitHatsForm", "SESSIONNUMBER", sessionNumber,
				"hatsInput", "disconnect");
		assertEquals("/message.jsp", response.getIncludedUrl());
		assertTrue(ClientContainer.getInstance().accessClient(session.getId()) == null);

		// A post to the ended instance gets the portlet's own message offering resume;
		// resumeApplication then starts a new instance with a different session number.
		response = post("ACTION", "submitHatsForm", "SESSIONNUMBER", sessionNumber, "hatsInput", "late");
		assertEquals("/message.jsp", response.getIncludedUrl());
		assertTrue(((String) lastRender.getAttribute("message")).contains("ended or timed out"));
		assertEquals("true", lastRender.getAttribute("offerResume"));

		response = post("ACTION", "resumeApplication");
		assertEquals("/screen.jsp", response.getIncludedUrl());
		assertFalse(sessionNumber.equals(screen().getSessionNumber()));
	}

	@Test
	public void printJobsAreListedAndDeleted() throws Exception {
		render(PortletMode.VIEW);
		String sessionNumber = screen().getSessionNumber();
		post("ACTION", "submitHatsForm", "SESSIONNUMBER", sessionNumber, "hatsInput", "line");
		post("ACTION", "submitHatsForm", "SESSIONNUMBER", sessionNumber, "hatsInput", "print");
		// Only one job exists at this point, so the first entry is the engine's print of the
		// single input "line"; "print" itself is not added to the inputs.
		String job = screen().getPrintFolder().list()[0];
		assertEquals("line", new String(Files.readAllBytes(new File(screen().getPrintFolder(), job).toPath())));
		// A second file the engine did not write, to check that listing shows every file in the
		// folder; the expected array puts the engine's job first.
		Files.write(new File(screen().getPrintFolder(), "zjob.txt").toPath(), "other".getBytes());

		MockRenderResponse response = post("ACTION", "viewPrintJobs", "pjAction", "refresh");
		assertEquals("/printJobs.jsp", response.getIncludedUrl());
		assertArrayEquals(new String[] { job, "zjob.txt" }, (String[]) lastRender.getAttribute("printJobs"));

		// Deleting by name removes just that job and lists the remaining one.
		post("ACTION", "viewPrintJobs", "pjAction", "delete", "printJob", job);
		assertArrayEquals(new String[] { "zjob.txt" }, (String[]) lastRender.getAttribute("printJobs"));

		response = post("ACTION", "resumeApplication");
		assertEquals("/screen.jsp", response.getIncludedUrl());
		// Resuming returns to the same instance, whose inputs still hold only "line".
		assertEquals("[line]", screen().getInputs().toString());
	}

	@Test
	public void editModeShowsSupportedParametersAndStoredOverrides() throws Exception {
		// Stored overrides are "name=value" strings.
		prefs.setValues(PortletUtil.PREF_CONNECTION_OVERRIDES, new String[] { "host=zhost" });
		MockRenderResponse response = render(PortletMode.EDIT);
		assertEquals("/editOverrides.jsp", response.getIncludedUrl());
		assertArrayEquals(new String[] { "host", "port", "workstationID", "LUName" },
				(String[]) lastRender.getAttribute("supportedConnectionParams"));
		assertEquals("true", lastRender.getAttribute("allowVariableOverride"));
		ParameterOverride[] stored = (ParameterOverride[]) lastRender.getAttribute("connectionOverridePref");
		assertEquals("zhost", stored[0].getValue());
		assertEquals(0, ((GlobalVariableOverride[]) lastRender.getAttribute("variableOverridePref")).length);
	}

	@Test
	public void savedOverridesReachTheNextInstance() throws Exception {
		// The CRLF-separated text becomes one preference value per line, and a save switches back
		// to VIEW mode.
		MockActionResponse response = action(PortletMode.EDIT, "editAction", "save",
				"connectionOverrideParams", "host=zhost\r\nworkstationID=WS07", "variableOverrideParams", "greeting=hi");
		assertEquals(PortletMode.VIEW, response.getPortletMode());
		assertArrayEquals(new String[] { "host=zhost", "workstationID=WS07" },
				prefs.getValues(PortletUtil.PREF_CONNECTION_OVERRIDES, null));

		render(PortletMode.VIEW);
		assertEquals("zhost", screen().getConnectionParameters().get("host"));
		assertEquals("WS07", screen().getConnectionParameters().get("workstationID"));
		// port has no override, so it keeps the default 23.
		assertEquals("23", screen().getConnectionParameters().get("port"));
		assertEquals("hi", global("greeting", false));

		// Empty override texts remove both preferences rather than storing empty arrays.
		action(PortletMode.EDIT, "editAction", "save", "connectionOverrideParams", "", "variableOverrideParams", "");
		assertNull(prefs.getValues(PortletUtil.PREF_CONNECTION_OVERRIDES, null));
		assertNull(prefs.getValues(PortletUtil.PREF_VARIABLE_OVERRIDES, null));
	}

	@Test
	public void viewActionsSaveWorkstationAndLuNameBesideTheOthers() throws Exception {
		// workstationID=OLD is replaced, not duplicated; the expected order puts "LUName" before
		// "host" because uppercase letters sort before lowercase in string order.
		prefs.setValues(PortletUtil.PREF_CONNECTION_OVERRIDES, new String[] { "host=zhost", "workstationID=OLD" });
		action(PortletMode.VIEW, "saveWorkstationIdToPref", "true", "workstationID", "WS01");
		action(PortletMode.VIEW, "saveLunameToPref", "true", "LUName", "LU02");
		assertArrayEquals(new String[] { "LUName=LU02", "host=zhost", "workstationID=WS01" },
				prefs.getValues(PortletUtil.PREF_CONNECTION_OVERRIDES, null));
	}

	@Test
	public void receivedPropertiesSetGlobalVariables() throws Exception {
		render(PortletMode.VIEW);
		MockActionRequest request = new MockActionRequest(PortletMode.VIEW);
		request.setSession(session);
		// A receive action names its property after the "pb_action_receive_" prefix and carries
		// the value in the request attribute of that name. The same request is reused with the
		// parameter changed.
		request.setParameter("PB_ACTION", "pb_action_receive_customerNumber");
		request.setAttribute("customerNumber", "C42");
		portlet.processAction(request, new MockActionResponse());
		request.setParameter("PB_ACTION", "pb_action_receive_orderLine");
		request.setAttribute("orderLine", "O7");
		portlet.processAction(request, new MockActionResponse());

		// Received values only show up on a render with portletAction=portletActionPost. The
		// expected variable names differ from the property names, and the shared variable holds
		// the exact string ", O7".
		render(PortletMode.VIEW, "portletAction", "portletActionPost");
		assertEquals("C42", global("customer", false));
		assertEquals(", O7", global("orders", true));
	}

	@Test
	public void unknownReceivedPropertyChangesNothing() throws Exception {
		render(PortletMode.VIEW);
		MockActionRequest request = new MockActionRequest(PortletMode.VIEW);
		request.setSession(session);
		// A property name the application does not map must leave both local and shared variables
		// empty.
		request.setParameter("PB_ACTION", "pb_action_receive_unknown");
		request.setAttribute("unknown", "X");
		portlet.processAction(request, new MockActionResponse());

		render(PortletMode.VIEW, "portletAction", "portletActionPost");
		assertTrue(screen().getGlobalVariables(false).isEmpty());
		assertTrue(screen().getGlobalVariables(true).isEmpty());
	}

	@Test
	public void sentPropertyRunsTheInputWithoutMarkup() throws Exception {
		render(PortletMode.VIEW);
		// During the action phase the engine records the input but includes no page, and the
		// action sets no portletAction render parameter.
		MockActionResponse response = action(PortletMode.VIEW, "PB_ACTION", "pb_action_send", "hatsInput", "sent");
		assertNull(response.getRenderParameter("portletAction"));
		render(PortletMode.VIEW, "portletAction", "portletActionPost");
		assertEquals("[sent]", screen().getInputs().toString());
	}

	@Test
	public void instanceWhoseSentPropertyFailedShowsTheNextScreen() throws Exception {
		render(PortletMode.VIEW);
		File printFolder = screen().getPrintFolder();
		// Creates the parent folder so createNewFile can put a plain file where the print folder
		// goes.
		printFolder.getParentFile().mkdirs();
		// A file where the print folder goes makes the print fail.
		assertTrue(printFolder.createNewFile());
		// The engine's FileWriter fails on the blocked folder; this call is not wrapped, so the
		// test expects the portlet to handle the exception.
		action(PortletMode.VIEW, "PB_ACTION", "pb_action_send", "hatsInput", "print");
		// Removing the file again lets later prints in the shared temp root work.
		assertTrue(printFolder.delete());
		assertEquals("/screen.jsp", render(PortletMode.VIEW, "portletAction", "portletActionPost").getIncludedUrl());
	}

	@Test
	public void requestWithoutPortletSessionHasNoSession() {
		// A mock request without a session must give null, not a new session.
		assertNull(new Jsr168PortletRequest(new MockRenderRequest(), "window1").getSession(false));
	}
}
