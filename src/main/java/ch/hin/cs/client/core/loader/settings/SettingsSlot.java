package ch.hin.cs.client.core.loader.settings;

public interface SettingsSlot {
    /**
     * Replace the settings
     *
     * @param settings the new settings
     */
    void replaceWith(SettingReader settings);

    /**
     * Slot that ignores every replacement settings object passed to it.
     */
    SettingsSlot NONE = (SettingReader settings) -> {
    };
}
