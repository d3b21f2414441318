/*
 * Runs MainActivity's address lookups and save-folder creation against a simulated Wi-Fi setup
 * built from the wifi.ip, wifi.gateway and save.dir system properties, printing the results. It
 * fills the Robolectric shadows of ConnectivityManager and WifiManager first, because MainActivity
 * reads them when its methods are called.
 */
package garriria.games.wifimanager;

// Plays the host device: the shadows hold the Wi-Fi state of a phone on the network given by
// -Dwifi.ip and -Dwifi.gateway, and this does the host app's part.
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() throws Exception {
		// Sends Android log output to standard out, so makeSaveDirs' log lines show up in the
		// run's output.
		ShadowLog.stream = System.out;
		Context context = RuntimeEnvironment.getApplication();
		WifiManager wifi = context.getSystemService(WifiManager.class);
		String ip = System.getProperty("wifi.ip"), gateway = System.getProperty("wifi.gateway", "0.0.0.0");
		// Wi-Fi is reported CONNECTED only when wifi.ip is set, and a connection address is set
		// only in that case.
		shadowOf(context.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, ip != null ? State.CONNECTED : State.DISCONNECTED));
		if (ip != null) {
			WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setInetAddress(InetAddress.getByName(ip));
			shadowOf(wifi).setConnectionInfo(info);
		}
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = ByteBuffer.wrap(InetAddress.getByName(gateway).getAddress()).order(ByteOrder.LITTLE_ENDIAN).getInt();
		shadowOf(wifi).setDhcpInfo(dhcp);

		MainActivity m = new MainActivity(context);
		System.out.println("IP: " + Formatter.formatIpAddress(m.getIP()));
		System.out.println("Gateway: " + Formatter.formatIpAddress(m.getDefaultGateway()));
		m.makeSaveDirs(System.getProperty("save.dir", ""));
	}
}
