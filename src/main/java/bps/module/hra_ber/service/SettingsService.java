package bps.module.hra_ber.service;

import bps.module.hra_ber.model.Settings;

/**
 * Service for saving and getting settings.
 */
public interface SettingsService {
	/**
	 * Saves the settings entity.
	 * 
	 * @param settings
	 *            the settings entity.
	 */
	void save(Settings settings);

	/**
	 * Get hra ber settings.
	 * 
	 * @return settings.
	 */
	Settings get();
}
