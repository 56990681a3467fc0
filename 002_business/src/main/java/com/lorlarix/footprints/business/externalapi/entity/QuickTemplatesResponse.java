/*
 * Wraps the QuickTemplate entries of an item definition in a list that starts empty. The getter
 * returns the live list.
 */
package com.lorlarix.footprints.business.externalapi.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The quick templates of an item definition.
 */
public class QuickTemplatesResponse {

	private List<QuickTemplate> _quickTemplates = new ArrayList<>();

	public List<QuickTemplate> getQuickTemplates() {
		return _quickTemplates;
	}

	public void setQuickTemplates(List<QuickTemplate> quickTemplates) {
		_quickTemplates = quickTemplates;
	}
}
