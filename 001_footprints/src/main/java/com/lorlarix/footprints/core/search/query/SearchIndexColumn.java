package com.lorlarix.footprints.core.search.query;

import java.io.Serializable;

/**
 * A column of a {@link SearchIndex}. Nothing reads its parts yet.
 */
public class SearchIndexColumn implements Serializable {

	private static final long serialVersionUID = -6312404520183907345L;
}
