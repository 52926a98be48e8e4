package de.callavan.lotto.gui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.IdRes;
import app.resources2.LayoutRes;
import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.util.AppUtils;

/**
 * Rows show a provider name and a check mark. The check is placed by comparing provider ids, not
 * references.
 */
public class ProviderAdapter extends ArrayAdapter<LottoProvider> {
	private LottoProvider selectedProvider;
	private Activity activity;

	public ProviderAdapter(Activity activity, int resource, LottoProvider selectedProvider) {
		super(activity, resource);
		this.activity = activity;
		this.selectedProvider = selectedProvider;
        // With notify off, adding items does not refresh the list; callers must call
        // notifyDataSetChanged.
        this.setNotifyOnChange(false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : activity.getLayoutInflater().inflate(LayoutRes.provider_row, parent, false);
		final LottoProvider provider = getItem(position);
		// The row carries its provider as tag, so listeners can read it from the view.
		v.setTag(provider);
		
		final TextView nameView = (TextView) v.findViewById(IdRes.provider_row_name);
		nameView.setText(provider.getProviderName());
		// Providers outside the block get a separate color, but only while online delivery is
		// activated.
		int color = AppUtils.isOnlineDeliveryActivated() && !provider.isMemberOfLottoBlock() ? ColorRes.provider_select_row_name_lottoland : ColorRes.provider_select_row_name;
		nameView.setTextColor(activity.getResources().getColor(color));

		final ImageView selImg = (ImageView) v.findViewById(IdRes.provider_row_selection);
		// A null selectedProvider leaves every row unchecked.
		if ((selectedProvider != null) && selectedProvider.getProviderId() == provider.getProviderId()) {
			selImg.setImageResource(DrawableRes.check);
			selImg.setVisibility(View.VISIBLE);
		} else {
			// Recycled rows may still show an earlier check, so the else branch must hide it.
			selImg.setVisibility(View.INVISIBLE);
		}
		
		return v;
	}	    
}
