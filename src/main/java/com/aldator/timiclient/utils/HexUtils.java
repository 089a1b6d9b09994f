/*
 * Converts a byte array to a lowercase hexadecimal string with two characters per byte.
 */
package com.aldator.timiclient.utils;

public class HexUtils
{
  private static String hexDigits = "0123456789ABCDEF";

  public static String toHex(byte[] bytes)
  {
    StringBuilder builder = new StringBuilder("");
    // Null or empty input yields null, not an empty string.
    if ((bytes == null) || (bytes.length <= 0))
      return null;
    int length = bytes.length;
    for (int i = 0; i < length; i++)
    {
      // Masking with 0xFF maps negative bytes into 0–255, so -1 becomes ff.
      String str = Integer.toHexString(bytes[i] & 0xFF);
      // pad single-digit values with a leading zero
      if (str.length() < 2)
        builder.append(0);
      builder.append(str);
    }
    return builder.toString();
  }
}
