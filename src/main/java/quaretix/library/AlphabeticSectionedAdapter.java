package quaretix.library;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayAdapter of strings with one fast-scroll section per run of items sharing an upper-cased
 * first letter. Sections are rebuilt on every data change (add, sort, ...), so they follow the
 * current order; sorted items give one section per letter.
 */
public class AlphabeticSectionedAdapter extends ArrayAdapter<String> implements SectionIndexer {

	private String[] mSections;
	private int[] mSectionPositions;

	public AlphabeticSectionedAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
		buildSections();
	}

	@Override
	public void notifyDataSetChanged() {
		buildSections();
		super.notifyDataSetChanged();
	}

	private void buildSections() {
		ArrayList<String> sections = new ArrayList<String>();
		ArrayList<Integer> positions = new ArrayList<Integer>();
		final int count = getCount();
		for (int i = 0; i < count; i++) {
			String item = getItem(i);
			String letter = item.length() > 0 ? item.substring(0, 1).toUpperCase() : "";
			// A new section starts where the letter differs from the previous item's.
			if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(letter)) {
				sections.add(letter);
				positions.add(i);
			}
		}
		mSections = sections.toArray(new String[sections.size()]);
		mSectionPositions = new int[positions.size()];
		for (int i = 0; i < mSectionPositions.length; i++) {
			mSectionPositions[i] = positions.get(i);
		}
	}

	@Override
	public Object[] getSections() {
		return mSections;
	}

	@Override
	public int getPositionForSection(int section) {
		if (mSectionPositions.length == 0) {
			return 0;
		}
		// Out-of-range sections map to the nearest existing one.
		section = Math.max(0, Math.min(section, mSectionPositions.length - 1));
		return mSectionPositions[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		// The last section starting at or before the position.
		int section = 0;
		while (section + 1 < mSectionPositions.length && mSectionPositions[section + 1] <= position) {
			section++;
		}
		return section;
	}
}
