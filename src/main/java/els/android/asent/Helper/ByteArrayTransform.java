/*
 * Static helpers that turn bytes into lowercase hex characters and back, and turn a String into
 * one byte per char using a fixed table for selected code points.
 */
package els.android.asent.Helper;

public class ByteArrayTransform 
{
	
	 private static final char[] kDigits = {'0', '1', '2', '3', '4', '5', '6',
	        '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	 public static char[] bytesToHex(byte[] input)
	 {
		int length = input.length;
	    char[] output = new char[length * 2];
	    
	    int i, j;
	    for (i = 0, j = 0; i < length; i++) 
	    {
	      // Makes the byte unsigned, 0 to 255. For example, byte -1 becomes 255 and yields ff, and
	      // byte 10 yields 0a.
	      int current = input[i] >= 0 ? input[i] : input[i] + 256;
	      output[j++] = kDigits[current >> 4];
	      output[j++] = kDigits[current & 15];
	    }
	    
	    return output;
	 }
		
	 public static byte[] hexToBytes(char[] hex)
	 {
		 // An odd trailing character is ignored; for example, abc gives one byte.
		 int length = hex.length / 2;
		 byte[] raw = new byte[length];

		 for (int i = 0; i < length; i++) 
		 {
			 int high = Character.digit(hex[i * 2], 16);
			 int low = Character.digit(hex[i * 2 + 1], 16);
		
			 int value = (high << 4) | low;
		
			 // Folds 128 to 255 into the signed byte range. For example, ff gives 255 and then -1,
			 // while 7f stays 127.
			 if (value > 127) 
			 {
				 value -= 256;
			 }		
			
			 raw[i] = (byte) value;			
		 }
		 
		 return raw;
	}
	
	public static byte[] hexToBytes(String str)
	{
	    return hexToBytes(str.toCharArray());
	}

	// maps Polish diacritics to ISO-8859-2, other characters are truncated to a byte
	public static byte[] unicodeToISO(String str)
	{
		char[] hex = str.toCharArray();
		// The output has the same length as the char array, one byte per char, so a surrogate pair
		// gives two bytes.
		byte[] raw = new byte[hex.length];

		for (int i = 0; i < hex.length; i++)
		{
			switch( hex[i])
			{
				case 0x0141:
				{
					raw[i] = (byte)0xA3;
					break;
				}
				case 0x0143:
				{
					raw[i] = (byte)0xD1;
					break;
				}
				case 0x015A:
				{
					raw[i] = (byte)0xA6;
					break;
				}
				case 0x0179:
				{
					raw[i] = (byte)0xAC;
					break;
				}
				case 0x017B:
				{
					raw[i] = (byte)0xAF;
					break;
				}

				case 0x0104:
				{
					raw[i] = (byte)0xA1;
					break;
				}
				case 0x0106:
				{
					raw[i] = (byte)0xC6;
					break;
				}
				case 0x0118:
				{
					raw[i] = (byte)0xCA;
					break;
				}
				case 0x0105: // lower case
				{
					raw[i] = (byte)0xB1;
					break;
				}
				case 0x0107:
				{
					raw[i] = (byte)0xE6;
					break;
				}
				case 0x0142:
				{
					raw[i] = (byte)0xB3;
					break;
				}
				case 0x0144:
				{
					raw[i] = (byte)0xF1;
					break;
				}
				case 0x0119:
				{
					raw[i] = (byte)0xEA;
					break;
				}
				case 0x015B:
				{
					raw[i] = (byte)0xB6;
					break;
				}
				case 0x017A:
				{
					raw[i] = (byte)0xBC;
					break;
				}
				case 0x017C:
				{
					raw[i] = (byte)0xBF;
					break;
				}

				default:
				{
					// Chars outside the table keep only their low 8 bits; for example, 'A' stays
					// 0x41 and 0x0263 becomes 0x63.
					raw[i] = (byte)hex[i];
					break;
				}
			}
		}

		return raw;
	}	

}
