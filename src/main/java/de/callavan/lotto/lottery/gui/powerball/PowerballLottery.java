/*
 * Supplies the Powerball-specific GUI parts to the generic lottery screens: the bar colour, plus a
 * new ticket handler, participation dialog factory and drawing details adapter on every call.
 * Ticket colour and text ignore the results, so every ticket gets the lottery bar colour and the
 * lottery description.
 */
package de.callavan.lotto.lottery.gui.powerball;

import de.callavan.lotto.R;

import app.lottery.filter.TicketResults;
import app.ui.adapter.DrawingDetailsAdapter;
import app.ui.adapter.LotteryGuiAdapter;
import app.ui.adapter.ParticipationDialogFactory;
import app.ui.adapter.TicketRowBase;

/**
 * Repräsentiert Eigenschaften der Lotterie Powerball.
 *
 */
public class PowerballLottery implements LotteryGuiAdapter
{
  @Override
  public int getLotteryBarColor()
  {
    return R.color.drawings_lottery_bar_powerball;
  }
  
  @Override
  public TicketRowBase getGameFactory()
  {
    return new PowerballTicketHandler();
  }

  @Override
  public ParticipationDialogFactory getDialogFactory()
  {
    return new PowerballWinningsDialogFactory();
  }
 
  @Override
  public DrawingDetailsAdapter getDetailsAdapter()
  {
    return new PowerballDrawingDetails();
  }

  @Override
  public int getTicketBarColor(TicketResults results)
  {
    return getLotteryBarColor();      
  }

  @Override
  public String getTicketText(TicketResults results)
  {
	  return results.getTicket().getLottery().getDescription();
  }
  
}
