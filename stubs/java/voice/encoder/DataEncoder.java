/*
 * Replacement for the sound-pairing library's encoder, which cannot be had here: a small working
 * one of our own. It turns Wi-Fi credentials into symbols, each the index of one of
 * VoicePlayer's tones. The camera that listens must decode the same scheme.
 */
package voice.encoder;

import java.nio.charset.StandardCharsets;

public class DataEncoder {

	/**
	 * Symbol i is tone i: '0'-'f' carry a hex digit, 'g' opens and closes the message, 'h'
	 * repeats the symbol before it, 'i' separates the SSID from the password.
	 */
	public static final String SYMBOLS = "0123456789abcdefghi";

	/** "g" + hex(SSID) + "i" + hex(password) + "g", with no tone sent twice in a row. */
	public static String encodeSSIDWiFi(String ssid, String pwd) {
		String raw = "g" + hex(ssid) + "i" + hex(pwd) + "g";
		StringBuilder out = new StringBuilder();
		char prev = 0;
		for (int i = 0; i < raw.length(); i++) {
			char c = raw.charAt(i);
			prev = c == prev ? 'h' : c;
			out.append(prev);
		}
		return out.toString();
	}

	private static String hex(String text) {
		StringBuilder sb = new StringBuilder();
		for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
			sb.append(SYMBOLS.charAt((b >> 4) & 0xf)).append(SYMBOLS.charAt(b & 0xf));
		}
		return sb.toString();
	}
}
