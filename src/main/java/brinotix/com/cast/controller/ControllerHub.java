/*
 * Owns the controller side of casting: one discovery object, one shared key source, and four key
 * forwarders, one for each of Port0 to Port3, all listening to that same key source. start and
 * stop fan out to every forwarder in list order. Discovery and the key source are handed to
 * callers through getters and are not started or stopped here.
 */
package brinotix.com.cast.controller;

import android.content.Context;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import brinotix.com.cast.cache.GameSlotManager;
import brinotix.com.cast.cache.InputSettings;
import brinotix.com.cast.cache.Port;
import brinotix.com.cast.controller.discovery.EmulatorDiscovery;
import brinotix.com.cast.controller.remote.EmulatorTarget;
import brinotix.com.cast.controller.remote.KeySource;

public final class ControllerHub {
	private final EmulatorDiscovery discovery;
	private final KeySource keySource;
	private final List<KeyForwarder> forwarders;
	
	public ControllerHub(Context context, GameSlotManager gameSlotManager) {
		this.discovery = new EmulatorDiscovery(context);
		this.keySource = new KeySource();
		this.forwarders = new ArrayList<>();

		InputSettings inputSettings = gameSlotManager.getInputSettings();

		// Every forwarder gets the same keySource and input settings and differs only in its port,
		// so each forwarder acts only on the events meant for its own port.
		forwarders.addAll(Arrays.asList(
				new KeyForwarder(keySource,inputSettings, Port.Port0),
				new KeyForwarder(keySource,inputSettings, Port.Port1),
				new KeyForwarder(keySource,inputSettings, Port.Port2),
				new KeyForwarder(keySource,inputSettings, Port.Port3)));

	}

	public void start() {
		for (KeyForwarder forwarder : this.forwarders) {
			forwarder.start();
		}
	}

	public EmulatorTarget createTarget(InetAddress address, Port port) {
		return new EmulatorTarget(address, port);
	}

	public void stop() {
		for (KeyForwarder forwarder : this.forwarders) {
			forwarder.stop();
		}

	}

	public KeySource getKeySource() {
		return this.keySource;
	}

	public EmulatorDiscovery getDiscovery() {
		return this.discovery;
	}
}
