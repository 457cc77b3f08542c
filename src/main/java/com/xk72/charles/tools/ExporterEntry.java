/*
 * Pairs an export format class with a display name and an identifier. toString shows the name, and
 * createExporter builds a new exporter instance by reflection on each call.
 */
package com.xk72.charles.tools;

import com.xk72.charles.export.ExportFormat;
import com.xk72.lang.NestableRuntimeException;

final class ExporterEntry {

	public ExporterEntry(Class clazz, String name, String identifier) {
		this.exportClass = clazz;
		this.name = name;
		this.identifier = identifier;
	}

	public final String toString() {
		return name;
	}

	public final String getIdentifier() {
		return identifier;
	}

	/**
	 * The class needs an accessible no-argument constructor. Instantiation and access failures are
	 * rethrown as unchecked exceptions.
	 */
	public final ExportFormat createExporter() {
		try {
			return (ExportFormat) exportClass.newInstance();
		} catch (InstantiationException e) {
			throw new NestableRuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new NestableRuntimeException(e);
		}
	}

	/**
	 * Equality and hashing use only the identifier, so two entries with the same identifier but
	 * different names or classes are equal. A null identifier gives 31 * 1 + 0 = 31.
	 */
	public final int hashCode() {
		int prime = 31;
		int result = 1;
		result = prime * result + ((identifier == null) ? 0 : identifier.hashCode());
		return result;
	}

	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ExporterEntry other = (ExporterEntry) obj;
		if (identifier == null) {
			if (other.identifier != null) {
				return false;
			}
		} else if (!identifier.equals(other.identifier)) {
			return false;
		}
		return true;
	}

	private String identifier;
	private String name;
	private Class exportClass;

}
