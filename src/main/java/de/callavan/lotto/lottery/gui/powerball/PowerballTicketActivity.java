/*
 * Ticket entry screen for Powerball that extends the generic ticket editor with a Power Play
 * switch and, for Lottoland tickets, a first participation tied to the selected draw weekdays.
 * onCreate binds the switch to the ticket's flag, and the switch and weekday checkboxes share
 * onCheckedChanged, which recomputes the first participation before the base handling runs. The
 * switch state is copied into the working copy before each cost calculation and into the ticket
 * when it is prepared.
 */
package de.callavan.lotto.lottery.gui.powerball;

import de.callavan.lotto.R;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import lottery.powerball.PowerballDrawings;
import app.lottery.filter.DateUtil;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Ticket;

import de.callavan.lotto.gui.TicketEditActivity;
import de.callavan.lotto.util.AppUtils;

/**
 * Eingabe von Powerball Tipps.
 *
 */
public class PowerballTicketActivity extends TicketEditActivity implements View.OnClickListener{
   
  /**
   * Mirrors the ticket's Power Play flag; every cost update pushes its state into the working
   * copy.
   */
  private SwitchCompat powerPlaySwitch;
  private ImageButton powerPlayInfoButton;

  @Override
  protected int getLayoutId(){    
    return R.layout.powerball_ticket_view;
  }

  @Override
  protected boolean usesProviderSpinner()
  {
    return false;
  } 

  @Override
  protected int[] getMinJackpots()
  {
     // The minimum jackpot choices are given as a comma-separated list for loadMinJackpots to
     // parse.
     return loadMinJackpots("50,100,200,300,500");
  }  
  
  @Override
  protected Lottery2 getLottery()
  {
    // The lottery is looked up by internal name on every call; updateFirstParticipation may call
    // this up to twice.
    return Lotteries.getInstance().getLotteryByInternalName("Powerball");
  }  

  /**
   * Nur im Lottoland-Modus: setzt die erste Teilnahme auf die zu den Wochentagen passende Ziehung.
   */
  private void updateFirstParticipation(){
    if (!lottolandTicket) {
      return;
    }
    // Lottoland tickets hide the previous and next buttons, so the first participation follows
    // only from the weekdays, and the text gets a right margin of 5 dp.
    previousParticipationButton.setVisibility(View.GONE);
      nextParticipationButton.setVisibility(View.GONE);
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) firstParticipationText.getLayoutParams();
      layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,AppUtils.dpToPx(this,5), layoutParams.bottomMargin);
      
      // set the drawing date, depending of the selections dayplay checkboxes
      firstParticipation = getLottery().getUpcomingDrawingDate();
      // With both days checked, the upcoming drawing is used unchanged; with neither checked,
      // firstParticipation still becomes the upcoming drawing, but the text is left as it was.
      if( firstWeekdayCheck.isChecked() && secondWeekdayCheck.isChecked() ) { 
          firstParticipationText.setText(formatParticipation(firstParticipation));
        } 

      // only first weekday is checked, and current day is not a first weekday 
      if ( firstWeekdayCheck.isChecked() && ! secondWeekdayCheck.isChecked() ){
          // Only one step forward is taken, so the result is a Thursday only if the drawing after
          // the upcoming one is a Thursday.
          if( ! DateUtil.isThursday(firstParticipation) ){
            firstParticipation = getLottery().getFollowingDrawing(firstParticipation); 
          }     
          firstParticipationText.setText(formatParticipation(firstParticipation));   
      }     
      
      // only second weekday is checked, and current day is not a second weekday 
      if ( ! firstWeekdayCheck.isChecked() && secondWeekdayCheck.isChecked() ){
          if( ! DateUtil.isSunday(firstParticipation) ){
            firstParticipation = getLottery().getFollowingDrawing(firstParticipation); 
          } 
            firstParticipationText.setText(formatParticipation(firstParticipation));          
      } 
  }
  
  
  @Override
  protected void updateTicketCosts(){
    ((PowerballDrawings) ticketCopy).setPowerplayEnabled(powerPlaySwitch.isChecked());
    // The working copy gets the switch state first, so the base cost calculation includes or
    // leaves out Power Play accordingly.
    super.updateTicketCosts();
  }
  
  @Override
  protected void onTicketPrepared(Ticket ticket){
    PowerballDrawings powerballTicket = (PowerballDrawings) ticket;
    // Copies the switch state into the prepared ticket, as updateTicketCosts does for the working
    // copy.
    powerballTicket.setPowerplayEnabled(powerPlaySwitch.isChecked());
  }
 
  @Override
  public void onCheckedChanged(CompoundButton view, boolean value){
    // Any checked change, including the Power Play switch, triggers the recomputation, which
    // returns at once for non-Lottoland tickets.
    updateFirstParticipation();    // only in lottoland Mode
    super.onCheckedChanged(view,value);
  }  

  
  @Override
  public void onClick(View view) {
    if(view == powerPlayInfoButton){
      AppUtils.showToastResIcon(PowerballTicketActivity.this, R.string.powerball_ticket_activity_powerplay_info, android.widget.Toast.LENGTH_SHORT);
    }
    else{
      super.onClick(view);
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    // A recreated activity with saved state is closed instead of restored, so the views below are
    // only bound on a fresh start.
    if (savedInstanceState != null) {
      super.finish();
      return;
    }
    powerPlaySwitch = findViewById(R.id.powerball_ticket_view_powerplay);
    // The value is set before the listener is attached, so this initial state does not trigger
    // onCheckedChanged.
    powerPlaySwitch.setChecked(((PowerballDrawings)ticket).isPowerplayEnabled() );
    powerPlaySwitch.setOnCheckedChangeListener(this);
    powerPlayInfoButton = findViewById(R.id.powerball_ticket_view_powerplay_info);
    powerPlayInfoButton.setOnClickListener(this);
    // Runs once at start so the text shows the matching drawing before any checkbox changes.
    updateFirstParticipation();    
  }
  
}
