/*
 * Collects the DescriptionDetail entries of a ticket in one list that starts empty. The getter
 * returns the live list, and the adder appends to whichever list is current.
 */
package com.lorlarix.footprints.business.externalapi.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * All description entries of a ticket.
 */
public class DescriptionsDetailList {

	private List<DescriptionDetail> _descriptionsDetail = new ArrayList<>();

	public List<DescriptionDetail> getDescriptionsDetail() {
		return _descriptionsDetail;
	}

	public void setDescriptionsDetail(List<DescriptionDetail> descriptionsDetail) {
		_descriptionsDetail = descriptionsDetail;
	}

	/**
	 * Appends to the current list, keeping insertion order and allowing duplicates. After
	 * setDescriptionsDetail(null) this call throws NullPointerException.
	 */
	public void addSescriptionDetail(DescriptionDetail descriptionDetail) {
		_descriptionsDetail.add(descriptionDetail);
	}
}
