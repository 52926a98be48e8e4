/*
 * Performs one SNTP exchange over UDP and stores two linked values: the server-corrected wall time
 * and the elapsedRealtime reading taken when the reply arrived. Both fields stay 0 until
 * requestTime first returns true. After a later failure they keep the last successful result. A
 * caller can therefore derive the current time as ntpTime plus the time elapsed since
 * ntpReferenceTime.
 */
package de.callavan.lotto.util;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * A SNTP client that queries a NTP server and processes the response. You can call {@link #requestTime(String, int)} to query your
 * favorite server and then call {@link #getNtpTime()} to get the time and {@link #getNtpReferenceTime()} to get the device reference
 * clock.
 */
public class SntpClient {
  private long ntpTime;

  private long ntpReferenceTime;

  /**
   * Converts an 8-byte NTP timestamp to Java milliseconds. The first 32 bits are seconds and the
   * next 32 bits are a binary fraction of a second.
   */
  private long readTimestamp(byte[] input, int offset) {
    long seconds = readUnsignedInt32(input, offset);
    // NTP seconds count from 1900, Java time from 1970
    long milliSeconds = (seconds - 2208988800L) * 1000;
    long fraction = readUnsignedInt32(input, offset + 4);
    // The fraction is in units of 1/2^32 s. For example, 0x80000000 gives 2147483648 * 1000 /
    // 4294967296 = 500 ms.
    milliSeconds += fraction * 1000 / 0x100000000L;
    return milliSeconds;
  }

  /**
   * Sends an NTP request; processes the response.
   *
   * @param ntpServerHost  The host name of the NTP server.
   * @param timeoutInMilli If no response after timeoutInMilli milliseconds, call fails. Set a reasonable timeoutInMilli for failing to get
   *                       a time.
   * @return true if all goes well.
   */
  public boolean requestTime(String ntpServerHost, int timeoutInMilli) {
    try {
      DatagramSocket socket = new DatagramSocket();
      socket.setSoTimeout(timeoutInMilli);
      // Name resolution also happens inside the try, so an unknown host returns false just as a
      // timeout does.
      InetAddress address = InetAddress.getByName(ntpServerHost);
      byte[] writeMessage = new byte[48];
      // the response is received into the request buffer
      byte[] receiveMessage = writeMessage;
      // Port 123 is the NTP port, and 48 bytes is the basic NTP message size.
      DatagramPacket request = new DatagramPacket(writeMessage, writeMessage.length, address, 123);
      DatagramPacket response = new DatagramPacket(receiveMessage, receiveMessage.length);
      // leap indicator 0, version 3, mode 3 (client)
      writeMessage[0] = (0 << 6) | (3 << 3) | 3;
      long requestTicks = System.currentTimeMillis();
      // The monotonic clock is read alongside the wall clock, so the arrival time can be computed
      // without being affected by wall-clock changes during the exchange.
      long requestTimeBase = SystemClock.elapsedRealtime();
      writeTimestamp(writeMessage, 40, requestTicks);
      socket.send(request);
      socket.receive(response);
      ntpReferenceTime = SystemClock.elapsedRealtime();
      // Local wall time at the moment the reply arrived, built from the send time plus the
      // monotonic interval.
      long requestTime = requestTicks + (ntpReferenceTime - requestTimeBase);
      socket.close();
      // Offset 24 holds the originate time, which the server copies from the transmit field of the
      // request.
      long originateTime = readTimestamp(receiveMessage, 24);
      long receiveTime = readTimestamp(receiveMessage, 32);
      // The clock offset is ((receive - originate) + (transmit - arrival)) / 2, which cancels a
      // symmetric network delay. Adding it to the arrival time gives the server's time at arrival.
      // For example, originate 1000, receive 1600, transmit 1610 and arrival 1020 give (600 + 590)
      // / 2 = 595, so ntpTime is 1615.
      ntpTime = requestTime + ((receiveTime - originateTime + (readTimestamp(receiveMessage, 40) - requestTime)) / 2);
      return true;
    } catch (Exception e) {
      Log.e("SntpClient", "Request time from \"" + ntpServerHost + "\" failed: " + e);
      return false;
    }
  }

  /**
   * Returns the time computed from the NTP transaction.
   *
   * @return time value computed from NTP server response.
   */
  public long getNtpTime() {
    return ntpTime;
  }

  /**
   * Returns the reference clock value (value of SystemClock.elapsedRealtime()) corresponding to the NTP time.
   *
   * @return reference clock corresponding to the NTP time.
   */
  public long getNtpReferenceTime() {
    return ntpReferenceTime;
  }

  /**
   * Reads four bytes as a big-endian unsigned value. Java bytes are signed, so each negative byte
   * is mapped back into 128..255. For example, byte 0xFF read as -1 becomes 127 + 128 = 255.
   */
  private long readUnsignedInt32(byte[] input, int offset) {
    int i1 = input[offset++];
    int i2 = input[offset++];
    int i3 = input[offset++];
    int i4 = input[offset++];
    i1 = ((i1 & 0x80) == 0x80) ? (i1 & 0x7F) + 128 : i1;
    i2 = ((i2 & 0x80) == 0x80) ? (i2 & 0x7F) + 128 : i2;
    i3 = ((i3 & 0x80) == 0x80) ? (i3 & 0x7F) + 128 : i3;
    i4 = ((i4 & 0x80) == 0x80) ? (i4 & 0x7F) + 128 : i4;
    return ((long) i1 << 24) + ((long) i2 << 16) + ((long) i3 << 8) + (long) i4;
  }

  /**
   * Writes milliseconds since 1970 as an NTP timestamp, the reverse of readTimestamp. Each cast to
   * byte keeps the low 8 bits of the shifted value.
   */
  private void writeTimestamp(byte[] output, int offset, long time) {
    long seconds = time / 1000;
    long milliseconds = time - seconds * 1000;
    // NTP seconds count from 1900, Java time from 1970
    seconds += 2208988800L;
    output[offset++] = (byte) (seconds >> 24);
    output[offset++] = (byte) (seconds >> 16);
    output[offset++] = (byte) (seconds >> 8);
    output[offset++] = (byte) (seconds >> 0);
    // Milliseconds become a 32-bit fraction. For example, 250 ms gives 250 * 4294967296 / 1000 =
    // 1073741824, and only its top three bytes are written.
    long fraction = milliseconds * 0x100000000L / 1000;
    output[offset++] = (byte) (fraction >> 24);
    output[offset++] = (byte) (fraction >> 16);
    output[offset++] = (byte) (fraction >> 8);
    // Low order bits should be random data
    output[offset++] = (byte) (Math.random() * 255.0);
  }
}
