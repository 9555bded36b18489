/*
 * Shows a grid of buttons and starts the activity whose class name sits at the clicked position in
 * the activity_000_classes array, with the button title taken from activity_000_titles at the same
 * position. onCreate sets up the action bar in one of two modes chosen by simpleActionBar, sets
 * the grid's column count, attaches a DashboardAdapter and registers this activity as the click
 * listener, then hands the root layout to ActivityLifecycleHelper and shows the EULA. Each
 * lifecycle callback also notifies ActivityLifecycleHelper. The adapter built in onCreate is
 * refreshed in onResume and released in onDestroy.
 */
package com.mivorio.dev130378.app167669;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Dashboard screen showing a grid of buttons, each launching one of the app's activities.
 */
public class Dashboard_000 extends SherlockActivity 
		implements AdapterView.OnItemClickListener, DashboardLifecycleListener {

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, Dashboard_000.class);
		// mark the intent as "clear top" (pops any intermediate activities from the back stack if this one already exists)
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * Reads the same class-name array that onItemClick indexes, so callers of this listener method
	 * see the entries in the order used for launching.
	 */
	@Override
	public String[] getClassNamesArray(Context context) {
		return context.getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Resource id of that same array, for callers that load it themselves.
	 */
	public int getClassNamesArrayResId() {
		return R.array.activity_000_classes;
	}
	
	/**
	 * -1 means the style is not yet resolved; onCreate fills it from the theme only in the
	 * non-simple mode, and onStart reapplies the stored value.
	 */
	int actionBarStyle = -1;

	/**
	 * Chooses between a fixed title with the home button disabled (true) and a themed bar whose
	 * home-as-up setting comes from gridSettings (false).
	 */
	private boolean simpleActionBar = true;
	private boolean rootViewEnabled = true;
	private boolean shareMenuEnabled = true;
	private DashboardAdapter adapter = null;
	/**
	 * Static, so every instance of this activity shares it; it is consulted only in the non-simple
	 * action bar mode.
	 */
	private static HomeAsUpHelper gridSettings = new HomeAsUpHelper();
	private ImageView backgroundImage;

	@Override
	public void onBackPressed() {
		// The helper is notified before the default handling finishes the activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_000_layout);
		// Only on API 10 and below is the slide animation set here; for example, API 10 gets
		// slide_in_left/slide_out_right, while API 11 and above keep the default transition.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			int transitionIn = R.anim.slide_in_left;
			int transitionOut = R.anim.slide_out_right;
			overridePendingTransition(transitionIn, transitionOut);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			if (simpleActionBar) {
				ActionBarHelper.setupHomeButton(actionBar, true, false);
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
				actionBar.setHomeButtonEnabled(false);
			} else {
				if (this.actionBarStyle == -1) {
					this.actionBarStyle = ActionBarHelper.getThemeId(this);
				}
				ActionBarHelper.setupHomeButton(actionBar, false, gridSettings.shouldUseHomeAsUp(this, "button_grid"));
				ActionBarHelper.applyTheme(this, actionBar, actionBarStyle);
			}
		}

		GridView grid = (GridView) findViewById(R.id.gridview);
		if (grid != null) {
			Resources res = getResources();
			if (res != null) {
				// The column count comes from an integer resource, so it can differ per
				// configuration qualifier.
				grid.setNumColumns(res.getInteger(R.integer.dashboard_button_columns));
				String strColumns = "columns are " + res.getInteger(R.integer.dashboard_button_columns);
			} else {
				// Without resources, column setup is handed to a DashboardLayoutListener that runs
				// once layout happens.
				ViewTreeObserver vto = grid.getViewTreeObserver();
	        	vto.addOnGlobalLayoutListener(new DashboardLayoutListener(this));
			}
			adapter = new DashboardAdapter(this);
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(this);
		}
		if (rootViewEnabled) {
			// RootView must be a LinearLayout in the layout, or this cast throws
			// ClassCastException.
			ActivityLifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.RootView));
		}
		// Runs on every onCreate, including when the activity is recreated.
		EulaChecker.showEula(this);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {

		// Only id 0 is built here; any other id goes to the platform default, which returns null
		// for ids it does not know.
		case 0:
			dialog =  DialogFactory.createDialog(this);
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		// The share menu is inflated before the default menu, so its items come first.
		if (shareMenuEnabled) {
			inflater.inflate(R.menu.dashboard_options_menu, menu);
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					// The provider ranks share targets using history kept in this file.
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(IntentHelper.createShareIntent(this));
				}
			}
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// The helper is notified first; afterwards the adapter is released and the background
		// image's drawables are cleared so the view no longer holds them.
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		adapter.release();
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		String message = "onListItemClick: " + position;
		String[] titles = getResources().getStringArray(R.array.activity_000_titles);
		String[] names = getResources().getStringArray(R.array.activity_000_classes);
		// The title is read before the bounds check, so the titles array needs an entry for every
		// grid position; for example, with 5 titles and 4 class names, position 4 reads a title
		// and then launches nothing.
		String buttonTitle = titles[position];
		if (position < names.length) {
			String classname = names[position];
			ActivityLauncher.launchActivityByName(this, classname, buttonTitle);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		// ActionBarHelper gets the first chance at the item; the superclass handles it only if the
		// helper did not.
		boolean isHandled = ActionBarHelper.handleOptionsItem(this, item);
		return isHandled || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is refreshed each time the screen returns to the foreground.
		adapter.refresh(this);
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!simpleActionBar) {
			// Reapplies the style resolved in onCreate; in the simple mode nothing is themed.
			ActionBarHelper.updateTheme(getSupportActionBar(), actionBarStyle);
		}
		ActivityLifecycleHelper.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityLifecycleHelper.onStop(this);
	}
}
