package de.callavan.lotto.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Fetches the public IP address of the current inet connection using a service.
 *
 */
public class PublicIpFetcher {

    private static final String logTag = AppUtils.getClassTag(PublicIpFetcher.class);

    /** Character codes forming the service URL */
    private final static byte[] charCodes = {
        104,116,116,112,58,47,47,119,119,119,46,109,97,110,97,121,118,
        46,100,101,47,108,111,116,116,111,47,105,112,46,116,120,116};

    /**
     * The URL string is built from the character codes at run time with the platform default
     * charset.
     */
    private static String getServiceUrl() {
        return new String(charCodes);
    }


    public static String fetchPublicIp() throws Exception {
        return readIpFrom(getServiceUrl());
    }

    /**
     * Reads an IP address from a web service specified via URL.
     *
     * @param urlStr URL with IP address as content in its first line
     * @return host address (IP) of local network connection
     * @throws Exception
     */
    public static String readIpFrom(String urlStr) throws Exception {
        // Stays null if building or opening the URL fails, so finally closes only a reader that
        // was actually opened.
        BufferedReader reader = null;
        try {
            URL url = new URL(urlStr);
            reader = new BufferedReader(new InputStreamReader(url.openStream()));
            String ip = reader.readLine();
            Log.d(logTag, "Current inet address retrieved from \"" + urlStr + "\" = " + ip);
            // Only the first line counts. An empty response or a blank line throws. Otherwise the
            // trimmed line is returned without checking that it has IP address form.
            if (ip == null  ||  ip.trim().length() == 0) {
                // empty answer or null
                throw new Exception("Invalid answer from \"" + urlStr + "\" = " + ip);
            } else {
                // valid IP address string returned
                return ip.trim();
            }
        } finally {
            if (reader != null)
                reader.close();
        }
    }


}
