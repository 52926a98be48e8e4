package app.audio;

/**
 * The instances of this class represent audio files, that contain
 * only a part of complex text-to-speech content.
 */
public class AudioFile
{
    /**
     * This class never interprets the tag. It is only handed back to the listener when this file
     * completes.
     */
    private Object tag;
    /**
     * False unless set. When true, the player joins this file with the preceding one into a single
     * wave file.
     */
    private boolean concatToPrevious;
    private String name;
    /**
     * When the entry at the head of the queue carries this flag, the player pauses before
     * continuing.
     */
    private boolean lastOfGroup;
    
    
    /**
     * The constructor is package-private, so files are created only through the builders in this
     * package.
     */
    AudioFile(String name, boolean lastOfGroup)
    {
        this.name = name;
        this.lastOfGroup = lastOfGroup;
    }


    public String getName()
    {
        return name;
    }


    public void setLastOfGroup(boolean lastOfGroup)
    {
        this.lastOfGroup = lastOfGroup;
    }


    public boolean isConcatToPrevious()
    {
        return concatToPrevious;
    }


    public boolean isLastOfGroup()
    {
        return lastOfGroup;
    }


    @Override
    public String toString()
    {
        return "AudioFile " + name + ", lastOfGroup = " + lastOfGroup + ", tag = " + tag
                + ", concatToPrevious = " + concatToPrevious;
    }


    /**
     * Set a tag to be later recognized in {@link AudioPlayer.PlaybackListener#onFileComplete(AudioFile)} method.
     * @param tag
     */
    public void setTag(Object tag)
    {
        this.tag = tag;
    }


    /**
     * Returns the tag, typically set by {@link AudioBuilder#setLastTag}.
     */
    public Object getTag()
    {
        return tag;
    }


    /**
     * Marks this AudioFile instance to be concatenated with the previously added AudioFile
     * into one played file.
     * @param concat2Previous
     */
    public void setConcatToPrevious(boolean concat2Previous)
    {
        this.concatToPrevious = concat2Previous;
    }
}
