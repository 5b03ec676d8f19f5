/* Stand-in for androidx DataStore's Preferences.Key: a setting's name. */
package settings;

public final class SettingKey {
    public final String name;

    public SettingKey(String name) {
        this.name = name;
    }
}
