package app.section.settings.msg;

/**
 * Posted through PubSub when the user changes a value in a settings control.
 */
public class SettingsItemChangedEvent {
}
