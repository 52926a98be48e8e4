package app.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import app.resources2.StringResources;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Plays the audio files added to an {@link AudioBuilder} one after another.
 * Audio files marked to be concatenated to their previous one are joined
 * into a temporary wave file in the cache directory before being played.
 * 
 * The static inner interface PlaybackListener is used to inform of
 * playback events.
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener
{
    private static final String TAG = AppUtils.getClassTag(AudioPlayer.class);
    
    /**
     * True while a player chain is running. play() uses it to decide whether to start playback or
     * queue behind the current file.
     */
    private boolean enabled;
    /**
     * Set by stop() and acted on only in onCompletion, so the current file always plays to its
     * end.
     */
    private boolean stopped;
    private boolean aborted;
    /**
     * This is the builder's own vector. Finished entries are removed from the head, so the head is
     * always the file group being played.
     */
    private Vector<AudioFile> files;
    private AudioFile currentFile;
    private PlaybackListener listener;
    private String currentFileName;
    private Context context;
    /**
     * Scales the sample rate written into each wave header and lengthens the pause after a group.
     * It must stay above 0.
     */
    private float volume = 1.0f;
    
    
    public AudioPlayer(Context context)
    {
        this.context = context;
    }


    /**
     * Converts a file name without .wav extension into integer
     * value of corresponding file ID of format wav.
     * @param name the audio file name, without the "a_de_" prefix 
     * and ".wav" postfix
     * @return the resource ID or -1, if the name is unknown
     */
    private int getResourceIdForName(String name)
    {
        // Every name a builder can produce must be listed here. An unlisted name returns -1, and
        // that group gets no player.
        if (name.equals("0"))
            return StringResources.a_de_0;
        else if (name.equals("1"))
            return StringResources.a_de_1;
        else if (name.equals("10"))
            return StringResources.a_de_10;
        else if (name.equals("11"))
            return StringResources.a_de_11;
        else if (name.equals("12"))
            return StringResources.a_de_12;
        else if (name.equals("14"))
            return StringResources.a_de_14;
        else if (name.equals("16"))
            return StringResources.a_de_16;
        else if (name.equals("17"))
            return StringResources.a_de_17;
        else if (name.equals("1x"))
            return StringResources.a_de_1x;
        else if (name.equals("2"))
            return StringResources.a_de_2;
        else if (name.equals("20"))
            return StringResources.a_de_20;
        else if (name.equals("3"))
            return StringResources.a_de_3;
        else if (name.equals("30"))
            return StringResources.a_de_30;
        else if (name.equals("4"))
            return StringResources.a_de_4;
        else if (name.equals("40"))
            return StringResources.a_de_40;
        else if (name.equals("5"))
            return StringResources.a_de_5;
        else if (name.equals("50"))
            return StringResources.a_de_50;
        else if (name.equals("6"))
            return StringResources.a_de_6;
        else if (name.equals("60"))
            return StringResources.a_de_60;
        else if (name.equals("7"))
            return StringResources.a_de_7;
        else if (name.equals("70"))
            return StringResources.a_de_70;
        else if (name.equals("8"))
            return StringResources.a_de_8;
        else if (name.equals("80"))
            return StringResources.a_de_80;
        else if (name.equals("9"))
            return StringResources.a_de_9;
        else if (name.equals("90"))
            return StringResources.a_de_90;
        else if (name.equals("decimal_point"))
            return StringResources.a_de_decimal_point;
        else if (name.equals("beep"))
            return StringResources.a_de_beep;
        else if (name.equals("play"))
            return StringResources.a_de_play;
        else if (name.equals("and"))
            return StringResources.a_de_and;
        else if (name.equals("euro_numbers"))
            return StringResources.a_de_euro_numbers;
        else if (name.equals("star_numbers"))
            return StringResources.a_de_star_numbers;
        else if (name.equals("mega_ball"))
            return StringResources.a_de_mega_ball;
        else if (name.equals("power_ball"))
            return StringResources.a_de_power_ball;
        else if (name.equals("cash_ball"))
            return StringResources.a_de_cash_ball;
        else if (name.equals("ticket_no"))
            return StringResources.a_de_ticket_no;

        Log.e(TAG, "Unknown audio file \"a_de_" + name + ".wav\" requested.");
        return -1;
    }
    
    
    /**
     * Starts playing the audio files of the given builder.
     * If playback is already running, the files of the given builder replace
     * the remaining ones after the current file.
     * @return false, if no player could be created
     */
    public boolean play(AudioBuilder audioBuilder)
    {
        // Keeps a reference to the builder's vector, not a copy. Later resume and completion calls
        // work on it and shrink it.
        files = audioBuilder.getFiles();
        // An empty builder means nothing to play, and that counts as success.
        if (0 == files.size())
            return true;
        
        if (isEnabled())
        {
            // The null stands in for the file currently sounding. onCompletion removes the head
            // entry after each file, so the placeholder is dropped and the first new file plays
            // next. The previous vector's remaining entries are no longer referenced.
            files.add(0, null);
            return true;
        }

        MediaPlayer mp = createPlayer(files);
        if (mp != null)
        {
            mp.setOnCompletionListener(this);
            mp.start();
            setEnabled(true);
            return true;
        }
        else
            return false;
    }


    public boolean isEnabled()
    {
        return enabled;
    }


    /**
     * @return true, if the playback is to be aborted
     */
    public synchronized boolean isAborted()
    {
        return aborted;
    }


    public synchronized boolean isStopped()
    {
        return stopped;
    }


    /**
     * Aborts the output after the current file, if playback is running.
     */
    public synchronized void abort()
    {
        // This is a no-op when idle, so the flag never lingers into a later playback.
        if (! isEnabled())
            return;

        aborted = true;
    }


    public synchronized void stop()
    {
        // This is a no-op when idle, so the flag never lingers into a later playback.
        if (! isEnabled())
            return;

        stopped = true;
    }


    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // Each group gets its own player, which is released before the next one is created.
        mp.release();
        
        // The group's wave file is deleted as soon as it finishes. Its name repeats for the same
        // word sequence, so it is rewritten on every playback.
        deleteTempFile(currentFileName);
        
        if (listener != null)
            listener.onFileComplete(currentFile);
        
        // Stop is checked before the finished entry is removed. That entry therefore stays at the
        // head, and resume() replays it.
        if (isStopped())
        {
            setEnabled(false);
            setStopped(false);
            if (files.size() > 0 && files.elementAt(0) == null)
                files.remove(0);
            if (listener != null)
                listener.onPlaybackComplete();

            return;
        }
        
        // last file of collection was already processed
        if (files.size() == 0)
        {
            setEnabled(false);
            setAborted(false);
            if (listener != null)
                listener.onPlaybackComplete();
            return;
        }
        
        // pause after the last file of a group, longer for lower volume values
        if (files.elementAt(0) != null && files.elementAt(0).isLastOfGroup())
            try
            {
                // Example: volume 1.0 pauses 300 ms and 0.5 pauses 600 ms. A volume of 0 gives
                // Infinity, which the cast turns into Integer.MAX_VALUE ms.
                Thread.sleep((int) (300f / getVolume()));  // millis = 300 / volume
            }
            catch (Exception e)
            {/**/}
        // Drops the head, which is either the finished group's first file or the null placeholder.
        files.remove(0);

        // remove the entries already played as part of the concatenated file
        while (files.size() > 0 && files.elementAt(0).isConcatToPrevious())
            files.remove(0);
        
        // Abort acts after the finished group has been removed and, unlike stop, never calls
        // onPlaybackComplete. resume() then continues with the next group.
        if (isAborted())
        {
            setEnabled(false);
            setAborted(false);
            return;
        }
        
        if (files.size() > 0)
        {
            MediaPlayer player = createPlayer(files);
            if (player == null)
            {
                setEnabled(false);
                if (listener != null)
                    listener.onPlaybackComplete();
                return;
            }

            player.setOnCompletionListener(this);
            player.start();
        }
        else
        {
            setEnabled(false);
            setStopped(false);
            if (listener != null)
                listener.onPlaybackComplete();
        }
    }

    
    private synchronized void setStopped(boolean stopped)
    {
        this.stopped = stopped;
    }

    
    public boolean resume()
    {
        // Having nothing left, or already playing, counts as success.
        if (files == null || files.size() == 0 || isEnabled())
            return true;

        MediaPlayer mp = createPlayer(files);
        if (mp != null)
        {
            mp.setOnCompletionListener(this);
            mp.start();
            setEnabled(true);
            return true;
        }
        else
            return false;
    }

    
    /**
     * Creates appropriate MediaPlayer containing audio output for the
     * first entry of the given collection and all following entries to be
     * concatenated to it.
     * @param vector
     * @return appropriate MediaPlayer or null, if an audio file is unknown
     * or the concatenation failed
     */
    private MediaPlayer createPlayer(Vector<AudioFile> vector)
    {
        // Precondition: the vector is non-empty and its head is non-null. The group is the head
        // plus every directly following entry marked concat, stopping at the first unmarked entry.
        List<AudioFile> files2play = new ArrayList<>();
        int index = 0;
        currentFile = vector.elementAt(index);
        files2play.add(currentFile);
        if (vector.size() > 1)
            for (index++; index < vector.size(); index++)
                // add all audio files for concatenation
                if (vector.elementAt(index).isConcatToPrevious())
                {
                    currentFile = vector.elementAt(index);
                    files2play.add(currentFile);
                }
                else
                    break;
        
        // The file name joins the entry names with "_". For example, "3", "and", "20" give
        // "3_and_20.wav" in the cache directory.
        currentFileName = "";
        int[] resources = new int[files2play.size()];
        index = 0;
        for (AudioFile currFile : files2play)
        {
            // After the loop, currentFile is the group's last entry, and onCompletion reports that
            // entry to the listener.
            currentFile = currFile;
            if (index > 0)
                currentFileName += "_";
            currentFileName += currentFile.getName();
            
            int resource = getResourceIdForName(currentFile.getName());
            if (resource == -1)
                return null;
            
            resources[index] = resource;
            
            index++;
        }
        
        currentFileName += ".wav";

        MediaPlayer mp = null;
        try
        {
            writeConcatenatedWave(context, currentFileName, resources);
            File file = new File(context.getCacheDir(), currentFileName);
            Uri uri = Uri.fromFile(file);
    
            // MediaPlayer.create returns null when the file cannot be prepared, and callers treat
            // null as failure.
            mp = MediaPlayer.create(context, uri);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Concatenation of AudioFiles failed.", e);
            return null;
        }

        if (mp != null)
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        
        return mp;
    }


    public void setListener(PlaybackListener listener)
    {
        this.listener = listener;
    }


    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
    
    
    /**
     * Sets the factor by which the sample rate in the header of the written
     * wave file is multiplied.
     * @param volume
     */
    public synchronized void setVolume(float volume)
    {
        this.volume = volume;
    }


    /**
     * Creates a wave file containing all of the given audio
     * resources. The Cache directory for this
     * application is used for storing the created wave file.
     * 
     * The first wave file gives the base for {@link WaveHeader}
     * created with {@link WaveHeader#WaveHeader(byte[])}.
     * All the following wave files are checked, if they have the
     * same audio format, as the first one.
     * @param context
     * @param fileNameResult the name of the destination file
     * @param resources
     */
    private void writeConcatenatedWave(Context context, String fileNameResult, int... resources) throws Exception
    {
        Resources res = context.getResources();

        // Total size is the first resource in full plus each further resource minus its 44-byte
        // header. Example: resources of 1044 and 544 bytes give 1544 bytes, made of one header and
        // 1500 data bytes.
        long fileSizeTotal = 0L;
        for (int index = 0; index < resources.length; index++)
        {
            AssetFileDescriptor afd = res.openRawResourceFd(resources[index]);
            long len = afd.getLength();
            if (index != 0)  // do not use the header of each concatenated file
                len -= WaveHeader.getHeaderSize();

            fileSizeTotal += len;
        }
        
        InputStream is = null; // stream of the first resource
        OutputStream os = null; // stream of the destination file
        try
        {
            is = res.openRawResource(resources[0]);
            os = new FileOutputStream(new File(context.getCacheDir(), fileNameResult));
            int notificationLen = WaveHeader.getHeaderSize();
            byte[] bytesTotal;
            int readCount;
                
            byte[] bHeader = new byte[notificationLen];
            bytesTotal = bHeader;
            // A single read shorter than 44 bytes counts as a failed header and is not retried.
            readCount = is.read(bHeader);
            if (readCount != notificationLen)
                throw new Exception("Reading WAVE-PCM header failed.");
                
            // WaveHeader keeps bHeader itself, so the two setters below change the bytes that are
            // written out.
            WaveHeader waveHeader = new WaveHeader(bytesTotal);
            // Takes the whole file size. The RIFF field gets size - 8 and the data field gets size
            // - 44, so 1544 gives 1536 and 1500.
            waveHeader.setDataLength((int) fileSizeTotal);
            int origRate = waveHeader.getSampleRate();

            // Example: a 16000 Hz header at volume 1.5 is written as 24000 Hz, so the same samples
            // play faster.
            int sampleRate = (int) (origRate * getVolume());
            waveHeader.setSampleRate(sampleRate);
            byte[] notificationBytes = waveHeader.getBytes();
            os.write(notificationBytes, 0, notificationBytes.length);
            
            // Without this reset, whenever volume is not 1, every appended file would fail the
            // format comparison in appendWave.
            waveHeader.setSampleRate(origRate);  // set back for compatibility tracking of other headers
                
            bytesTotal = new byte[1024];
            // Copies the rest of the first resource, its sample data, unchanged.
            while ((readCount = is.read(bytesTotal)) > 0)
                os.write(bytesTotal, 0, readCount);
            
            // append all the other concatenated files
            if (resources.length > 1)
                for (int index = 1; index < resources.length; index++)
                    appendWave(context, os, resources[index], waveHeader);
        }
        finally
        {
            if (is != null)
                try
                {
                    is.close();
                }
                catch (Exception e)
                {/**/}
            if (os != null)
                try
                {
                    os.close();
                }
                catch (Exception e)
                {/**/}
        }
    }


    /**
     * Appends the audio data of the given wave resource to a wave file, which is created in
     * {@link #writeConcatenatedWave(Context, String, int...)}.
     * @param context
     * @param os
     * @param resID the ID of the wave resource to be checked and then written to the stream
     * @param baseHeader with this header the header for current audio file bytes is compared
     */
    private void appendWave(Context context, OutputStream os, int resID, WaveHeader baseHeader) throws Exception
    {
        Resources res = context.getResources();
        
        InputStream is = null;
        try
        {
            is = res.openRawResource(resID);
            
            byte[] bytesTotal = new byte[1024];
            // The header fills the first 44 bytes of the buffer, which is then reused for data.
            // WaveHeader parses its fields in the constructor, so the later overwriting does not
            // alter wh.
            int readCount = is.read(bytesTotal, 0, WaveHeader.getHeaderSize());
            if (readCount != WaveHeader.getHeaderSize())
                throw new Exception("Reading WAVE-PCM header failed.");
                
            WaveHeader wh = new WaveHeader(bytesTotal);
            // The format must match the first file's original format, sizes aside, or the joined
            // samples would be read with the wrong format. A mismatch throws, and the whole group
            // then gets no player.
            if (! baseHeader.equals(wh))
                throw new Exception("Audio files to be concatenated have different audio formats." + 
                        "First audio file: " + baseHeader + ". Audio file to be concatenated: " + wh);

            // Resources must use the canonical 44-byte header with the data right after it,
            // because anything after byte 44 is copied as samples.
            while ((readCount = is.read(bytesTotal)) > 0)
                os.write(bytesTotal, 0, readCount);
        }
        finally
        {
            if (is != null)
                try
                {
                    is.close();
                }
                catch (Exception e)
                {/**/}
        }
    }
    
    
    private synchronized void setAborted(boolean aborted)
    {
        this.aborted = aborted;
    }
    

    public synchronized float getVolume()
    {
        return volume;
    }


    /**
     * Deletes the temporary audio file specified by given file name in Cache directory
     * of the current app. 
     * @param name
     */
    public void deleteTempFile(String name)
    {
        try
        {
            // Returns without deleting when no temp file is recorded. currentFileName is cleared
            // afterwards, so a second call for the same file does nothing.
            if (currentFileName == null || currentFileName.length() <= 0)
                return;
            
            File file = new File(context.getCacheDir(), name);
            // File.delete reports a missing file by returning false, not by throwing.
            boolean deleted = file.delete();
            if (! deleted)
                Log.e(TAG, "Deletion of temporary audio file \"" + name + "\" failed.");
            
            currentFileName = null;
        }
        catch (Exception e)
        {
            Log.e(TAG, "Deletion of temporary audio file \"" + name + "\" failed.", e);
        }
    }
    
    
    /**
     * This interface defines methods to be called on playback events
     * of {@link AudioPlayer}.
     */
    public interface PlaybackListener
    {
        /**
         * Called when the playback is finished or stopped.
         */
        void onPlaybackComplete();
        
        
        /**
         * Called when the given audio file is played.
         * @param file
         */
        void onFileComplete(AudioFile file);
    }
}
