/*
 * Names fixed load presets for dynamic items, each built once from DependencyFilter.Builder when
 * the enum loads. getFilter hands out a copy, so a caller that changes its filter does not change
 * the preset.
 */
package com.lorlarix.footprints.core.domain;

public enum DynamicItemDependencies {

	/**
	 * OPEN and CONSTRUCT_FROM_UI cap journaling at 5, while the other presets that load journaling
	 * use the no-argument form and keep the limit at -1.
	 */
	OPEN(
			new DependencyFilter.Builder()
			.doLoadAssignments()
			.doLoadJournalingFields(5)
			.doLoadUpdatedByAndCreatedByFields()
			.doLoadAdditionalServiceFields()
			.build()),
			PREVIEW(
					new DependencyFilter.Builder()
					.doLoadAssignments()
					.doLoadJournalingFields()
					.doLoadUpdatedByAndCreatedByFields()
					.doLoadAdditionalServiceFields()
					.build()),
					COPY(
							new DependencyFilter.Builder()
							.doLoadAssignments()
							.doLoadJournalingFields()
							.doLoadUpdatedByAndCreatedByFields()
							.doLoadAttachments()
							.build()),
							GRID(
									new DependencyFilter.Builder()
									.doLoadAssignments()
									.doLoadUpdatedByAndCreatedByFields()
									.doLoadCategoryTreeFields()
									.doLoadQuickTemplateFields()
									.doLoadWorkscheduleFields()
									.build()),
									RULES(
											new DependencyFilter.Builder()
											.doLoadAssignments()
											.doLoadJournalingFields()
											.build()),
											CONSTRUCT(
													new DependencyFilter.Builder()
													.doLoadAssignments()
													.doLoadJournalingFields()
													.doLoadAttachments()
													.build()),
													CONSTRUCT_FROM_UI(
															new DependencyFilter.Builder()
															.doLoadAssignments()
															.doLoadJournalingFields(5)
															.doLoadAttachments()
															.build()),
															/**
															 * Every flag off and a limit of -1.
															 */
															NO(
																	new DependencyFilter.Builder()
																	.build());

	private DependencyFilter _filter;

	private DynamicItemDependencies(DependencyFilter filter) {
		_filter = filter;
	}

	public DependencyFilter getFilter() {
		// Copied because DependencyFilter has setters that would otherwise alter the shared
		// preset.
		return _filter.clone();
	}
}
