/*
 * Dialog that offers to play a lottery with the user's own numbers or as a quick tip. It finds the
 * next drawing whose deadline has not passed and shows its time in the device zone. A spinner
 * offers play counts from 1 to the lottery's picks per tip. The spinner and the cost text appear
 * through delayed scale animations. Choosing a count sets playCount and the total cost. The
 * quick-tip button builds, saves and opens a ticket with that many tips for the chosen drawing,
 * and every button closes the dialog.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.callavan.lotto.provider.LottoLand;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.NetworkTime;

import app.lottery.filter.Lottery2;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.lottery.filter.ZoneTimeUtil;
import app.db.tables.DrawDatabase;
import app.lottery.provider.PriceCalculator;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;

import java.util.ArrayList;
import java.util.List;

public class PlayNowDialog extends WidthLimitedDialog implements View.OnClickListener, AdapterView.OnItemSelectedListener {
  private static final String TAG = AppUtils.getClassTag(PlayNowDialog.class);

  protected Lottery2 lottery;
  protected LinearLayout layout;
  protected LocalDate drawingDate; // the soonest drawing of this lottery so that no deadline is exceeded any more.
  protected Spinner spinner;
  protected TextView costsView;
  protected Activity activity;
  /**
   * Set only in onItemSelected, from the 0-based spinner position plus one; stays 0 until the
   * spinner reports a selection.
   */
  protected int playCount;
  /**
   * Time of the last cost update or reveal scheduling; animateCostsView uses it to skip a new
   * reveal for updates that come less than one second apart.
   */
  protected long lastUpdateTime;
  /**
   * Price values in cents, as formatEuroCents receives them; both stay 0 when no price is known,
   * and the cost text is then empty.
   */
  protected int costPerPlay;
  protected int extraCost;

  public PlayNowDialog(Activity activity, Lottery2 lottery) {
    super(activity, 330, 360);
    this.activity = activity;
    this.lottery = lottery;
    
    // Index 0 is the price of one play, index 1 the fee added once per ticket.
    int[] price = PriceCalculator.getNormalPlayPriceAndFee(lottery);
    if ( price != null ) {
      costPerPlay = price[0];
      extraCost = price[1];
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.play_now_dialog);
    View button;
    
    button = findViewById(R.id.play_now_own_numbers_button);
    button.setOnClickListener(this);
    
    button = findViewById(R.id.play_now_quicktipp_button);
    button.setOnClickListener(this);

    button = findViewById(R.id.dialog_cancel_button);
    button.setOnClickListener(this);
    
    layout = findViewById(R.id.play_now_main_layout);
    TextView textView = findViewById(R.id.play_now_lottery);
    textView.setText(lottery.getDescription());
    
    textView = findViewById(R.id.play_now_drawing_date);
    LocalDateTime now = NetworkTime.getInstance().getNow();
    LocalDate today = LocalDate.from(now);
    
    drawingDate = lottery.getUpcomingDrawingDate();
    // A drawing later than today is kept as is; a drawing today whose deadline has passed moves to
    // the following drawing.
    if ( drawingDate.isEqual(today)) {
      LocalTime deadlineInfo = lottery.getDeadlineInfo(today);
      if ( LocalTime.from(now).isAfter(deadlineInfo)) {
        // already exceeded deadline today
        drawingDate = lottery.getFollowingDrawing(drawingDate);
      }
    }
    
    // The date and time are in the lottery's zone and are only converted for display; drawingDate
    // keeps the lottery-zone date that generateTips receives.
    LocalDate dateInLotteryTimeZone = drawingDate;
    LocalTime timeInLotteryTimeZone = lottery.getDrawingTime(drawingDate);
    LocalDateTime drawingDateTime = LocalDateTime.of(dateInLotteryTimeZone, timeInLotteryTimeZone);
    drawingDateTime = ZoneTimeUtil.toDeviceZone(drawingDateTime);
    boolean includeTime = true;
    boolean includeWeekday = true;
    String drawingDateText = AppUtils.formatDateWithWeekday(drawingDateTime, includeTime, includeWeekday);
    textView.setText(drawingDateText);
    
    spinner = findViewById(R.id.play_now_no_plays_spinner);
    List<String> playList = buildPlayCountOptions();
    ArrayAdapter<String> adapter;
    adapter = new ArrayAdapter<String>(getContext(), R.layout.play_now_spinner_item, playList);
    adapter.setDropDownViewResource(R.layout.play_now_spinner_dropdown_item);
    spinner.setAdapter(adapter);
    spinner.setOnItemSelectedListener(this);
    
    costsView = findViewById(R.id.play_now_quicktipp_costs);
    
    // Both views start hidden so that the reveal runnables can scale them up from nothing: the
    // spinner after 100 ms and the costs after 900 ms, once the spinner's 800 ms animation has
    // ended.
    spinner.setVisibility(View.INVISIBLE);
    costsView.setVisibility(View.INVISIBLE);

    showSpinnerDelayed(spinner);
    showTextViewDelayed(costsView);
  }

  protected void showSpinnerDelayed(Spinner spinner) {
    Handler handler = new Handler();
    final int duration = 800;
    int delay = 100;
    Runnable runnable = new SpinnerRevealRunnable(spinner, duration);
    handler.postDelayed(runnable, delay);
  }

  protected void showTextViewDelayed(TextView textView) {
    Handler handler = new Handler();
    final int duration = 800;
    int delay = 800+100;
    Runnable runnable = new TextViewRevealRunnable(textView, duration);
    handler.postDelayed(runnable, delay);
    // Stamped when scheduling, so a selection reported within one second, such as the spinner's
    // first one, updates the text without restarting the pending reveal.
    lastUpdateTime = System.currentTimeMillis();
  }

  @Override
  public void onClick(View v) {
    if ( v.getId() == R.id.play_now_own_numbers_button) {
      LottolandDeliveryDialog.startDeliveryActivity(getContext(), lottery, true);
    }
    else if ( v.getId() == R.id.play_now_quicktipp_button) {
      // The ticket name uses the device's current date, while the drawing date comes from network
      // time.
      String ticketDate = AppUtils.formatLocalDate(LocalDate.now());
      String ticketName = Texts.formatText(R.string.play_now_quicktipp_ticket_name, ticketDate);
      String providerClass = new LottoLand().getClassName();
      // playCount tips are generated for drawingDate, and the ticket is then marked with state 1
      // and the current import time before saving.
      Ticket ticket = lottery.generateTips(ticketName, playCount, drawingDate, providerClass);
      ticket.setLlState(1);
      LocalDateTime importDateAndTime = ZoneTimeUtil.getNow();
      ticket.setLlDate(importDateAndTime);

      saveAndOpenTicket(ticket);
    }
    // Reached for all three buttons, so cancel, own numbers and quick tip all close the dialog.
    dismiss();
  }

  @Override
  public void onBackPressed() {
    dismiss();
  }

  @Override
  public void onNothingSelected(AdapterView<?> arg0) {
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // Example: position 2 gives 3 plays; with costPerPlay 120 and extraCost 20, the amount is 120
    // * 3 + 20 = 380 cents.
    playCount = position + 1;
    
    int amount = costPerPlay * playCount + extraCost;
    if ( amount > 0 ) {
      costsView.setText(AppUtils.formatEuroCents((long) amount));
    }
    else {
      costsView.setText("");
    }

    animateCostsView(costsView);
  }

  protected void animateCostsView(TextView costsView) {
    long now = System.currentTimeMillis();
    // Only an update more than 1000 ms after the last one hides and reveals the text again;
    // quicker changes just replace the text.
    if ( now - lastUpdateTime > 1000 ) {
      costsView.setVisibility(View.INVISIBLE);
      Handler handler = new Handler();
      final int duration = 800;
      int delay = 100;
      Runnable runnable = new TextViewRevealRunnable(costsView, duration);
      handler.postDelayed(runnable, delay);
    }
    lastUpdateTime = System.currentTimeMillis();
  }
  /**
   * Labels are 1..getPicksPerTip() with a singular label for 1. A maximum below 1 gives an empty
   * list.
   */
  protected List<String> buildPlayCountOptions() {
    List<String> options = new ArrayList<String>();
    for( int i = 1; i <= lottery.getPicksPerTip(); ++i ) {
      String text = Integer.toString(i) + (i == 1 ? Texts.getText(R.string.play_now_play_play) : Texts.getText(R.string.play_now_play_plays));
      options.add(text);
    }
    return options;
  }
  protected void saveAndOpenTicket(Ticket ticket) {
    try {
      DrawDatabase database = new DrawDatabase(getContext());
      database.saveTicket(ticket);
      
      // The ticket is handed to the activity through a static field, which must be set before the
      // activity starts.
      LottolandActivity.ticket = ticket;
      final Intent gdIntentPlay = new Intent(getContext(), LottolandActivity.class);
      getContext().startActivity(gdIntentPlay);
      // The list is refreshed only while a tickets fragment is registered as current.
      if (TicketsFragment.current != null) {
        TicketsFragment.current.reloadTicketsFromDb();
      }

    }
    catch(Exception e) {
      Log.e(TAG, "addOrUpdateTicketInDb() failed.", e);
      // Failures in saving or starting are shown to the user in an error dialog on the owning
      // activity.
      ErrorDialog dialog = new ErrorDialog(activity, false, "Creation or delivery of Quicktipp ticket failed. " + AppUtils.describeThrowable(e), R.string.play_now_quicktipp_creation_failed );
      dialog.show();
    }
  }

  protected static class TextViewRevealRunnable implements Runnable {
    private TextView view;
    private int duration;
    
    public TextViewRevealRunnable(TextView view, int duration) {
      this.view = view;
      this.duration = duration;
    }

    @Override
    public void run() {
      view.setVisibility(View.VISIBLE);
      // Scales both axes from 0 to full size around the view's centre; clearAnimation first drops
      // any animation still running.
      ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      animation.setDuration(duration);
      view.clearAnimation();
      view.startAnimation(animation);
    }
  }

  protected static class SpinnerRevealRunnable implements Runnable {
    private Spinner spinner;
    private int duration;
    
    public SpinnerRevealRunnable(Spinner spinner, int duration) {
      this.spinner = spinner;
      this.duration = duration;
    }

    @Override
    public void run() {
      spinner.setVisibility(View.VISIBLE);
      ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      animation.setDuration(duration);
      spinner.clearAnimation();
      spinner.startAnimation(animation);
    }
  }
}
