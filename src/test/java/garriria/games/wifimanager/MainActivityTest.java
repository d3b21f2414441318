/*
 * Checks MainActivity's address lookups and save-folder creation inside Robolectric, setting the
 * Wi-Fi and connectivity shadows before each MainActivity is built. The IP test swaps the network
 * state between two lookups. The save-folder test reads back the log lines written under the
 * makeSaveDirs tag.
 */
package garriria.games.wifimanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * JUnit makes a fresh folder for each test and deletes it afterwards, so folders made in one
	 * test do not carry over to the next.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final Context context = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = context.getSystemService(WifiManager.class);

	/**
	 * Sets the Wi-Fi network state before building a new MainActivity, so getIP sees that state
	 * and not an earlier one.
	 */
	private String ipWithWifi(State state) {
		shadowOf(context.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
		return Formatter.formatIpAddress(new MainActivity(context).getIP());
	}

	@Test
	public void getIpGivesTheWifiAddressElseAnInterfaceAddress() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("10.1.2.3"));
		shadowOf(wifi).setConnectionInfo(info);
		assertEquals("10.1.2.3", ipWithWifi(State.CONNECTED));
		// When Wi-Fi is disconnected, the result must be a non-loopback address that belongs to a
		// real interface on this machine.
		InetAddress ip = InetAddress.getByName(ipWithWifi(State.DISCONNECTED));
		assertFalse(ip.isLoopbackAddress());
		assertNotNull(NetworkInterface.getByInetAddress(ip));
	}

	@Test
	public void getDefaultGatewayGivesTheDhcpGateway() {
		DhcpInfo dhcp = new DhcpInfo();
		// The bytes read lowest first are c0 a8 01 01, which formatIpAddress renders as
		// 192.168.1.1.
		dhcp.gateway = 0x0101a8c0;
		shadowOf(wifi).setDhcpInfo(dhcp);
		assertEquals("192.168.1.1", Formatter.formatIpAddress(new MainActivity(context).getDefaultGateway()));
	}

	@Test
	public void makeSaveDirsCreatesKeepsOrFails() throws Exception {
		MainActivity m = new MainActivity(context);
		// below sits under a regular file, not a folder, so no folder can be created at that path.
		File dir = new File(tmp.getRoot(), "a/b"), below = new File(tmp.newFile(), "c");
		m.makeSaveDirs(dir.getPath());
		// The second call on the same path checks the branch for a folder that already exists.
		m.makeSaveDirs(dir.getPath());
		m.makeSaveDirs(below.getPath());
		assertTrue(dir.isDirectory() && !below.exists());
		String logs = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("makeSaveDirs"))
			logs += item.msg;
		// The three messages must appear in call order. (?s) lets the match run across any line
		// breaks in the messages.
		assertTrue(logs, logs.matches("(?s).*Successfully.*already exists.*Failed.*"));
	}
}
