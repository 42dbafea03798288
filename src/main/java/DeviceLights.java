/*
 * Switches the handset's light 0 fully on through Nokia's DeviceControl.
 */
import com.nokia.mid.ui.DeviceControl;

public final class DeviceLights {
	private DeviceLights() {
	}

	public final static void flashLights() {
		DeviceControl.setLights(0, 100);
	}
}
