package els.android.asent.Adapter;

import android.util.SparseIntArray;

import els.android.asent.Helper.Slownik;

import java.text.Collator;
import java.util.ArrayList;

/**
 * Maps alphabet sections to list positions by binary search over items sorted by first letter.
 * mAlphaMap caches per letter: a value of 0 or more is an exact position, a negative value is a
 * known upper bound.
 */
public class AlphabetIndexerBase<T extends Slownik> {
	private SparseIntArray mAlphaMap;
	protected char[] mAlphabetArray;
	protected String mColumnIndex;
	protected ArrayList <T> mDataVector;
	private Collator mCollator;

	/**
	 * Constructs the indexer.
	 * 
	 * @param dataVector
	 *            the items of the list adapter.
	 * @param columnIndex
	 *            "" or "0" to index by Nazwa, anything else to index by Symbol
	 * @param alphabet
	 *            a string of all the alphabet to index for the
	 *            AlphabetIndexer.
	 */
	public AlphabetIndexerBase(ArrayList<T> dataVector , String columnIndex, String alphabet) {
		mDataVector = dataVector;
		mColumnIndex = columnIndex;
		mAlphabetArray = alphabet.toCharArray();
		// 26 is only the initial capacity. The map grows for alphabets with more letters.
		mAlphaMap = new SparseIntArray(26);
		mCollator = Collator.getInstance();
		// PRIMARY strength makes comparisons ignore case and accents.
		mCollator.setStrength(Collator.PRIMARY);
	}
	
	public void setVector(ArrayList<T> dataVector)
	{
		mDataVector = dataVector;
		// Cached positions refer to the old vector, so they must be dropped.
		mAlphaMap.clear();
	}

	/**
	 * Returns the position in the data list for the given letter, based on the
	 * section index of the letter's alphabetical ranking. eg, if A is the first
	 * letter in your alphabet, passing in "0" will give you the position of the
	 * first element that starts with "A"
	 * 
	 * @param coordSection
	 *            The user-touched position (0-25 for alphabet)
	 * @return position a position in the list data that starts with the item's
	 *         value in mAlphabetArray
	 */
	public int indexOf(int coordSection) {
		SparseIntArray alphaMap = mAlphaMap;
		ArrayList<T> dataVector = mDataVector;
		if (dataVector == null || mAlphabetArray == null) {
			return 0;
		}
		// Check bounds, return either start or end of list
		if (coordSection <= 0)
			return 0;
		// Indices past the end clamp to the last letter. For example, with "ABC", section 5 is
		// searched as 'C'.
		if (coordSection >= mAlphabetArray.length)
			coordSection = mAlphabetArray.length - 1;
		final int count = dataVector.size();
		final String letter = ("" + mAlphabetArray[coordSection]).toUpperCase();
		final char letterChar = letter.charAt(0); // use to add "B", etc to hash
		int startPos = 0;
		int endPos = count;
		// MIN_VALUE marks "not cached", because zero and negative values both carry meaning.
		final int alphaIndex = alphaMap.get(letterChar, Integer.MIN_VALUE);
		if (Integer.MIN_VALUE != alphaIndex) {
			if (alphaIndex >= 0) {
				return alphaIndex;
			} else {
				// A negative value is a known upper bound for the search
				endPos = -alphaIndex;
			}
		}

		if (coordSection > 0) {
			final char startLetter = mAlphabetArray[coordSection - 1];
			final int alphaStartPosIndex = alphaMap.get(("" + startLetter)
					.charAt(0), Integer.MIN_VALUE);
			if (alphaStartPosIndex != Integer.MIN_VALUE) {

				// if the last indexed letter != null, then reuse
				startPos = Math.abs(alphaStartPosIndex);
			} else
				startPos = 0;
		}
		// Do we have the position?
		int pos = (startPos + endPos) / 2;
		final int increment = 1;

		while (pos < endPos) { // don't start search with mid value, already
								// checked

			String curName;
			if(mColumnIndex.equals("") || mColumnIndex.equals("0"))
			 curName = dataVector.get(pos).Nazwa;
			else
			 curName = dataVector.get(pos).Symbol;
			if(curName == null)
			{
				// An item with a null name moves the probe back one slot. At slot 0 the search
				// stops there.
				if(pos != 0)
				{
					--pos; // backup a position if we get a deleted item
					continue;
				}
				else
					break;
			}

			final char curLetter = Character.toUpperCase(curName.charAt(0));

			if (curLetter != letterChar) {
				final int alphaStartPosIndex = alphaMap.get(curLetter,
						Integer.MIN_VALUE);

				// Keeps the lowest position seen for this letter as an upper bound for later
				// searches.
				if (alphaStartPosIndex == Integer.MIN_VALUE
						|| (Math.abs(alphaStartPosIndex) > pos))
					alphaMap.put(curLetter, -pos);

				// Compares the whole name to the single letter. For example, "Ab" vs "B" is below
				// it, so the search moves right.
				if (mCollator.compare(curName, letter) < 0) {
					startPos = pos + increment;
					if (startPos >= count) {
						pos = count;
						break;
					}
				} else {
					endPos = pos;
				}

				pos = (startPos + endPos) / 2;
			} else {
				// This is a match but maybe not the first one, so keep narrowing toward startPos.
				if (startPos != pos) {
					// Continue searching
					endPos = pos;
					pos = (startPos + endPos) / 2;
				} else {
					break;
				}
			}
		}
		alphaMap.put(letterChar, pos);
		return pos;
	}

	public int getPositionForSection(int section) {
		return indexOf(section);
	}
	/**
	 * Compares the raw first character exactly, without upper-casing. A character that matches no
	 * letter gives section 0.
	 */
	public int getSectionForPosition(int position) {
		int index = 0;
		for (int i = 0; i < mAlphabetArray.length; i++) {
			String name;
			if (mColumnIndex.equals("") || mColumnIndex.equals("0"))
				 name = mDataVector.get(position).Nazwa;
				else
				 name = mDataVector.get(position).Symbol;
			if (name == null)
				break;
			char a = name.charAt(0);
			if (mAlphabetArray[i] == a) {
				index = i;
				break;
			}
		}
		return index;
	}
}
