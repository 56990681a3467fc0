/*
 * Holds constants for the soft_delete_id column: its field name, its column name, and a fixed
 * column specification for it. The class cannot be instantiated.
 */
package com.lorlarix.footprints.core.dataaccess;

import java.util.Collections;
import java.util.Set;

public final class SoftDeleteIdColumn {

	public static final String FIELD_NAME = "softDeleteId";
	public static final String COLUMN_NAME = "soft_delete_id";
	/**
	 * Describes a non-journaling, non-virtual LONG column whose reference id is 0L rather than
	 * null.
	 */
	public static final DynamicColumnSpecification COLUMN_SPECIFICATION =
		new DynamicColumnSpecification() {

		    @Override
		    public String getName() {
			    return COLUMN_NAME;
		    }

		    @Override
		    public LogicalDataType getLogicalDataType() {
			    return LogicalDataType.LONG;
		    }

		    // Builds a new singleton set on each call, containing one MANDATORY constraint whose
		    // value is null.
		    @Override
		    public Set<? extends ColumnConstraintSpecification> getColumnConstraintSpecifications() {
			    ColumnConstraintSpecification notNull = new ColumnConstraintSpecification() {

					@Override
				    public ColumnConstraintType getColumnConstraintType() {
					    return ColumnConstraintType.MANDATORY;
				    }

				    @Override
				    public Integer getValue() {
					    return null;
				    }

				};
			    return Collections.singleton(notNull);
		    }

		    @Override
		    public Long getReferenceId() {
			    return 0L;
		    }

		    @Override
		    public Boolean getIsJournalingField() {
			    return false;
		    }

			@Override
			public boolean isVirtualColumn() {
				return false;
			}
		};

	private SoftDeleteIdColumn() {
	}
}
