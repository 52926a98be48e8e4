/*
 * A dialog that lists lottery providers for the user to pick, with an optional filter that keeps
 * only providers able to scan a normal Schein. onCreate builds one provider instance for each
 * class name in LottoProvider.providerClassNames, sorts them by region-like name, fills the
 * adapter and preselects the current provider. A row click asks the optional listener whether the
 * choice may proceed, then shows a confirmation box. Only its positive button reports the provider
 * to the listener and closes this dialog. The provider field is shared by the preselection, the
 * back key and the click handling.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProviderSelectDialog extends Dialog implements AdapterView.OnItemClickListener {

    private static final String TAG = AppUtils.getClassTag(ProviderSelectDialog.class);

    /**
     * Starts as the provider passed in, which may be null, and is overwritten by each clicked row.
     */
    private LottoProvider provider = null;
    
    private Activity activity = null;

    private ProviderSelectionListener selectionListener = null;
    
    private boolean showTitleAddition = false;
    
    /**
     * Set only by the five-argument constructor; the other constructor leaves it false, so every
     * provider is listed.
     */
    private boolean normalScheinScanOnly;

    public ProviderSelectDialog(Activity parent, LottoProvider provider, boolean showTitleAddition, ProviderSelectionListener listener) {
        super(parent);
        initialize(parent, provider, showTitleAddition, listener);
    }
    
    public ProviderSelectDialog(Activity parent, LottoProvider provider, boolean showTitleAddition, ProviderSelectionListener listener, boolean normalScheinScanOnly) {
        super(parent);
        initialize(parent, provider, showTitleAddition, listener);
        this.normalScheinScanOnly = normalScheinScanOnly;
    }

    @Override
    public void onBackPressed() {
        // Back closes the dialog only once a provider exists, either passed in or set by an
        // earlier row click, so a first-time choice cannot be skipped this way.
        if(provider != null) {
            dismiss();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The dialog draws its own title view, so the window title is turned off before the
        // content is set.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.provider_select_dialog);
        
        // set dialog title
        String title = activity.getString(R.string.provider_select_title);
        // The addition is placed two line breaks below the base title text.
        if(showTitleAddition) {
            title += "\n\n" +  
                activity.getString(R.string.provider_select_title_addition);
        }
        ((TextView)findViewById(R.id.provider_select_title)).setText(title);
        
        // initialize list
        ListView list = findViewById(R.id.provider_select_list);
        ProviderAdapter providerAdapter = new ProviderAdapter(activity, R.layout.provider_row, provider);
        list.setAdapter(providerAdapter);
        
        List<LottoProvider> providers = new ArrayList<LottoProvider>();
        
        // A provider class that cannot be created is logged and skipped, so the list can be
        // shorter than the class-name array.
        for(int i=0;i<LottoProvider.providerClassNames.length;i++) {
            final String providerClassName = LottoProvider.providerClassNames[i];
            LottoProvider providerInstance;
            try {
                providerInstance = LottoProvider.createLottoProviderClassFromName(providerClassName);
            } catch (Exception e) {
                Log.e(TAG, "Creating a LottoProvider for class " + providerClassName + " failed.", e);
                continue;
            }
            // With the filter off every created provider is kept; with it on, only those whose
            // supportsNormalScheinScan returns true.
            if(!normalScheinScanOnly || providerInstance.supportsNormalScheinScan()) {
                providers.add(providerInstance);
            }
        }
        
        Collections.sort(providers, new Comparator<LottoProvider>() {
            @Override
            public int compare(LottoProvider lp1, LottoProvider lp2) {
                /*
                 * the lotto provider name has either the form
                 * 
                 * "Bundesland" or 
                 * "Lotto Bundesland"
                 * 
                 * -> comparison has to start AFTER "Lotto " if existing
                 * 
                 * -> WEST-Lotto is sorted as NRW
                 */ 
                String providerName1 = lp1.getProviderName();
                String providerName2 = lp2.getProviderName();
                // Example: "Lotto Bayern" becomes "Bayern" before the comparison, while a name
                // without the prefix is compared as it is.
                if(providerName1.startsWith("Lotto ")) {
                    providerName1 = providerName1.substring("Lotto ".length());
                }
                if(providerName2.startsWith("Lotto ")) {
                    providerName2 = providerName2.substring("Lotto ".length());
                }
                // Any name starting with "West-Lotto" is compared as "Nordrhein", so it sorts
                // among the names beginning with N.
                if(providerName1.startsWith("West-Lotto")) {
                    providerName1 = "Nordrhein"; 
                }
                if(providerName2.startsWith("West-Lotto")) {
                    providerName2 = "Nordrhein"; 
                }
                // Plain String.compareTo, so the order is case-sensitive and follows character
                // codes.
                return providerName1.compareTo(providerName2);
            }
        });
        
        // Stays -1 when no provider was passed in or no listed provider has the same id; the list
        // is then not scrolled.
        int selectedProviderListIndex = -1;
        for(int i=0;i<providers.size();i++) {
            providerAdapter.add(providers.get(i));
            // Providers are matched by id, not by object identity, because the listed ones are
            // fresh instances.
            if(provider != null && provider.getProviderId() == providers.get(i).getProviderId()) {
                selectedProviderListIndex = i;
            }
        }
        providerAdapter.notifyDataSetChanged();
        
        if(selectedProviderListIndex > -1) {
            list.setSelection(selectedProviderListIndex);
        }
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The provider is read from the tag of the clicked row view, not from the position, and is
        // stored before the listener or the user confirms.
        provider = (LottoProvider)view.getTag();
        if(provider == null) {
            Log.e(TAG, "Didn't get a LottoProvider in onItemClick()");
            return;
        }
        
        if(selectionListener != null) {
            // A listener that returns false stops the selection before any confirmation is shown;
            // the dialog stays open.
            if(!selectionListener.acceptSelection(provider)) {
                return;
            }
        }
        
        new AlertDialog.Builder(activity)
        .setMessage(String.format(activity.getString(R.string.provider_select_confirmation), provider.getProviderName()))
        .setPositiveButton(R.string.misc_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if(selectionListener != null) {
                    // Only a confirmed choice reaches the listener, and this dialog closes even
                    // when no listener is set.
                    selectionListener.onProviderSelected(provider);
                }
                dismiss();
            }
        })
        .setNegativeButton(R.string.misc_back, new DialogInterface.OnClickListener() {
            // Going back from the confirmation leaves the picker open for another choice.
            public void onClick(DialogInterface dialog, int whichButton) {
                // ignore
            }
        })
        .show();
    }

	
	/**
	 * Shared by both constructors; the filter flag is set separately after this call.
	 */
	private void initialize(Activity parent, LottoProvider provider, boolean showTitleAddition, ProviderSelectionListener listener) {
		this.activity = parent;
		this.provider = provider;
		this.showTitleAddition = showTitleAddition;
		this.selectionListener = listener;
	}


}
