/*
 * Feeds an XML-RPC style struct to AssetSummaryXmlParser and checks the AssetSummary list it
 * returns. Each member whose value is a struct yields one summary: its member name becomes the id,
 * and its DeviceName and DeviceIpAddress members fill the fields.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import static org.junit.Assert.assertEquals;

import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetSummary;

import java.util.List;

import org.junit.Test;

public class AssetSummaryXmlParserTest {

	@Test
	public void readsOneSummaryPerDeviceAndSkipsTheTotal() {
		String xml = "<struct>"
				+ "<member><name>Total</name><value><i4>1</i4></value></member>"
				+ "<member><name>1042</name><value><struct>"
				+ "<member><name>DeviceName</name><value><string>pc-42</string></value></member>"
				+ "<member><name>DeviceIpAddress</name><value><string>10.0.0.42</string></value></member>"
				+ "</struct></value></member>"
				+ "</struct>";

		List<AssetSummary> assets = new AssetSummaryXmlParser().parseResponse(xml);

		// The size is 1, not 2: the Total member holds an i4, not a struct, and yields no summary,
		// so only the device member is read.
		assertEquals(1, assets.size());
		assertEquals("1042", assets.get(0).getId());
		assertEquals("pc-42", assets.get(0).getDeviceName());
		assertEquals("10.0.0.42", assets.get(0).getDeviceIpAddress());
	}
}
