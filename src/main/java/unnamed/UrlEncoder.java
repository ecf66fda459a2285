/*
 * Percent-encodes a string in form style. ASCII letters, digits and - _ . * are kept and spaces
 * become '+'. Each other character is written through a charset writer and emitted as %XX per byte
 * in uppercase hex. The safe-character table and the fallback charset, which comes from the
 * microedition.encoding property or else UTF-8, are built into static fields on the first call.
 * When nothing changes, the input string itself is returned.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public final class UrlEncoder {
	private static boolean safeChars[];
	private static String charset = "";
	private static boolean needsInit = true;

	private UrlEncoder() {
	}

	public static String urlEncode(String s, String enc) {
		if( needsInit) {
			safeChars = new boolean[256];
			int k;
			// Each of these characters is positive, so every loop simply marks its plain code
			// range.
			for( k = 'a'>0 ? (int)'a' : 128+(int)'a';k <= ('z'>0 ? (int)'z' : 128+(int)'z');k ++ )
				safeChars[k] = true;
			for( k = 'A'>0 ? (int)'A' : 128+(int)'A';k <= ('Z'>0 ? (int)'Z' : 128+(int)'Z');k ++ )
				safeChars[k] = true;
			for( k = '0'>0 ? (int)'0' : 128+(int)'0';k <= ('9'>0 ? (int)'9' : 128+(int)'9');k ++ )
				safeChars[k] = true;
			safeChars[' '] = true;
			safeChars['-'] = true;
			safeChars['_'] = true;
			safeChars['.'] = true;
			safeChars['*'] = true;
			charset = System.getProperty("microedition.encoding");
			if( charset == null || charset.trim().length() == 0)
				charset = "UTF-8";
			needsInit = false;
		}
		boolean needToChange = false;
		// set once a plain character was appended; the writer is then recreated
		boolean wroteSafeChar = false;
		StringBuffer out = new StringBuffer( s.length());
		ByteArrayOutputStream buf = new ByteArrayOutputStream(10);
		OutputStreamWriter writer = null;
		try {
			// An unsupported enc falls back to the platform charset, which the writers recreated
			// below use too; if both fail, writer stays null.
			writer = new OutputStreamWriter(buf, enc);
		}
		catch (UnsupportedEncodingException ex) {
			try {
				enc = charset;
				writer = new OutputStreamWriter(buf, charset);
			}
			catch (UnsupportedEncodingException ex1) {
			}
		}
		for( int i = 0; i < s.length(); i++) {
			int c = (int) s.charAt( i);
			// Characters at 256 or above always take the encoding branch.
			if( c < 256 && safeChars[c]) {
				if( c == ' ') {
					c = '+';
					needToChange = true;
				}
				out.append((char)c);
				wroteSafeChar = true;
			} else {
				try {
					if (wroteSafeChar) {
						writer = new OutputStreamWriter(buf, enc);
						wroteSafeChar = false;
					}
					if( writer != null)
						writer.write( c);
					// A high surrogate followed by a low surrogate is written as a pair before the
					// flush, so both become one byte sequence, for example four bytes in UTF-8.
					if (c >= 0xD800 && c <= 0xDBFF) {
						if (i + 1 < s.length()) {
							int d = (int) s.charAt(i + 1);
							if (d >= 0xDC00 && d <= 0xDFFF) {
								writer.write(d);
								i++;
							}
						}
					}
					writer.flush();
				} catch (IOException e) {
					// On a write failure the pending bytes are dropped and the character adds
					// nothing to the output.
					buf.reset();
					continue;
				}
				byte[] ba = buf.toByteArray();
				for (int j = 0; j < ba.length; j++) {
					out.append('%');
					// For byte 0xE4 the high nibble 14 yields 'e', which is raised to 'E'. The &
					// 0xF masks the sign bits that >> copies from negative bytes.
					char ch = toHexDigit(16,(ba[j] >> 4) & 0xF);
					if (isAsciiLetter(ch))
						ch -= 32;
					out.append(ch);
					ch = toHexDigit(16, ba[j] & 0xF);
					if (isAsciiLetter(ch))
						ch -= 32;
					out.append(ch);
				}
				buf.reset();
				needToChange = true;
			}
		}
		return needToChange ? out.toString() : s;
	}

	private static boolean isAsciiLetter(char ch) {
		return (ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z') ? false : true;
	}

	/**
	 * Digits outside 0 to radix-1 return the zero char. Digits 10 to 15 map through 0x57 to 'a' to
	 * 'f', since 0x57 + 10 = 0x61.
	 */
	private static char toHexDigit(int radix, int digit) {
		if( digit >= radix || digit < 0)
			return 0;
		if( digit < 10)
			return (char)( 0x30 + digit);
		else
			return (char)( 0x57 + digit);
	}
}
