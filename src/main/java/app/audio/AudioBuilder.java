package app.audio;

import java.util.Vector;

/**
 * This class is a factory for text-to-speech messages.
 */
public abstract class AudioBuilder
{
    /**
     * getFiles returns this vector itself, not a copy. AudioPlayer removes played entries from it,
     * so playback consumes a builder's content.
     */
    Vector<AudioFile> files = new Vector<>();


    /**
     * Returns all added AudioFile objects.
     */
    public Vector<AudioFile> getFiles()
    {
        return files;
    }


    /**
     * This is a no-op on an empty builder. Otherwise it flags only the most recently added file.
     */
    protected void markLastOfGroup()
    {
        int vectorSize = files.size();
        if (vectorSize > 0)
            files.elementAt(vectorSize-1).setLastOfGroup(true);        
    }


    /**
     * The word plays as its own file and is never joined to the previous one.
     */
    public AudioBuilder addWord(String word, boolean lastOfGroup)
    {
        addWord(word, lastOfGroup, false);
        
        return this;
    }


    public AudioBuilder addWord(String word, boolean lastOfGroup, boolean concat2Previous)
    {
        AudioFile audioFile = new AudioFile(word, lastOfGroup);
        audioFile.setConcatToPrevious(concat2Previous);
        files.addElement(audioFile);
        
        return this;
    }


    /**
     * Specify an object to be signalled in {@link AudioPlayer.PlaybackListener#onFileComplete(AudioFile)}
     * method when the last added AudioFile is played.
     * @param tag
     */
    public void setLastTag(Object tag)
    {
        // On an empty builder the tag is dropped.
        int vectorSize = files.size();
        if (vectorSize > 0)
            files.elementAt(vectorSize-1).setTag(tag);
    }


    public abstract AudioBuilder addNumber(int number, boolean lastOfGroup);
}
