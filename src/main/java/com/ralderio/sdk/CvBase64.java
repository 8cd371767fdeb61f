package com.ralderio.sdk;

class CvBase64
{
	private static final char [] ALPHABET = { 'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z','a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z','0','1','2','3','4','5','6','7','8','9','+','/' };
	/**
	 * Characters outside the alphabet decode as 0. A character at or above 128 throws
	 * ArrayIndexOutOfBoundsException, which decode does not catch.
	 */
	private static int [] DECODE_TABLE = new int [ 128 ];

	static
	{
		for ( int i = 0 ; i < ALPHABET.length ; i++ )
		{
			DECODE_TABLE [ ALPHABET [ i ] ] = i;
		}
	}

	public static String encode( byte [] data )
	{
		int s = data.length;
		// Each group of 3 bytes, including a partial last group, becomes 4 characters. For
		// example, 5 bytes give 8 characters.
		char [] c = new char [ ( s + 2 ) / 3 * 4 ];

		int i = 0, j = 0;
		while( i < s )
		{
			int b0 = data [ i++ ] & 0xff;
			int b1 = i < s ? data [ i++ ] & 0xff : 0;
			int b2 = i < s ? data [ i++ ] & 0xff : 0;
			c [ j++ ] = ALPHABET [ ( b0 >> 2 ) & 0x3f ];
			c [ j++ ] = ALPHABET [ ( ( b0 << 4 ) | ( b1 >> 4 ) ) & 0x3f ];
			c [ j++ ] = ALPHABET [ ( ( b1 << 2 ) | ( b2 >> 6 ) ) & 0x3f ];
			c [ j++ ] = ALPHABET [ b2 & 0x3f ];
		}
		// Case 1 falls through into case 2, so remainder 1 writes two '=' and remainder 2 writes
		// one.
		switch( s % 3 )
		{
			case 1: c [ --j ] = '=';
			case 2: c [ --j ] = '=';
		}
		return new String(c);
	}

	public static String encodeUrlSafe( byte [] data )
	{
		char [] c = encode(data).toCharArray();
		for ( int i = 0 ; i < c.length ; i++ )
		{
			switch ( c [ i ] )
			{
				case '+': c [ i ] = '-'; break;
				case '/': c [ i ] = '_'; break;
				// '~' stands in for '=' padding, and decodeUrlSafe maps it back.
				case '=': c [ i ] = '~'; break;
			}
		}
		return new String(c);
	}

	public static byte[] decode( String s )
	{
		byte [] data = null;
		try
		{
			int p = s.endsWith( "==" ) ? 2 : s.endsWith( "=" ) ? 1 : 0;
			// This assumes the length is a multiple of 4. For example, "TWFu" gives 3 bytes and
			// "TWE=" gives 2.
			data = new byte [ s.length()*3/4 - p ];
			for ( int i = 0, j = 0 ; i < s.length() ; i += 4 )
			{
				int a0 = DECODE_TABLE [ s.charAt( i ) ];
				int a1 = DECODE_TABLE [ s.charAt( i + 1 ) ];
				data [ j++ ] = (byte) ( ( ( ( a0 << 2 ) | ( a1 >> 4 ) ) & 0xff ) );
	            // Stopping here means padding characters are never looked up.
	            if( j >= data.length ) break;
				int a2 = DECODE_TABLE [ s.charAt( i + 2 ) ];
				data [ j++ ] = (byte) ( ( ( ( a1 << 4) | ( a2 >> 2 ) ) & 0xff ) );
	            if( j >= data.length ) break;
				int a3 = DECODE_TABLE [ s.charAt( i + 3 ) ];
				data [ j++ ] = (byte) ( ( ( ( a2 << 6 ) | a3 ) & 0xff ) );
			}
		}
		catch ( StringIndexOutOfBoundsException ex )
		{
			// A truncated last group gives null instead of a partial result.
			data = null;
		}
		return data;
	}

	public static byte[] decodeUrlSafe( String s )
	{
		char [] c = s.toCharArray();
		for ( int i = 0 ; i < c.length ; i++ )
		{
			switch ( c [ i ] )
			{
				case '-': c [ i ] = '+'; break;
				case '_': c [ i ] = '/'; break;
				case '~': c [ i ] = '='; break;
			}
		}
		return decode(new String(c));
	}

}
