/*
 * Holds the views of one participation result row and the texts used to describe it, so a
 * RecyclerView adapter can fill the row without looking anything up again. The constructor finds
 * each view by id in the inflated row. It also loads five strings through Texts.getText from
 * string resources. All fields are public and are assigned only in the constructor.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.lottery.filter.Texts;

public class ParticipationViewHolder extends RecyclerView.ViewHolder {

    /**
     * Text fields are filled once per holder, so every recycled row reuses the same strings
     * instead of loading them on each bind.
     */
    public String description;
    
    public String descriptionResultingPlay;
    
    public String noHitsText;
    
    public String onlyPrimText;
    
    public String withSecText;
    
    /**
     * View fields come from the row passed to the constructor; findViewById gives null for any id
     * the inflated layout lacks.
     */
    public TextView playNo;
    
    public TextView hits;
    
    public TextView indent;
    
    public ImageView expand;
    
    public LinearLayout mainLayout;
    
    public LinearLayout firstLine;

    public LinearLayout winningNumbersLayout;
    
    public LinearLayout delimiterLine;
    
    public ParticipationViewHolder(View view) {
        super(view);
        
        mainLayout = (LinearLayout) view.findViewById(R.id.participation_result_row_main_layout);
        firstLine = (LinearLayout) view.findViewById(R.id.participation_result_row_first_line);
        playNo = (TextView) view.findViewById(R.id.participation_result_row_play_no);
        hits = (TextView) view.findViewById(R.id.participation_result_row_hits);
        expand = (ImageView) view.findViewById(R.id.participation_result_row_expand);
        indent = (TextView) view.findViewById(R.id.participation_result_row_indent);
        winningNumbersLayout = (LinearLayout) view.findViewById(R.id.participation_result_row_winning_numbers_layout);
        
        // The three hit texts cover no hits, only primary hits, and hits with secondary numbers;
        // the binding code chooses which one to show.
        description = Texts.getText(R.string.participation_view_holder_description);
        descriptionResultingPlay = Texts.getText(R.string.participation_view_holder_description_resulting_play);
        noHitsText = Texts.getText(R.string.participation_view_holder_hits_no_hits);
        onlyPrimText = Texts.getText(R.string.participation_view_holder_hits_only_prim);
        withSecText = Texts.getText(R.string.participation_view_holder_hits_with_sec);
        
        // Looked up after the texts, but like the other views it depends only on the row layout.
        delimiterLine = (LinearLayout) view.findViewById(R.id.participation_result_row_delimiter_line);
    }
    
}
