/*
 * Wraps an Android Context to answer network queries and to create directories. The constructor
 * fetches the Wi-Fi system service once. getDefaultGateway reads the DHCP gateway from that
 * service. getIP returns the device's IPv4 address, taken either from Wi-Fi connection info or
 * from a scan of the network interfaces. Both addresses come back as ints with the first octet in
 * the low byte, which is the layout Formatter.formatIpAddress reads when they are logged.
 */
package garriria.games.wifimanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Enumeration;

public class MainActivity {
	private Context m_context = null;
	private WifiManager m_wifiMgr;
	
	public MainActivity(Context c)
	{
		Log.i("MainActivity", "Entered MainActivity\n");
		m_context = c;
		Log.i("MainActivity", "Getting wifi manager\n");
		// getDefaultGateway relies on this stored manager; getIP fetches the service again before
		// using it.
		m_wifiMgr = (WifiManager)m_context.getSystemService(Context.WIFI_SERVICE);
	}
	
	public int getDefaultGateway()
	{
		DhcpInfo d;
		
		Log.i("getDefaultGateway", "Getting DhcpInfo\n");
		d = m_wifiMgr.getDhcpInfo();
		Log.i("getDefaultGateway", "returning gateway (" + d.gateway + ") " + Formatter.formatIpAddress(d.gateway));
		return d.gateway;
	}

	public int getIP()
	{
		int addr = 0;
		ConnectivityManager connManager;
		
		m_wifiMgr = (WifiManager) m_context.getSystemService(Context.WIFI_SERVICE);
		connManager = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		// If Wi-Fi is off or not connected, the code falls back to scanning every interface, such
		// as a mobile-data one.
		if (m_wifiMgr.isWifiEnabled() && mWifi.isConnected())
		{
			Log.i("getIP", "Getting wifiInfo\n");
			WifiInfo wifiInfo = m_wifiMgr.getConnectionInfo();
			addr = wifiInfo.getIpAddress();
			// Convert little-endian to big-endian if needed
		    if (ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN)) 
		      addr = Integer.reverseBytes(addr);
		}
		else
		{
			// The inner break only leaves the address loop, so this flag also stops the interface
			// loop.
			boolean found = false;
			try {
				for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) 
				{
				     NetworkInterface intf = en.nextElement();
				     for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) 
				     {
				       InetAddress inetAddress = enumIpAddr.nextElement();
				       if (!inetAddress.isLoopbackAddress()) 
				       {
				          //Check if this is an IPv4 address, there may be an Ipv6 address otherwise.
				          if (inetAddress instanceof Inet4Address)
				          {
							Log.i("getIP", "Getting 3G IP address\n");
				        	  // The bytes C0 A8 01 05 read in native order and then reversed on
				        	  // big-endian always give 0x0501A8C0, which matches the Wi-Fi path.
				        	  ByteBuffer bb = ByteBuffer.wrap(inetAddress.getAddress());
				        	  bb.order(ByteOrder.nativeOrder());
				        	  addr = bb.getInt();
						     // Convert little-endian to big-endian if needed
						     if (ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN)) 
						         addr = Integer.reverseBytes(addr);
				        	  found = true;
				        	  break;
				          }
				       }
				     }
				     
				     if (found)
				    	 break;
				}
			} catch (SocketException ex) {
				// The failure is only printed, so addr stays 0 in that case.
				ex.printStackTrace();
			}			
		}
		Log.i("getIP", "returning IP (" + addr + ") " + Formatter.formatIpAddress(addr));
		return addr;
	}
	
	public void makeSaveDirs(String path)
	{
		Log.i("makeSaveDirs", "Creating save directory\n");
		File f = new File(path);
		if (!f.exists())
		{
			// mkdirs also creates missing parents, and a failure is only logged, never reported to
			// the caller.
			if (f.mkdirs())
				Log.i("makeSaveDirs", "Successfully created save directory: " + path + "\n");
			else
				Log.i("makeSaveDirs", "Failed to create save directory: " + path + "\n");
		}
		else
			Log.i("makeSaveDirs", "Directory already exists: " + path + "\n");
	}
}
