/*
 * A dialog that reads a ticket aloud play by play and shows which play is being spoken. For each
 * play from the current one it builds an audio sequence of the play's number and its primary and
 * secondary numbers, and appends the ticket number's digits when the ticket has one. Each play's
 * words and numbers are tagged with its index, and onFileComplete uses those tags to move
 * currentPlay and the display along. First, previous, play/pause and next buttons change state and
 * currentPlay, then rebuild the sequence or pause and resume the player. A seek bar sets the
 * player volume and stores its position in the preferences.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.audio.AudioBuilder;
import app.audio.AudioFile;
import app.audio.AudioPlayer;
import app.audio.NumberAudioBuilder;
import app.lottery.filter.Play;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.ui.adapter.LotteryGuiFactory;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;

public class ReadTicketDialog extends WidthLimitedDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, AudioPlayer.PlaybackListener {

    private static final String TAG = AppUtils.getClassTag(ReadTicketDialog.class);

    private TicketEditActivity activity;
    
    private TextView playNoView;
    
    // audio buttons
    private ImageView firstIcon, previousIcon, playPauseIcon, nextIcon;
    
    /**
     * Drives the enabled buttons and the play/pause icon in updateControls, and chooses the action
     * of the play/pause button.
     */
    private PlaybackState state = PlaybackState.NOT_STARTED;

    private Ticket ticket = null;

    /**
     * Counts the plays plus one extra slot when the ticket has a number; that slot is index
     * playCount - 1.
     */
    private int playCount = 0;
    
    /**
     * True when currentPlay is the last slot; it keeps the next button disabled.
     */
    private boolean lastPlayReached = false;

    private AudioPlayer player;

    private boolean hasTicketNumber;

    /**
     * Index of the play being read, moved by the buttons and by the tags of finished audio files.
     */
    private int currentPlay = 0;

    /**
     * Index last shown; only a change triggers the animated display, and it starts at 0.
     */
    private int shownIndex;
    
    
    /**
     * The playback state of this dialog can be any of the following
     * 
     * NOT_STARTED, also the state after the playback has completed

     * RUNNING

     * PAUSED

     */
    private enum PlaybackState {
        NOT_STARTED, RUNNING, PAUSED
    }

    public ReadTicketDialog(TicketEditActivity parent, Ticket ticket) {
        super(parent, 300, 400);
        this.activity = parent;
        this.ticket = ticket;
        this.playCount = ticket.getPlays().size();
        // A ticket number of -1 means the ticket has none. Example: 3 plays and a ticket number
        // give playCount 4.
        this.hasTicketNumber = ticket.getTicketNo() != -1;
        if(hasTicketNumber) playCount++;
    }
    
    /**
     * sets next button enabled state, taking care of {@link #lastPlayReached} 
     */
    private void setNextEnabled(boolean enabled) {
        // Overrides the requested state so next stays off at the last slot, whatever state
        // updateControls passes in.
        if(lastPlayReached) {
            enabled = false;
        }
        nextIcon.setEnabled(enabled);
    }

    /**
     * Reads plays starting at {@link #currentPlay}
     */
    private void readPlaysFromCurrent() {
        // An index outside 0 to playCount - 1 is logged and nothing is played.
        if(currentPlay < 0 || currentPlay >= playCount) {
            Log.e(TAG, "Invalid value of currentPlay = " + currentPlay);
            return;
        }
        // The ticket number slot is not a play, so the loop over plays stops one short of it.
        // Example: playCount 4 gives end 3, and starting at 1 reads plays 2 and 3, then the ticket
        // number.
        int end = playCount;
        if(hasTicketNumber) {
            end--;
        }
        try {
            // setup audio builder
            NumberAudioBuilder audioBuilder = new NumberAudioBuilder();
            for(int i=currentPlay;i<end;i++) {
                Play play = ticket.getPlays().get(i);
                audioBuilder.addWord("play", false);
                // Every word and number of play i is followed by setLastTag(i), so onFileComplete
                // can tell which play is being spoken.
                audioBuilder.setLastTag(Integer.valueOf(i));
                audioBuilder.addNumber(i+1, true);
                audioBuilder.setLastTag(Integer.valueOf(i));
                for(int j=0,len=play.getPrimNumbers().length;j<len;j++) {
                    audioBuilder.addNumber(play.getPrimNumbers()[j], true);
                    audioBuilder.setLastTag(Integer.valueOf(i));
                }
                
                // Plays without secondary numbers skip both the lottery's secondary-numbers word
                // and the numbers.
                if(play.getSecNumbers() != null) {
                    audioBuilder.addWord(LotteryGuiFactory.createAdapter(ticket.getLottery()).getGameFactory().getSecNumbersAudioFile(), true);
                    boolean andAdded = false;
                    for(int j=0,len=play.getSecNumbers().length;j<len;j++) {
                        audioBuilder.addNumber(play.getSecNumbers()[j], true);
                        audioBuilder.setLastTag(Integer.valueOf(i));
                        // with two secondary numbers add an 'and' between them
                        if(play.getSecNumbers().length == 2 && !andAdded) {
                            // Only with exactly two secondary numbers is "and" added after the
                            // first. Example: [3, 7] is read as 3, and, 7, while one or three
                            // numbers get no "and".
                            andAdded = true;
                            audioBuilder.addWord("and", true);
                            audioBuilder.setLastTag(Integer.valueOf(i));
                        }
                    }
                }
            }
            if(hasTicketNumber) {
                appendTicketNumber(audioBuilder);
            }
            
            // read
            player.play(audioBuilder);
        } catch (Exception e) {
            Log.e(TAG, "readPlaysStartingAtCurrentPlayToUser() failed.", e);
        }
    }
    
    /**
     * NOT_STARTED disables first and previous; RUNNING shows the pause image; next is always
     * requested on and setNextEnabled may turn it off.
     */
    private void updateControls() {
        switch(state) {
        case NOT_STARTED:
            firstIcon.setEnabled(false);
            previousIcon.setEnabled(false);
            playPauseIcon.setImageResource(R.drawable.btn_play_selector);
            setNextEnabled(true);
            break;
        case RUNNING:
            firstIcon.setEnabled(true);
            previousIcon.setEnabled(true);
            playPauseIcon.setImageResource(R.drawable.btn_pause_black);
            setNextEnabled(true);
            break;
        case PAUSED:
            firstIcon.setEnabled(true);
            previousIcon.setEnabled(true);
            playPauseIcon.setImageResource(R.drawable.btn_play_selector);
            setNextEnabled(true);
            break;
        default:    
            break;
        }
    }
    
    @Override
    public void onBackPressed() {
        if(player != null) {
            player.stop();
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // The back button stops playback before closing, as onBackPressed does.
        if(v.getId() == R.id.dialog_ok_button) {
            // ok/back button
            if(player != null) {
                player.stop();
            }
            dismiss();
        } else if(v == firstIcon) {
            // First always restarts reading at play 0.
            state = PlaybackState.RUNNING;
            currentPlay = 0;
            readPlaysFromCurrent();
        } else if(v == previousIcon) {
            state = PlaybackState.RUNNING;
            // Previous steps back one play but not below 0, and restarts reading from there.
            if(currentPlay > 0) {
                currentPlay--;
            }
            readPlaysFromCurrent();
        } else if(v == playPauseIcon) {
            switch(state) {
            case NOT_STARTED:
                currentPlay = 0;
                state = PlaybackState.RUNNING;
                readPlaysFromCurrent();
                break;
            case RUNNING:
                state = PlaybackState.PAUSED;
                // Running pauses by aborting the player, and paused calls resume on it; only
                // NOT_STARTED rebuilds the sequence from play 0.
                player.abort();
                break;
            case PAUSED:
                state = PlaybackState.RUNNING;
                player.resume();
                break;
            }
        } else if(v == nextIcon) {
            state = PlaybackState.RUNNING;
            if(currentPlay < playCount) {
                currentPlay++;
            }
            readPlaysFromCurrent();
        }        
        // Recomputed after every button so updateControls sees the current index.
        lastPlayReached = (currentPlay == playCount - 1 );
        updateControls();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        // Touches outside do not close the dialog, so it closes only through back or the back
        // button.
        setCanceledOnTouchOutside(false);
        
        // The window feature has to be requested before setContentView, which Android requires.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.read_ticket_dialog);

        playNoView = findViewById(R.id.read_ticket_play_no);
        
        // hook up read ticket plays control buttons
        firstIcon = findViewById(R.id.read_ticket_first_icon);
        previousIcon = findViewById(R.id.read_ticket_previous_icon);
        playPauseIcon = findViewById(R.id.read_ticket_play_pause_icon);
        nextIcon = findViewById(R.id.read_ticket_next_icon);
        
        firstIcon.setOnClickListener(this);
        previousIcon.setOnClickListener(this);
        playPauseIcon.setOnClickListener(this);
        nextIcon.setOnClickListener(this);
        // Sets the buttons for NOT_STARTED before any playback.
        updateControls();
        
        
        // Created before the seek bar is set, because setProgress can call onProgressChanged,
        // which uses the player.
        player = new AudioPlayer(activity);
        player.setListener(this);
        
        SeekBar speed = findViewById(R.id.read_ticket_speed);
        speed.setOnSeekBarChangeListener(this);
        // With no stored value the bar starts at 17.
        final int speedValue = Prefs.getInstance().getInt("ticketReadSpeed", 17);
        speed.setProgress(speedValue);
        
        Button back = findViewById(R.id.dialog_ok_button);
        back.setOnClickListener(this);
        back.setText(R.string.misc_back);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Example: progress 0 gives 0.9, progress 17 gives about 1.002; each change is also saved
        // under "ticketReadSpeed".
        float volume = 0.9f + (progress / 167.0f);
        player.setVolume(volume);
        Prefs.getInstance().putInt("ticketReadSpeed", progress);
    }
    
    /**
     * Adds the "ticket_no" word tagged with the last slot, then the digits one by one without
     * tags.
     */
    private void appendTicketNumber(final AudioBuilder audioBuilder) {
        audioBuilder.addWord("ticket_no", true);
        audioBuilder.setLastTag(Integer.valueOf(playCount - 1));

        String ticketNoStr = Integer.toString(ticket.getTicketNo());
        int len = ticketNoStr.length();
        // Left-pads with zeros to getNoneCount digits. Example: ticket number 42 with a count of 7
        // becomes "0000042" and is read as seven digits.
        if(len < ticket.getNoneCount()) {
            for(int i=0;i<ticket.getNoneCount()-len;i++) {
                ticketNoStr = "0" + ticketNoStr;
            }
        }
        for(int i=0;i<ticketNoStr.length();i++) {
            int digit = Integer.valueOf(ticketNoStr.substring(i, i+1));
            audioBuilder.addNumber(digit, true);
        }
    }
    
    @Override
    public void onFileComplete(final AudioFile audioFile) {
        // Untagged files, such as ticket number digits, leave the current play and the display
        // unchanged.
        if(audioFile.getTag() != null) {
            final int playIndex = ((Integer)audioFile.getTag()).intValue();
            currentPlay = playIndex;
            showPlayNumber(playIndex);
        }
    }
    
    @Override
    public void onPlaybackComplete() {
        // After the whole sequence the dialog returns to play 0 and NOT_STARTED, so play starts
        // over from the first play.
        state = PlaybackState.NOT_STARTED;
        currentPlay = 0;
        lastPlayReached = (currentPlay == playCount - 1 );
        updateControls();
        showPlayNumber(currentPlay);
    }
    
    private void showPlayNumber(int playIndex) {
        // The last slot shows the ticket number label when the ticket has one, and a play number
        // label otherwise.
        boolean showTicketNumber = (playIndex == playCount - 1) && hasTicketNumber;
        // A new index gets the animation, posted after 100 ms (600 / 6) and running 600 ms; the
        // same index only has its text set right away.
        if(playIndex != shownIndex) {
            shownIndex = playIndex;
            final int duration = 600;

            // display current play number
            new Handler().postDelayed(new PlayNumberRunnable(playNoView, playIndex, showTicketNumber, duration), duration / 6);
        } else {
            if(showTicketNumber) {
                playNoView.setText(Texts.getText(R.string.read_ticket_dialog_ticket_no));
            } else {
                playNoView.setText(Texts.formatText(R.string.read_ticket_dialog_play_no, playIndex + 1));
            }
        }
    }
    
    /**
     * Static, so it holds only the view and the values it needs, not the dialog.
     */
    protected static class PlayNumberRunnable implements Runnable {

        private TextView playNoView;
        private int durationMs;
        private int playIndex;
        private boolean showTicketNumber;

        public PlayNumberRunnable(TextView playNoView, int playIndex, boolean showTicketNumber, int durationMs) {
            this.playNoView = playNoView;
            this.durationMs = durationMs;
            this.playIndex = playIndex;
            this.showTicketNumber = showTicketNumber;
        }
        
        @Override
        public void run() {
            playNoView.setVisibility(View.VISIBLE);
            // Grows the label from nothing to full size around its own center.
            ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scale.setDuration(durationMs);
            // Any running animation is cleared before the new text is set and the scale starts.
            playNoView.clearAnimation();
            if(showTicketNumber) {
                playNoView.setText(Texts.getText(R.string.read_ticket_dialog_ticket_no));
            } else {
                playNoView.setText(Texts.formatText(R.string.read_ticket_dialog_play_no, playIndex + 1));
            }
            playNoView.startAnimation(scale);
        }
    }

}
