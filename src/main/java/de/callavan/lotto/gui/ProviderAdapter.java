/*
 * Renders LottoProvider items as list rows showing the provider name, a name color and a check
 * mark on the selected provider. Automatic change notification is off, so callers must call
 * notifyDataSetChanged after changing the items.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.util.AppUtils;

public class ProviderAdapter extends ArrayAdapter<LottoProvider> {
	private LottoProvider selectedProvider;
	private Activity activity;

	public ProviderAdapter(Activity activity, int resource, LottoProvider selectedProvider) {
		super(activity, resource);
		this.activity = activity;
		this.selectedProvider = selectedProvider;
        this.setNotifyOnChange(false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused. The check mark is therefore set explicitly in both branches so
		// that no state is left over from an earlier provider.
		View v = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.provider_row, parent, false);
		final LottoProvider provider = getItem(position);
		// Storing the provider as the tag lets code holding only the row view read its provider
		// back.
		v.setTag(provider);
		
		final TextView nameView = v.findViewById(R.id.provider_row_name);
		nameView.setText(provider.getProviderName());
		// The Lottoland name color applies only while online delivery is on and the provider is
		// not a member of the lotto block.
		int color = AppUtils.isOnlineDeliveryActivated() && !provider.isMemberOfLottoBlock() ? R.color.provider_select_row_name_lottoland : R.color.provider_select_row_name;
		nameView.setTextColor(activity.getResources().getColor(color));

		final ImageView selImg = v.findViewById(R.id.provider_row_selection);
		// Providers are matched by id, not by reference, so a different object with the same id
		// still shows the check. INVISIBLE keeps the image's space so that row layouts line up.
		if ((selectedProvider != null) && selectedProvider.getProviderId() == provider.getProviderId()) {
			selImg.setImageResource(R.drawable.check);
			selImg.setVisibility(View.VISIBLE);
		} else {
			selImg.setVisibility(View.INVISIBLE);
		}
		
		return v;
	}	    
}
