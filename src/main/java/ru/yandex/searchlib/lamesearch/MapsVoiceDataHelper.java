/*
 * Sends a recorded audio buffer, device details and recognition transcripts to a maps voice
 * endpoint as one multipart/form-data POST, and supplies the byte-level encoders that request
 * needs. searchAudio gathers the field values, encodeMIME frames them between boundary lines using
 * parallel name and content-type arrays, and the resulting body is written to an HttpURLConnection
 * on a new background thread. Device strings are first narrowed by convUnicodeToCp1251Byte to one
 * byte per char, then percent-encoded by encodeUrl. The name, content-type and value arrays are
 * matched by index, so their order must stay aligned.
 */
package ru.yandex.searchlib.lamesearch;

import android.content.Context;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.yandex.common.clid.ClidManager;
import ru.yandex.searchlib.SearchLibInternal;
import ru.yandex.searchlib.SearchLibInternalCommon;
import ru.yandex.searchlib.common.Config;
import ru.yandex.searchlib.util.Log;

public class MapsVoiceDataHelper {
    public static final String TAG = "[YSearchLib:MapsVoiceDataHelper]";


    /**
     * Milliseconds, applied as both the connect and the read timeout of the upload connection.
     */
    public static final int TIMEOUT = 30000;
    /**
     * Sent unchanged as both the ll and the my form field in every request.
     */
    public static final String FAKE_GPS = "37.617671,55.755768";

    /**
     * Must spell the same text as boundaryBytes: this string goes into the Content-Type header,
     * while the byte form delimits the parts in the body built by encodeMIME, so a mismatch would
     * leave the server unable to split the parts.
     */
    public static final String boundaryStr = "edge_here";
    public static final byte[] boundaryBytes = new byte[]{'e', 'd', 'g', 'e', '_', 'h', 'e', 'r', 'e'};

    // no byte is marked as safe, so every byte gets percent-encoded
    private static final boolean[] WWW_FORM_URL = new boolean[256];

    /**
     * Fixed language tag sent as the lang field; it does not follow the device locale.
     */
    private static String getLocale() {
        return "ru-Ru";
    }

    /**
     * Null gives an empty array rather than null, so a missing Build value still yields a present
     * but empty field. Otherwise the text is narrowed to one byte per char and then
     * percent-encoded, so "Ab" becomes the six bytes %41%62.
     */
    public static byte[] encodeUrlBytes(String value) {
        if (value == null) {
            return "".getBytes();
        }
        return encodeUrl(convUnicodeToCp1251Byte(value));
    }

    public static byte[] encodeUrl(byte[] bs) {
        if (bs == null) {
            return null;
        }
        final boolean[] urlsafe = WWW_FORM_URL;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < bs.length; i++) {
            // Java bytes are signed; adding 256 maps -128..-1 onto 128..255 so the value can index
            // the 256-entry table and split into two hex digits, e.g. byte -64 becomes 192,
            // written as %C0.
            int b = bs[i];
            if (b < 0) {
                b = 256 + b;
            }
            if (urlsafe[b]) {
                if (b == ' ') {
                    b = '+';
                }
                out.write(b);
            } else {
                out.write('%');
                // High nibble first, then low: for 192, (192 >> 4) & 0xF is 12, giving 'c' and
                // then 'C', and 192 & 0xF is 0, giving '0'.
                char ch = forDigit((b >> 4) & 0xF, 16);
                // converting to use uppercase letter as part of
                // the hex value if ch is a letter.
                ch = Character.toUpperCase(ch);
                out.write(ch);

                ch = forDigit(b & 0xF, 16);
                ch = Character.toUpperCase(ch);
                out.write(ch);
            }
        }
        return out.toByteArray();
    }

    /**
     * Local hex digit lookup: 0..9 map to '0'..'9' and 10 upward to 'a' onward, while an
     * out-of-range digit or radix gives the NUL char instead of throwing; encodeUrl only passes
     * values 0..15 with radix 16.
     */
    private static char forDigit(final int digit, final int radix) {
        if ((digit >= radix) || (digit < 0)) {
            return '\0';
        }
        if ((radix < Character.MIN_RADIX) || (radix > Character.MAX_RADIX)) {
            return '\0';
        }
        if (digit < 10) {
            return (char) ('0' + digit);
        }
        return (char) ('a' - 10 + digit);
    }

    /**
     * Narrows each char to exactly one byte, so the array length equals the string length.
     * Cyrillic letters U+0410..U+044F are shifted down by 848 ('А' is 1040, minus 192), putting
     * 'А' at 192 and 'я' (1103) at 255; chars at or below U+0409 just keep their low byte.
     */
    public static byte[] convUnicodeToCp1251Byte(String value) {
        if (value == null) {
            return null;
        }
        byte b[] = new byte[value.length()];
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            // Ё and ё are swapped for ¨ (0xA8) and ¸ (0xB8) before the shift test; both
            // replacements lie below U+0409, so they skip the shift and land on those byte values.
            if (ch == 'Ё') {
                ch = '¨';
            }
            if (ch == 'ё') {
                ch = '¸';
            }
            if (ch > '\u0409') {
                ch -= ('А' - 192);
            }
            b[i] = (byte) ch;
        }
        return b;
    }

    /**
     * Builds a multipart/form-data body: each part is --boundary, a Content-Disposition line
     * naming the field, an optional Content-Type line, a blank line, the raw value bytes and CRLF,
     * and the body ends with --boundary--. The part count comes from postFieldName, so contentType
     * (when not null) and values need at least as many entries. Returns null when values is null
     * or when any write throws, after logging the exception.
     */
    public static byte[] encodeMIME(String[] postFieldName, String[] contentType, byte[][] values) {
        if (values != null) {
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                for (int j = 0; j < postFieldName.length; j++) {
                    outputStream.write('-');
                    outputStream.write('-');
                    outputStream.write(boundaryBytes);
                    outputStream.write("\r\nContent-Disposition: form-data; name=\"".getBytes());
                    outputStream.write(postFieldName[j].getBytes());
                    outputStream.write('"');

                    // An empty content-type string omits the header just as a null array does, so
                    // that part carries no Content-Type.
                    if (contentType != null && !contentType[j].equals("")) {
                        outputStream.write("\r\nContent-Type: ".getBytes());
                        outputStream.write(contentType[j].getBytes());
                    }

                    outputStream.write("\r\n\r\n".getBytes());
                    outputStream.write(values[j]);
                    outputStream.write("\r\n".getBytes());
                }
                outputStream.write('-');
                outputStream.write('-');
                outputStream.write(boundaryBytes);
                outputStream.write("--\r\n".getBytes());
                return outputStream.toByteArray();
            } catch (Exception e) {
                SearchLibInternalCommon.logException(e);
            }
        }

        return null;
    }

    /**
     * Field names in the exact order of the values array built in searchAudio; index j of names,
     * content types and values together describe one part.
     */
    private static final String[] postNameSearchAudio =
            new String[]{"widget_sample", "ll", "results", "skip", "oresults", "oskip", "recordtype", "uuid", "gzip", "ver", "manufacturer", "model", "os_version", "my", "transcripts", "lang", "record"};
    /**
     * Sixteen types for seventeen names; index 14, the transcripts field, is marked utf-8 to match
     * its UTF-8 bytes, and the type for the last field, record, is appended in the static block
     * below.
     */
    private static final String[] contentTypeSearchAudio =
            new String[]{"text/plain", "text/plain", "text/plain", "text/plain", "text/plain", "text/plain", "text/plain", "text/plain", "text/plain", "text/plain", "text/plain", "text/plain", "text/plain", "text/plain", "text/plain; encoding=utf-8", "text/plain"};
    private static final List contentTypeSearchAudioList = new ArrayList();

    static {
        contentTypeSearchAudioList.addAll(Arrays.asList(contentTypeSearchAudio));
    }
    private static final String[] contentTypeSearchAudioPcm;

    static  {
        List<String> list = new ArrayList<String>(contentTypeSearchAudioList);
        list.add("audio/pcm");
        contentTypeSearchAudioPcm = list.toArray(new String[list.size()]);
    }

    private static final String AUDIO_PCM = "audio/pcm";

    /**
     * Returns at once: the upload and all its failures stay on a new, unjoined thread and only the
     * response code is logged, so callers get no result or error back. The active clid is read on
     * the calling thread and falls back to an empty string if that lookup throws.
     */
    public static void searchAudio(Context context, final byte[] audioBuf, final List<String> recognitionResults) {
        ClidManager clidManager = SearchLibInternalCommon.getClidManager();

        Log.d(TAG, "SIZE: " + (audioBuf == null ? "" : audioBuf.length));

        String clid = "";
        try {
            clid = clidManager.getActiveClid();
        } catch (Throwable e) {
            SearchLibInternalCommon.logException(e);
        }
        final String finalClid = clid;
        Thread speechRequestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnectionQ = null;
                OutputStream outstreamQ = null;

                try {

                    // A missing uuid becomes an empty string so the URL and the uuid field can
                    // still be built.
                    String uuid = SearchLibInternal.getStartupHelper().getUuid();
                    if (uuid == null) {
                        uuid = "";
                    }

                    String url = Config.MAPS_AUDIO_URL + "&clid=" + finalClid + "&uuid=" + uuid;

                    byte transcriptsB[] = new byte[]{};
                    // Each result is followed by a newline, so ["a", "b"] becomes "a\nb\n"; a null
                    // list or an encoding failure leaves the field empty.
                    if(recognitionResults != null) {

                        StringBuilder sb = new StringBuilder(recognitionResults.size());

                        for(String str: recognitionResults){
                            sb.append(str);
                            sb.append("\n");
                        }

                        String transcripts = sb.toString();

                        try {
                            transcriptsB = transcripts.getBytes("UTF-8");
                        } catch(Exception e){
                            SearchLibInternalCommon.logException(e);
                        }
                    }

                    // Order must match postNameSearchAudio; only the three device fields are
                    // percent-encoded, and the rest are raw bytes.
                    final byte[][] values =
                            new byte[][]{
                                    "1".getBytes(), //widget
                                    FAKE_GPS.getBytes(), //FAKE_GPS
                                    "10".getBytes(), //max results
                                    "0".getBytes(), //skip, requred
                                    "10".getBytes(), //max oresults
                                    "0".getBytes(),
                                    AUDIO_PCM.getBytes(), //recordType
                                    uuid.getBytes(), //uuid
                                    "1".getBytes(), //gzip
                                    "3".getBytes(), //ver
                                    encodeUrlBytes(Build.MANUFACTURER),  //manufacturer
                                    encodeUrlBytes(Build.MODEL), // model
                                    encodeUrlBytes(Build.VERSION.RELEASE), // os version
                                    FAKE_GPS.getBytes(), //my
                                    transcriptsB, //transcripts
                                    getLocale().getBytes(), //lang
                                    audioBuf, //record
                            };

                    byte byteData[] = encodeMIME(
                            postNameSearchAudio,
                            contentTypeSearchAudioPcm,
                            values
                    );

                    Log.d(TAG, "Url: " + url);
                    URL urlObj = new URL(url);
                    urlConnectionQ = (HttpURLConnection) urlObj.openConnection();

                    urlConnectionQ.setConnectTimeout(TIMEOUT);
                    urlConnectionQ.setReadTimeout(TIMEOUT);
                    urlConnectionQ.setDoOutput(true);
                    urlConnectionQ.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundaryStr);
                    outstreamQ = new BufferedOutputStream(urlConnectionQ.getOutputStream(), byteData.length);

                    outstreamQ.write(byteData);
                    outstreamQ.flush();

                    // Reading the response code makes the connection finish sending the request
                    // and wait for the reply; the code is only logged, and no body is read.
                    int responseCode = urlConnectionQ.getResponseCode();
                    Log.d(TAG, "ResponseCode: " + responseCode);

                } catch (Throwable e) {
                    SearchLibInternalCommon.logException(e);
                } finally {
                    // The stream is closed before the disconnect, and a failure in either is
                    // logged rather than thrown, since this thread has no caller to report to.
                    try {
                        if (outstreamQ != null) {
                            outstreamQ.close();
                        }

                        if (urlConnectionQ != null) {
                            urlConnectionQ.disconnect();
                        }
                    } catch (Throwable e) {
                        SearchLibInternalCommon.logException(e);
                    }
                }
            }
        });

        speechRequestThread.start();
    }
}
