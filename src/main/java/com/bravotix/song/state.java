/*
 * Holds the current display values: song HTML, font, color, size, image, slide, title, subtitle
 * and animation. Each value has a millisecond timestamp of its last change. MainActivity passes
 * every web view URL to update, which stores the decoded value for a recognised task name and
 * stamps it with the current time. The timestamps are what gets broadcast to websocket clients.
 * getIP finds the device's wlan IPv4 address.
 */
package com.bravotix.song;

import android.net.wifi.WifiManager;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class state {
	public String data_song = "";
	public String data_font = "";
	public String data_color = "";
	public String data_size = "15";
	public String data_image = "bravotix/colors/black.png";
	public String data_slide = "";
	public String data_title = "";
	public String data_subtitle = "";
	public String data_animation = "";
	public WifiManager wifiManager = null;
	/**
	 * Timestamps start one second in the past, so even an update in the first millisecond gives a
	 * strictly larger value.
	 */
	public long ts_song = System.currentTimeMillis() - 1000;
	public long ts_font = System.currentTimeMillis() - 1000;
	public long ts_color = System.currentTimeMillis() - 1000;
	public long ts_size = System.currentTimeMillis() - 1000;
	public long ts_image = System.currentTimeMillis() - 1000;
	public long ts_slide = System.currentTimeMillis() - 1000;
	public long ts_title = System.currentTimeMillis() - 1000;
	public long ts_subtitle = System.currentTimeMillis() - 1000;
	public long ts_animation = System.currentTimeMillis() - 1000;

	// returns the first non-loopback IPv4 address of a wlan interface
	public String getIP() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				// Only interfaces whose name contains "wlan" are searched. The 4-byte address
				// check keeps IPv4 and skips IPv6. null is returned when nothing matches or
				// enumeration throws.
				if(intf.getName().contains("wlan")){
					for (Enumeration<InetAddress> enumIpAddr = intf
							.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress()) {
							if (inetAddress.getAddress().length == 4) {
								return inetAddress.getHostAddress();
							}
						}
					}
				}
			}
		} catch (SocketException ex) {

		}
		return null;
	}

	public void setIP(WifiManager wifiManager_) {
		wifiManager = wifiManager_;
		getIP();
	}

	public void update(String url) {
		String[] split = url.split("=", 2);
		if (split.length > 1) {
			String task[] = split[0].split("\\?");
			// A URL without '?' before the '=' names no task and changes nothing.
			if (task.length < 2) {
				return;
			}
			byte[] decoded;
			try {
				// Invalid Base64 throws IllegalArgumentException, and the URL is then ignored.
				decoded = Base64.decode(split[1], Base64.DEFAULT);
			} catch (IllegalArgumentException e) {
				return;
			}
			String data = null;
			try {
				data = new String(decoded, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Task "html" maps to the song fields. Any unrecognised task name leaves all fields
			// and timestamps unchanged.
			if (task[1].equals("html")) {
				data_song = data;
				ts_song = System.currentTimeMillis();
			} else if (task[1].equals("font")) {
				data_font = data;
				ts_font = System.currentTimeMillis();
			} else if (task[1].equals("color")) {
				data_color = data;
				ts_color = System.currentTimeMillis();
			} else if (task[1].equals("size")) {
				data_size = data;
				ts_size = System.currentTimeMillis();
			} else if (task[1].equals("image")) {
				data_image = data;
				ts_image = System.currentTimeMillis();
			} else if (task[1].equals("slide")) {
				data_slide = data;
				ts_slide = System.currentTimeMillis();
			} else if (task[1].equals("title")) {
				data_title = data;
				ts_title = System.currentTimeMillis();
			} else if (task[1].equals("subtitle")) {
				data_subtitle = data;
				ts_subtitle = System.currentTimeMillis();
			} else if (task[1].equals("animation")) {
				data_animation = data;
				ts_animation = System.currentTimeMillis();
			}
		}
	}
}
