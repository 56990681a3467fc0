/*
 * Publishing states of a persisted table specification: started or finished.
 */
package com.lorlarix.footprints.core.dataaccess;

enum DynamicTableSpecificationStatus {
	BEGIN_PUBLISHING, PUBLISHED
}
