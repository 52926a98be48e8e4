package app.audio;

import java.nio.ByteBuffer;

/**
 * Wrapper for the 44 byte header of a PCM wave file.
 */
public class WaveHeader
{
    /**
     * All fields are parsed once, in the constructor. setDataLength changes only the bytes, so
     * fileSize and dataChunkSize keep their parsed values.
     */
    private int fileSize;        // total file size

    private int format;      // the audio format tag
    private int channels;    // number of interleaved channels e.g. 1 - mono, 2 - stereo
    private int sampleRate;     // sample rate
    private int bytesPerSec; // bytes per second
    private int blockSize;   // block size
    private int bitsPerSample;       // bits per sample
    private byte[] bytes;
    private int dataChunkSize;
    

    
    /**
     * @param headerBytes
     */
    public WaveHeader(byte[] headerBytes)
    {
    	// Longer arrays are accepted, and only the first 44 bytes are read.
    	if (headerBytes.length < getHeaderSize())
    		throw new RuntimeException("Wave header byte array too small.");
        
    	// The array is kept by reference, not copied, so the setters write into the caller's
    	// array.
    	bytes = headerBytes;
    	// Offsets follow the canonical PCM wave layout: 4 RIFF size, 20 format, 22 channels, 24
    	// sample rate, 28 bytes per second, 32 block size, 34 bits per sample, 40 data size.
    	fileSize = readInt(headerBytes, 4);
    	format = readShort(headerBytes, 20);
    	channels = readShort(headerBytes, 22);
    	sampleRate = readInt(headerBytes, 24);
    	bytesPerSec = readInt(headerBytes, 28);
    	blockSize = readShort(headerBytes, 32);
    	bitsPerSample = readShort(headerBytes, 34);
    	dataChunkSize = readInt(headerBytes, 40);
    }


    /**
     * Returns wave header length in bytes.
     */
    public static int getHeaderSize()
    {
        return 44;
    }


    public byte[] getBytes()
    {
        return bytes;
    }
    
    
    public int getSampleRate()
    {
        return sampleRate;
    }
    
    
    /**
     * Returns true, if audio headers do not contain differences - 
     * that means, headers must fit for exactly identical audio-properties.
     * File size is not taken into account here.
     */
    @Override
    public boolean equals(Object other)
    {
        if (this == other)
            return true;

        // Requires an exact class match, so a subclass instance never equals a WaveHeader.
        if (other == null || WaveHeader.class != other.getClass())
            return false;
        
        WaveHeader otherObj = (WaveHeader) other;
        
        // fileSize and dataChunkSize are left out, so files of different lengths in the same
        // format compare equal.
        if (this.format != otherObj.format)
            return false;
        if (this.channels != otherObj.channels)
            return false;
        if (this.sampleRate != otherObj.sampleRate)
            return false;
        if (this.bytesPerSec != otherObj.bytesPerSec)
            return false;
        if (this.blockSize != otherObj.blockSize)
            return false;
        if (this.bitsPerSample != otherObj.bitsPerSample)
            return false;
        
        return true;
    }
    
    
	@Override
    public int hashCode()
    {
        // Uses the same fields as equals, so equal headers always get equal hash codes.
        final int prime = 31;
        int result = 0;
        result = prime * result + format;
        result = prime * result + channels;
        result = prime * result + sampleRate;
        result = prime * result + bytesPerSec;
        result = prime * result + blockSize;
        result = prime * result + bitsPerSample;
        return result;
    }


    @Override
    public String toString()
    {
        return "fileSize = " + fileSize + ", format = " + format + ", channels = " + channels +
            ", sampleRate = " + sampleRate + ", bytesPerSec = " + bytesPerSec + ", blockSize = " +
            blockSize + ", bitsPerSample = " + bitsPerSample + ", dataChunkSize = " + dataChunkSize;
    }


    /**
     * Updates length as a prerequisite to playing the sound stream.
     * Be sure that this value is set before assigning wave header
     * bytes to audio player.
     * @param dataSize
     */
    public void setDataLength(int dataSize)
    {
        // write size to RIFF header
        writeInt(4, dataSize - 8);
    
        // write size to Subchunk2Size field
        writeInt(40, dataSize - 44);
    }


    /**
     * Updates sample rate. Be sure that this value is set before 
     * assigning wave header bytes to audio player.
     * @param sampleRate
     */
    public void setSampleRate(int sampleRate)
    {
        // Both the field and the bytes are updated, so equals sees the new rate.
        this.sampleRate = sampleRate;
        
        // write to sample rate field
        writeInt(24, sampleRate);
    }
    

    /**
     * ByteBuffer writes big-endian, so the bytes are stored in reverse. For example, 0x12345678
     * written at 24 becomes 78 56 34 12 at 24..27.
     */
    private void writeInt(int index, int content)
    {
        // write little endian
        byte[] bVal = ByteBuffer.allocate(4).putInt(content).array();
        for (int i = 0, j = index + 3; i < 4; i++, j--)
            bytes[j] = bVal[i];
    }

    
    /**
     * The top byte is not masked, so its sign carries into the int. The lower three bytes are
     * masked to stop sign extension.
     */
    private int readInt(byte[] bytes, int index)
    {
        // little endian, so read it byte per byte
        return (bytes[index + 3] << 24) | ((bytes[index + 2] & 0xFF) << 16) |
            ((bytes[index + 1] & 0xFF) << 8) | (bytes[index] & 0xFF);        
    }

    
    /**
     * Both bytes are masked, so the result is unsigned, from 0 to 65535.
     */
    private int readShort(byte[] bytes, int index)
    {
        // little endian, so read it byte per byte
        return ((bytes[index + 1] & 0xFF) << 8) | (bytes[index] & 0xFF);        
    }
}
