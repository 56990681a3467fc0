/*
 * Carries the details of one attachment: where it is, its name and extension, when it was created,
 * its size, the bytes left and its MIME type. Instances are made from the nested Builder, which
 * takes the location, name and extension up front and lets the optional values be chained. If no
 * creation date was given, the builder fills it from the system time service when build runs.
 * Equality and hash code are computed by reflection over every field, so the creation date takes
 * part.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.DateTime;

/**
 * Container for ItemLevel attachment details
 */
public class AttachmentInfo implements DomainObject {

	private static final long serialVersionUID = -4827875621739889640L;

	private String _uri;
	private String _name;
	private String _extension;
	private DateTime _creationDate;
	private Long _size;
	private Long _remainingBytes;
	private String _mimeType;

	public AttachmentInfo(Builder builder) {
		_uri = builder._builderUri;
		_name = builder._builderName;
		_extension = builder._builderExtension;
		_size = builder._builderSize;
		_creationDate = builder._builderCreationDate;
		_remainingBytes = builder._builderRemainingBytes;
		_mimeType = builder._mimeType;
	}

	@Override
	public Long getId() {
		// Every instance reports id 0, whatever its contents.
		return 0L;
	}


	public String getUri() {
		return _uri;
	}

	public String getName() {
		return _name;
	}

	public String getExtension() {
		return _extension;
	}

	public DateTime getCreationDate() {
		return _creationDate;
	}

	public Long getSize() {
		return _size;
	}

	public Long getRemainingBytes() {
		return _remainingBytes;
	}

	public String getMimeType() {
		return _mimeType;
	}

	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}

	@Override
	public boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj);
	}

	/**
	 * Helper class to create AttachmentInfo java object
	 */
	public static class Builder {

		private final String _builderUri;

		private final String _builderName;

		private final String _builderExtension;

		private DateTime _builderCreationDate;
		/**
		 * Tracks whether a date was chosen, separately from the date itself, so that
		 * creationDate(null) is kept as null rather than replaced by the current time.
		 */
		private boolean _creationDateInitialized;

		private Long _builderSize;

		private Long _builderRemainingBytes;

		private String _mimeType;

		private SystemTimeService _systemTimeService;


		public Builder(String uri, String name, String extension, SystemTimeService systemTimeService) {
			_builderUri = uri;
			_builderName = name;
			_builderExtension = extension;
			_systemTimeService = systemTimeService;
		}

		public AttachmentInfo build() {
			// The time service is read only here, and the flag is set afterwards, so calling build
			// twice on one builder gives two objects with the same timestamp.
			if (!_creationDateInitialized) {
				_builderCreationDate = _systemTimeService.getCurrentUtcDateTime();
				_creationDateInitialized = true;
			}

			return new AttachmentInfo(this);
		}

		public Builder creationDate(DateTime creationDate) {
			_builderCreationDate = creationDate;
			_creationDateInitialized = true;

			return this;
		}

		public Builder size(Long size) {
			_builderSize = size;

			return this;
		}

		public Builder remainingBytes(Long remainingBytes) {
			_builderRemainingBytes = remainingBytes;

			return this;
		}

		public Builder mimeType(String mimeType) {
			_mimeType = mimeType;

			return this;
		}

	}

}
