package com.lorlarix.footprints.core.externalfeed;

import java.io.Serializable;

/**
 * An entry read from an external RSS or ATOM feed. Nothing reads its parts yet.
 */
public class FeedItem implements Serializable {

	private static final long serialVersionUID = 8893162717513541806L;
}
