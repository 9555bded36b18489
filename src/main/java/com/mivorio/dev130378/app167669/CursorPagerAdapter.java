package com.mivorio.dev130378.app167669;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * One page per cursor row; createFragment builds the page from the cursor moved to its row.
 */
public abstract class CursorPagerAdapter extends FragmentStatePagerAdapter {
	protected final Cursor cursor;

	public CursorPagerAdapter(Context context, FragmentManager fm, Cursor cursor) {
		super(fm);
		this.cursor = cursor;
	}

	public abstract Fragment createFragment(Cursor cursor);

	@Override
	public int getCount() {
		return cursor == null ? 0 : cursor.getCount();
	}

	@Override
	public Fragment getItem(int position) {
		cursor.moveToPosition(position);
		return createFragment(cursor);
	}
}
