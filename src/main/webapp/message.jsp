<%@ page contentType="text/html" import="com.ibm.hats.transform.html.HTMLElement" %>
<p class="message"><%= HTMLElement.escape((String) request.getAttribute("message")) %></p>
<% if ("true".equals(request.getAttribute("offerResume"))) { %>
<a href="<%= HTMLElement.escape((String) request.getAttribute("resumeApplicationURI")) %>">Start the application again</a>
<% } %>
