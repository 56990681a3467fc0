/*
 * Feed formats that can be requested from ExternalFeedService.readFeed, plus UNKNOWN.
 */
package com.lorlarix.footprints.core.externalfeed;

public enum ExternalFeedType {
	RSS,
	ATOM,
	UNKNOWN;
}
