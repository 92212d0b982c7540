/*
 * Parses a startup XML reply by walking pull-parser events and keeping the text of uuid and
 * country elements found at any depth. Both values must be non-empty, or
 * IncorrectResponseException is thrown. An XmlPullParserException is wrapped in that same
 * exception, while stream IOExceptions pass through unchanged. For example,
 * <r><uuid>abc</uuid><country>de</country></r> gives a response with uuid abc and country de.
 */
package ru.yandex.searchlib.startup;

import androidx.annotation.NonNull;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import ru.yandex.searchlib.network.Parser;

public class StartupResponseParser implements Parser<StartupResponse> {

    public static final String TAG_UUID = "uuid";
    public static final String TAG_COUNTRY = "country";

    @NonNull
    @Override
    public StartupResponse parse(@NonNull final InputStream inputStream)
            throws IOException, IncorrectResponseException {
        try {
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            // A null encoding lets the parser detect the encoding from the stream.
            xpp.setInput(inputStream, null);

            String uuid = null;
            String country = null;

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {
                    String tag = xpp.getName();
                    if (TAG_UUID.equals(tag)) {
                        // nextText moves the parser to the element's end tag; if a tag appears
                        // more than once, the last value wins.
                        uuid = xpp.nextText();
                    } else if (TAG_COUNTRY.equals(tag)) {
                        country = xpp.nextText();
                    }
                }

                eventType = xpp.next();
            }

            if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(country)) {
                throw new IncorrectResponseException(
                        "some required fields are missing: uuid=" + uuid + "; country=" + country);
            }

            return new StartupResponse(uuid, country);

        } catch (XmlPullParserException e) {
            throw new IncorrectResponseException(e);
        }
    }

}
