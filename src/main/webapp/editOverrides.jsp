<%@ page contentType="text/html" import="javax.portlet.*,com.ibm.hats.runtime.*,com.ibm.hats.transform.html.HTMLElement" %>
<%
  PortletURL saveURL = ((RenderResponse) request.getAttribute("javax.portlet.response")).createActionURL();
  saveURL.setParameter("editAction", "save");
  StringBuilder connection = new StringBuilder();
  for (ParameterOverride o : (ParameterOverride[]) request.getAttribute("connectionOverridePref")) {
    connection.append(o.getName()).append('=').append(o.getValue()).append('\n');
  }
  StringBuilder variables = new StringBuilder();
  for (GlobalVariableOverride o : (GlobalVariableOverride[]) request.getAttribute("variableOverridePref")) {
    variables.append(o.getName()).append('=').append(o.getValue()).append('\n');
  }
%>
<form method="post" action="<%= HTMLElement.escape(saveURL.toString()) %>">
  <p>Connection parameters you may set, one name=value a line:
  <%= HTMLElement.escape(String.join(", ", (String[]) request.getAttribute("supportedConnectionParams"))) %></p>
  <textarea name="connectionOverrideParams" rows="5" cols="40"><%= HTMLElement.escape(connection.toString()) %></textarea>
<% if ("true".equals(request.getAttribute("allowVariableOverride"))) { %>
  <p>Global variables, one name=value a line:</p>
  <textarea name="variableOverrideParams" rows="5" cols="40"><%= HTMLElement.escape(variables.toString()) %></textarea>
<% } %>
  <input type="submit" value="Save">
</form>
