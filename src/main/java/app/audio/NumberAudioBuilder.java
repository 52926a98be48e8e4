/*
 * Turns a number into spoken-word entries through the inherited addWord, putting units before tens
 * and flagging later parts to be concatenated to the first. This way a compound number plays as
 * one joined file.
 */
package app.audio;

public class NumberAudioBuilder extends AudioBuilder
{
    /**
     * Adds the audio files for a number between 0 and 99.
     */
    @Override
    public AudioBuilder addNumber(int number, boolean lastOfGroup)
    {
        // Values up to 10 are a single word each. Above 10, the five irregular teens get their own
        // word, and every other value is split into units and tens.
        if (number > 10)
        {
            if (number == 11)
                addWord("11", false);
            else if (number == 12)
                addWord("12", false);
            else if (number == 14)
                addWord("14", false);
            else if (number == 16)
                addWord("16", false);
            else if (number == 17)
                addWord("17", false);
            else
                addCompoundNumber(number);
        }
        else
            addWord(String.valueOf(number), false);
        
        // Flags only the final entry just added, so the player pauses after it.
        if (lastOfGroup)
            markLastOfGroup();
        
        return this;
    }


    private AudioBuilder addCompoundNumber(int number)
    {
        // Integer division drops the units, e.g. 47 gives countTens 40 and units 7.
        int countTens = number / 10 * 10;
        int units = number - countTens;
        
        // A unit of one uses the "1x" word, so 21 becomes "1x", "and", "20".
        String strNumberUnits = (units == 1) ? "1x" : String.valueOf(units);
        String strNumberTens = String.valueOf(countTens);
        
        if (units != 0)
        {
            addWord(strNumberUnits, false);
            // Teens such as 13 have no "and", giving "3" then "10".
            if (countTens != 10)
                addWord("and", false, true); // always concatenated with previous word
            addWord(strNumberTens, false, true); // always concatenated with previous word
        }
        else
            addWord(strNumberTens, false, false);
        
        return this;
    }
}
