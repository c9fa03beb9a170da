/*
 * Same change-set handling as ConfigChanged under its own event name; only copying is specialised.
 */
package com.fennoza.protocol.xml.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Configuration change notification for profile configurations.
 */
public class ProfileConfigChanged extends ConfigChanged {
	@Override
	public String eventName() {
		return "profile_config_changed";
	}

	/**
	 * Overriding copy makes the inherited clone return a ProfileConfigChanged too; the copy is as
	 * shallow as ConfigChanged.copy.
	 */
	@Override
	public ConfigChanged copy() {
		return copyProfile();
	}

	@SuppressWarnings("unchecked")
	public ProfileConfigChanged copyProfile() {
		final ProfileConfigChanged copy = new ProfileConfigChanged();
		copy.attributes = new HashMap(attributes);
		copy.additions = new LinkedHashMap(additions);
		copy.deletions = new ArrayList(deletions);
		copy.origin = origin;

		return copy;
	}
}
