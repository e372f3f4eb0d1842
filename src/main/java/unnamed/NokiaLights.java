/*
 * A refresh task that, on each tick, sets display light 0 to 100 or 0 through Nokia's
 * DeviceControl, following lightsOn.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

public final class NokiaLights implements RefreshTask {

	public boolean lightsOn;
	public boolean queued = false;

	public final String toString() {
		return "NokiaLCtrl";
	}

	public final void applyLights() {

		if (this.lightsOn) {
			DeviceControl.setLights(0, 100);
		} else {
			DeviceControl.setLights(0, 0);
		}
	}

	public final void tick() {
		this.applyLights();
	}
}
