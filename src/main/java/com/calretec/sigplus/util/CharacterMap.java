package com.calretec.sigplus.util;

/**
 * The characters lcdWriteString draws, indexed by character code.
 */
public class CharacterMap
{
	/**
	 * A shared zero-size character is returned for unknown codes, so a caller never gets null.
	 */
	private static final BitmapCharacter Empty = new BitmapCharacter(0, 0, new byte[0]);

	private BitmapCharacter[] characters;

	/**
	 * characters[code] is the character for that code; a missing or null entry is empty.
	 */
	public CharacterMap(BitmapCharacter[] characters)
	{
		// The array is kept as given, not copied, so later changes to it show through.
		this.characters = characters;
	}

	public BitmapCharacter lookupCharacter(short code)
	{
		// A negative code, a code past the end, or a null slot all give Empty.
		if(code < 0 || code >= characters.length || characters[code] == null)
			return Empty;
		return characters[code];
	}
}
