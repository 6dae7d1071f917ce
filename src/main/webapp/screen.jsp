<%@ page contentType="text/html" import="java.util.*,com.ibm.hats.runtime.*,com.ibm.hats.common.*,com.ibm.hats.util.HatsConstants,com.ibm.hats.transform.html.HTMLElement" %>
<% ApplicationSpecificInfo asi = (ApplicationSpecificInfo) request.getAttribute("com.ibm.hats.runtime.asi"); %>
<h3><%= HTMLElement.escape(asi.getAppName()) %></h3>
<table class="connection">
<% Map params = new TreeMap(asi.getConnectionParameters());
   for (Object name : params.keySet()) { %>
  <tr><td><%= HTMLElement.escape(name.toString()) %></td><td><%= HTMLElement.escape(params.get(name).toString()) %></td></tr>
<% } %>
</table>
<table class="globals">
<% for (boolean shared : new boolean[] { false, true }) {
     for (Object var : asi.getGlobalVariables(shared).values()) { IGlobalVariable gv = (IGlobalVariable) var; %>
  <tr><td><%= HTMLElement.escape(gv.getName()) %><%= shared ? " (shared)" : "" %></td><td><%= HTMLElement.escape(gv.getString()) %></td></tr>
<% } } %>
</table>
<ol class="inputs">
<% for (String input : asi.getInputs()) { %>
  <li><%= HTMLElement.escape(input) %></li>
<% } %>
</ol>
<form method="post" action="<%= HTMLElement.escape((String) request.getAttribute("submitFormURI")) %>">
  <input type="hidden" name="<%= HatsConstants.SESSION_NUMBER %>" value="<%= asi.getSessionNumber() %>">
  <input type="text" name="<%= AppProcessingEngine.PARAM_INPUT %>">
  <input type="submit" value="Send">
</form>
<a href="<%= HTMLElement.escape((String) request.getAttribute("viewPrintURI")) %>">Print jobs</a>
