package org.zalmerel.runtime;

import org.zalmerel.mixin.EnvironmentVariableNameAccessor;
import org.zalmerel.mixin.SystemPropertyNameAccessor;
import org.zalmerel.ontology.UnsafeSetting;

/**
 * An unsafe setting which may be backed by a system property and/or an
 * environment variable; by default, neither a system property name nor an
 * environment variable name is provided.
 */
public interface UnsafeOption extends UnsafeSetting, SystemPropertyNameAccessor, EnvironmentVariableNameAccessor {

	@Override
	default String getEnvironmentVariableName() {
		return null;
	}

	@Override
	default String getSystemPropertyName() {
		return null;
	}
}
