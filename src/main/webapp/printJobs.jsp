<%@ page contentType="text/html" import="com.ibm.hats.transform.html.HTMLElement" %>
<% String deleteURI = HTMLElement.escape((String) request.getAttribute("deletePrintURI")); %>
<h3>Print jobs</h3>
<ul class="printJobs">
<% for (String job : (String[]) request.getAttribute("printJobs")) { %>
  <li><%= HTMLElement.escape(job) %>
    <form method="post" action="<%= deleteURI %>">
      <input type="hidden" name="printJob" value="<%= HTMLElement.escape(job) %>">
      <input type="submit" value="Delete">
    </form>
  </li>
<% } %>
</ul>
<a href="<%= HTMLElement.escape((String) request.getAttribute("viewPrintURI")) %>">Refresh</a>
<a href="<%= HTMLElement.escape((String) request.getAttribute("resumeApplicationURI")) %>">Return to the application</a>
