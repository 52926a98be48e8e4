/*
 * Dialog that shows a title, an optional icon and one line per map entry, with values rendered as
 * HTML. onCreate sets up the header and calls setProperties, which rebuilds the lines. Keys
 * starting with $TAB make a two-column line from a tab-separated value; other keys make a
 * name/value line. Clicks on name or value text go to the optional TextViewCallback.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import java.util.Iterator;
import java.util.Map;

public class PropertiesDialog extends Dialog implements View.OnClickListener {
  private static final String TAG = AppUtils.getClassTag(PropertiesDialog.class);

  private Activity owner;
  private String title;
  private Map<String, String> properties;
  private int iconResId;
  
  private TextViewCallback listener;

  public PropertiesDialog(Activity owner, String title, int iconResId, Map<String, String> properties) {
    super(owner);
    this.owner = owner;
    this.title = title;
    this.iconResId = iconResId;
    this.properties = properties;
  }
  
  /**
   * A null name, or one starting with $EMPTY, hides the name column, and a null value hides the
   * value column. Only visible text views get the click listener.
   */
  private void addPropertyLine(LinearLayout mainLayout, String propertyName, String propertyValue) {
    ViewGroup propertyLayout = (ViewGroup) owner.getLayoutInflater().inflate(R.layout.properties_dialog_line, null);
    TextView nameTextView = propertyLayout.findViewById(R.id.properties_dialog_property_name);
    if (propertyName == null || propertyName.startsWith("$EMPTY")) {
      nameTextView.setVisibility(View.GONE);      
    } else {
      nameTextView.setText(propertyName);
      nameTextView.setOnClickListener(this);
    }
    TextView valueTextView = propertyLayout.findViewById(R.id.properties_dialog_property_value);
    if (propertyValue == null) {
      valueTextView.setVisibility(View.GONE);      
    } else {
      valueTextView.setText(Html.fromHtml(propertyValue));
      valueTextView.setOnClickListener(this);
    }
    mainLayout.addView(propertyLayout);
  }
  
  @Override
  public void onClick(View nameTextView) {
    if (listener != null) {
      try {
        listener.apply((TextView)nameTextView);
      } catch (Exception ex) {
        Log.e(TAG, "Executing notifier " + listener.getClass().getName() + " failed.", ex);
      }
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCanceledOnTouchOutside(true);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.properties_dialog);
    ImageView iconView = findViewById(R.id.properties_dialog_icon);
    // A resource id of 0 means no icon and hides the view.
    if (iconResId == 0) {
      iconView.setVisibility(View.GONE);
    } else {
      iconView.setImageResource(iconResId);
    }
    TextView titleView = findViewById(R.id.properties_dialog_title);
    titleView.setText(title);
    
    // generate property lines
    setProperties(properties);
  }
  
  /**
   * Splits on tabs into left and right columns and ignores parts after the second, so a\tb\tc
   * shows a and b. The value must not be null, since split is called on it.
   */
  private void addTabLine(LinearLayout mainLayout, String propertyValue) {
    ViewGroup propertyLayout = (ViewGroup) owner.getLayoutInflater().inflate(R.layout.properties_dialog_tab_line, null);
    String[] parts = propertyValue.split("\t");
    TextView valueTextView;
    if (parts.length > 0) {
      valueTextView = propertyLayout.findViewById(R.id.properties_dialog_property_value_left);
      valueTextView.setText(Html.fromHtml(parts[0])); 
    }
    if (parts.length > 1) {
      valueTextView = propertyLayout.findViewById(R.id.properties_dialog_property_value_right);
      valueTextView.setText(Html.fromHtml(parts[1]));
    }
    mainLayout.addView(propertyLayout);
  }
  
  /**
   * Must run after onCreate, since the lines are looked up in the content view. Old lines are
   * removed first, so each call replaces the whole list. Lines follow the map's iteration order,
   * and $TAB keys themselves are never shown.
   */
  public void setProperties(Map<String, String> properties) {
    LinearLayout mainLayout = findViewById(R.id.properties_dialog_main_layout);
    mainLayout.removeAllViews();
    Iterator<String> iter = properties.keySet().iterator();
    while (iter.hasNext()) {
      String key = iter.next();
      if (key != null && key.startsWith("$TAB")) {
        addTabLine(mainLayout, properties.get(key));
      } else {
        addPropertyLine(mainLayout, key, properties.get(key));
      }
    }
  }
  
  public void setListener(TextViewCallback listener) {
    this.listener = listener;
  }

}
