package com.beltator.prismmarathinatakvideo;

import android.app.Fragment;
import android.content.Context;
import android.view.View;

import com.beltator.prismmarathinatakvideo.db.DbConnection;

/**
 * Base of the app's fragments: the activity they are attached to, their view and the database.
 */
public class FragmentMeta extends Fragment {
	public MainActivity activity;
	public View v;
	public DbConnection dbC;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (MainActivity) context;
		dbC = activity.app.conn;
	}
}
