/*
 * Turns one sale history entry from the server into display strings. fromServerResponse reads the
 * raw amount and builds a signed, formatted value and a sign hint. The private constructor turns
 * the timestamp in seconds into separate date and time strings for the device locale.
 */
package uk.co.peldevik.chopshop.models;

import android.content.res.Resources;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.utils.ChopshopUtils;

public class SaleHistoryItem {
  public String value;
  public String date;
  public String time;
  public String source;
  public String detailedSource;
  public int valueHint; // sign of the value: -1, 0 or 1

  private SaleHistoryItem(String value, long utcTime, String source, String detailedSource, int valueHint) {
    this.value = value;

    // The timestamp is in seconds and Date takes milliseconds.
    Date date = new Date(utcTime * 1000);
    Locale locale = Locale.getDefault();
    Locale altLocale;
    try {
      // When the default locale's country is GBR, the date uses the French locale's short format
      // instead. getISO3Country throws MissingResourceException when no three-letter code exists,
      // and the catch falls back to the default locale.
      altLocale = locale.getISO3Country().equals("GBR")
          ? Locale.FRENCH
          : locale;
    } catch (MissingResourceException e) {
      altLocale = locale;
    }

    // Only the date may use the alternate locale; the time always uses the default locale's medium
    // format.
    DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, altLocale);
    DateFormat tf = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);

    this.date = df.format(date);
    this.time = tf.format(date);

    this.source = source;
    this.detailedSource = detailedSource;
    this.valueHint = valueHint;
  }

  public static SaleHistoryItem fromServerResponse(Resources resources, JSONObject jsonResponse) throws JSONException {

    long value = jsonResponse.getLong("value");
    long timestamp = jsonResponse.getLong("timestamp");
    String source = jsonResponse.getString("source");
    String detailedSource = jsonResponse.getString("detailed_source");

    String sign;
    int hint;

    // Builds the sign and hint from the raw amount: -250 gives "-" and -1, 250 gives "+" and 1,
    // and 0 gives an empty sign and 0.
    if (value != 0) {
      sign = (value < 0) ? "-" : "+";
      hint = (value < 0) ? -1 : 1;
    }
    else {
      sign = "";
      hint = 0;
    }

    // Formats the absolute value, so the sign appears only once, from the sign argument.
    String printableValue = resources.getString(
        R.string.sale_history_value,
        sign,
        ChopshopUtils.number_format(Math.abs(value)));


    return new SaleHistoryItem(printableValue, timestamp, source, detailedSource, hint);
  }
}
