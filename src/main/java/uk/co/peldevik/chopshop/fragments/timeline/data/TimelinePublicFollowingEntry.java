/*
 * Turns one row of the server's following list into the fields that the following adapter
 * displays. Every key is read with a throwing JSON getter, so one missing or mistyped key aborts
 * the whole row with JSONException. The name is split at its last '#' into a plain name and a tag.
 * It is then rebuilt as a SpannableStringBuilder in which only the tag is drawn grey at 13dp.
 */
package uk.co.peldevik.chopshop.fragments.timeline.data;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.matthewtamlin.android_utilities.library.helpers.DimensionHelper;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.peldevik.chopshop.R;

public class TimelinePublicFollowingEntry {
    public int cid;
    public String avatarToken;
    public SpannableStringBuilder playerIdSb;
    public String playerName;
    public String playerTag;
    public int level;
    public String rank;
    public boolean isReciprocal;
    public Date lastActive;
    public int entryCount;
    
    public static TimelinePublicFollowingEntry fromServer(Context context, JSONObject rowObject) throws JSONException {
        TimelinePublicFollowingEntry entry = new TimelinePublicFollowingEntry();
        entry.cid = rowObject.getInt("cid");
        entry.avatarToken = rowObject.getString("avatar");
        
        // Player ID stuff
        String[] nameComponents = rowObject.getString("name").split("#");
        
        if (nameComponents.length > 1) {
            entry.playerName = TextUtils.join("#",
                                              Arrays.copyOfRange(nameComponents, 0, nameComponents.length - 1));
            entry.playerTag = "#"  + nameComponents[nameComponents.length - 1];
        } else {
            entry.playerName = rowObject.getString("name");
            entry.playerTag = "";
        }
        
        entry.playerIdSb = new SpannableStringBuilder();
        entry.playerIdSb.append(entry.playerName);
        entry.playerIdSb.append(entry.playerTag);
        
        // The spans run from the end of the name to the end of the builder, so they cover exactly
        // the tag. They are skipped when there is no tag.
        if (entry.playerTag.length() > 0) {
            entry.playerIdSb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.mutedGrey)),
                                     entry.playerName.length(),
                                     entry.playerIdSb.length(),
                                     Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            entry.playerIdSb.setSpan(new AbsoluteSizeSpan((int)DimensionHelper.dpToPx(context, 13)),
                                     entry.playerName.length(),
                                     entry.playerIdSb.length(),
                                     Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        entry.level = rowObject.getInt("level");
        entry.rank = rowObject.getString("rank");
        entry.isReciprocal = rowObject.getBoolean("reciprocal");
        
        // last_active is in seconds and is scaled to milliseconds. Zero or a negative value
        // becomes null, which the adapter shows as "-".
        long precLastActive = rowObject.getLong("last_active");
        entry.lastActive = precLastActive > 0 ? new Date(precLastActive * 1000) : null;
        entry.entryCount = rowObject.getInt("entry_count");
        
        return entry;
    }
}
