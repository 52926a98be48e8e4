/*
 * Binds ShareDialog's candidate activities to rows showing each one's label and icon from the
 * package manager. The row view's tag holds its ResolveInfo so that ShareDialog.onItemClick can
 * read it back.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.callavan.lotto.util.AppUtils;


public class ShareTargetAdapter extends ArrayAdapter<ResolveInfo> {

	private static final String TAG = AppUtils.getClassTag(ShareTargetAdapter.class);

	private Activity activity;
	private PackageManager packageManager;

	public ShareTargetAdapter(Activity activity, int resource) {
		super(activity, resource);
		this.activity = activity;
		// Adds do not notify; ShareDialog adds every target and then calls notifyDataSetChanged
		// once.
		super.setNotifyOnChange(false);
		this.packageManager = activity.getPackageManager();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null) convertView = activity.getLayoutInflater().inflate(R.layout.share_action_provider_row, parent, false);
		ResolveInfo resolveInfo = this.getItem(position);
		// The tag is overwritten on every bind, so a recycled row always carries the item now
		// shown at its position.
		convertView.setTag(resolveInfo);
		TextView label = (TextView)convertView.findViewById(R.id.provider_row_name);

		label.setText(resolveInfo.loadLabel(packageManager));
		ImageView icon = (ImageView)convertView.findViewById(R.id.provider_row_icon);
		icon.setImageDrawable(resolveInfo.loadIcon(packageManager));

		return convertView;
	}
}
