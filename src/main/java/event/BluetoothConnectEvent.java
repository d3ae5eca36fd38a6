package event;

/**
 * Posted when the Bluetooth-connect permission was granted, so the "start on Bluetooth connect"
 * setting can be shown as on.
 */
public class BluetoothConnectEvent {
}
