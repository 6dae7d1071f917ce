/*
 * Checks that ReceivePropertySet reads receiveProperty elements and keeps only those with both a
 * name and a variableName. Entries written back by toElement must parse again to the same values.
 * A second test checks that PortletUtil.parseReceivePropertyName takes the property name from a
 * receive action.
 */
package com.ibm.hats.portlet.pb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

import com.ibm.hats.portlet.PortletUtil;

public class ReceivePropertySetTest {

	private static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Test
	public void parsesValidEntriesAndRoundTrips() throws Exception {
		// Five entries, of which the last two lack a name or a variableName, so three are kept.
		Document doc = parse("<receiveProperties>"
				+ "<receiveProperty name='plain' variableName='v1'/>"
				+ "<receiveProperty name='indexed' variableName='v2' index='3' shared='TRUE'/>"
				+ "<receiveProperty name='bad' variableName='v3' index='x' shared='yes'/>"
				+ "<receiveProperty variableName='noName'/>"
				+ "<receiveProperty name='noVariable'/>"
				+ "</receiveProperties>");
		ReceivePropertySet set = new ReceivePropertySet(doc.getDocumentElement());
		assertEquals(3, set.size());
		assertNull(set.getProperty("noVariable"));
		assertFalse(set.getProperty("plain").isVarIndexed());
		assertEquals(2, set.getProperty("plain").getLocation());
		assertEquals(3, set.getProperty("indexed").getVarIndex());
		assertTrue(set.getProperty("indexed").isVarShared());
		// A non-numeric index leaves the entry unindexed; "yes" does not count as shared, while
		// "TRUE" does.
		assertFalse(set.getProperty("bad").isVarIndexed());
		assertFalse(set.getProperty("bad").isVarShared());

		// Writes into the same document and parses the written element again.
		ReceivePropertySet copy = new ReceivePropertySet(set.toElement(doc));
		assertEquals(3, copy.size());
		assertEquals("v2", copy.getProperty("indexed").getVarName());
		assertEquals(3, copy.getProperty("indexed").getVarIndex());
		assertTrue(copy.getProperty("indexed").isVarShared());
		assertFalse(copy.getProperty("bad").isVarIndexed());
	}

	@Test
	public void receiveActionCarriesThePropertyName() {
		assertEquals("orderLine", PortletUtil.parseReceivePropertyName("pb_action_receive_orderLine"));
		// Without a name after the prefix there is no property name.
		assertNull(PortletUtil.parseReceivePropertyName("pb_action_receive"));
		assertNull(PortletUtil.parseReceivePropertyName(null));
	}
}
