/*
 * Binds a list of apps to rows that each show an icon, a label and a checkbox, and writes checkbox
 * changes straight into a selection vector owned by the caller. Construction fills a static list
 * of package prefixes. In social mode it then narrows the rows to apps whose package starts with
 * any of those prefixes. Each getView call reuses or inflates a row, loads the icon through the
 * package manager and sets the checkbox from the selection vector. Only then does it attach a
 * listener that adds or removes that row's package. The caller reads the same vector afterwards,
 * so nothing is handed back.
 */
package com.dallatra.callernamespeaker.flashoncallsms;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatra.callernamespeaker.R;

import java.util.Vector;

/**
 * Raw ArrayAdapter used for its view plumbing only; rows come from appInfos through the overridden
 * getCount and getView, not from the superclass's item list.
 */
public class AppListAdapter extends ArrayAdapter {
	private Context context;
	private PackageManager packageManager;
	private Vector<AppInfo> appInfos = new Vector<AppInfo>();
	private Vector<String> selectedPackages = new Vector<String>();
	/**
	 * Prefix list shared by all instances; package names are matched against it by prefix, not by
	 * equality.
	 */
	private static Vector<String> socialAppPackages = new Vector<String>();

	boolean showSocialOnly;

	/**
	 * With showSocialOnly, rows are the apps whose package starts with a listed prefix, held in
	 * a new vector. Otherwise the caller's vector is shared. selectedPackages is always the
	 * caller's vector, so checkbox changes land there.
	 */
	public AppListAdapter(Context context, int textViewResourceId,
			Vector<AppInfo> appInfos, Vector<String> selectedPackages,
			boolean showSocialOnly) {
		// The superclass gets no items, so getCount below must supply the row count.
		super(context, textViewResourceId);

		this.context = context;
		packageManager = context.getPackageManager();

		// Must run before the filter below, which reads socialAppPackages.
		initSocialPackages();
		// Assigned before filtering because filterSocialApps reads this field; in social mode it
		// is then replaced by the filter's result.
		this.appInfos = appInfos;

		this.showSocialOnly = showSocialOnly;

		if (showSocialOnly) {
			this.appInfos = filterSocialApps();
		}

		this.selectedPackages = selectedPackages;
	}

	/**
	 * Keeps list order. A package such as com.facebook.katana passes on the com.facebook prefix;
	 * one that matches no prefix is dropped.
	 */
	private Vector<AppInfo> filterSocialApps() {
		Vector<AppInfo> infos = new Vector<AppInfo>();
		for (int i = 0; i < appInfos.size(); i++) {
			if (startsWithAny(socialAppPackages, appInfos.get(i)
					.getPackageName())) {
				infos.add(appInfos.get(i));
			}
		}
		return infos;
	}

	/**
	 * Returns true at the first prefix that packageName starts with, and false if none does or the
	 * list is empty.
	 */
	private boolean startsWithAny(Vector<String> strings, String packageName) {
		boolean result = false;
		for (int i = 0; i < strings.size(); i++)
			if (packageName.startsWith(strings.get(i))) {
				result = true;
				break;
			}
		return result;
	}

	private void initSocialPackages() {
		socialAppPackages.add("com.facebook");
		socialAppPackages.add("com.twitter");
		socialAppPackages.add("com.instagram");
		socialAppPackages.add("com.linkedin");
		socialAppPackages.add("com.pinterest");
		socialAppPackages.add("com.tumblr");

		socialAppPackages.add("com.whatsapp");
		socialAppPackages.add("com.viber");
		socialAppPackages.add("jp.naver.line");
		socialAppPackages.add("com.skype");
		socialAppPackages.add("com.tencent.mm");
		socialAppPackages.add("com.kakao.talk");
		socialAppPackages.add("com.yahoo.mobile");
		socialAppPackages.add("com.bbm");
		socialAppPackages.add("com.google.android.apps.plus");
		socialAppPackages.add("com.google.android.gm");
		socialAppPackages.add("com.talkray.client");

		socialAppPackages.add("com.imo.android.imoim");
		socialAppPackages.add("org.telegram.messenger");

		socialAppPackages.add("com.bsb.hike");
		socialAppPackages.add("kik.android");
		socialAppPackages.add("com.snapchat.android");

	}

	/**
	 * In social mode this is the filtered count: 40 installed apps with 3 social ones give 3 rows.
	 */
	public int getCount() {
		return appInfos.size();
	}

	public View getView(final int position, View view, ViewGroup parent) {
		// Inflates a row only when no recycled view is passed in; otherwise every child below is
		// rebound on the old view.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.single_app_info_view, null);
		}

		Log.d("get view ", "getView " + position);
		Drawable deviderDrawable = null;
		// The divider bitmap is decoded anew on each bind and set as this row's divider
		// background.
		Bitmap bmImg = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.apps_devider_line);
		deviderDrawable = new BitmapDrawable(context.getResources(), bmImg);

		ImageView icon = (ImageView) view.findViewById(R.id.appIcon);
		TextView label = (TextView) view.findViewById(R.id.appName);
		final CheckBox checkBox = (CheckBox) view
				.findViewById(R.id.checkBoxApp);
		LinearLayout deviderLayout = (LinearLayout) view
				.findViewById(R.id.deviderLayout);

		deviderLayout.setBackgroundDrawable(deviderDrawable);

		// If the package can no longer be found, the stack trace is printed and the icon view
		// keeps whatever image it held before.
		try {

			icon.setImageDrawable(packageManager.getApplicationIcon(appInfos
					.get(position).getPackageName()));

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		label.setText(appInfos.get(position).getLabel());
		// detach the listener so recycled views don't fire it while being bound
		checkBox.setOnCheckedChangeListener(null);
		// Checked state comes only from the shared selection vector, so a recycled row never
		// carries over its previous row's state.
		if (selectedPackages.contains(appInfos.get(position).getPackageName()))
			checkBox.setChecked(true);
		else
			checkBox.setChecked(false);

		// The listener captures this bind's position; each rebind replaces it, so a toggle always
		// acts on the app the row now shows.
		checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							// Appends to the caller's vector with no duplicate check; the remove
							// branch below takes out the first equal entry.
							selectedPackages.add(appInfos.get(position)
									.getPackageName());
							Log.d("selected apps..........",
									".... " + selectedPackages.size());
							Toast.makeText(context,
									"" + appInfos.get(position).getLabel()
											+ " added ..", Toast.LENGTH_SHORT)
									.show();
						} else if (!isChecked) {
							selectedPackages.remove(appInfos.get(position)
									.getPackageName());

							Log.d("selected apps..........",
									".... " + selectedPackages.size());
							Toast.makeText(context,
									"" + appInfos.get(position).getLabel()
											+ " removed ..", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});

		return view;
	}
}
