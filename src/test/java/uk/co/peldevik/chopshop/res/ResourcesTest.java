/*
 * Checks resources against the source tree, reading files by paths relative to the working
 * directory. One test inflates every layout file under the app theme and gathers the failures so
 * they are reported together. The other compares each generated R.styleable index with its
 * attribute's position in attrs.xml.
 */
package uk.co.peldevik.chopshop.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import uk.co.peldevik.chopshop.R;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyLayoutInflatesWithTheAppTheme() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        // A file such as "foo.xml" maps to the field R.layout.foo. A file with no matching field
        // throws NoSuchFieldException, which the catch below does not take, so the test stops
        // there.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            int id = R.layout.class.getField(name).getInt(null);
            FrameLayout parent = new FrameLayout(activity);
            try (XmlResourceParser parser = activity.getResources().getLayout(id)) {
                boolean merge = false;
                // Advances to the root element, whose name decides how the layout is inflated.
                while (parser.next() != XmlResourceParser.START_TAG) { }
                merge = "merge".equals(parser.getName());
                // A merge root can only be inflated attached to a parent, so attachToRoot is true
                // just for those. Other layouts only take layout params from the FrameLayout.
                inflater.inflate(id, parent, merge);
            } catch (RuntimeException e) {
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failed.add(name + ": " + cause);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }

    /** The custom views read their attributes by raw index: aapt must keep each styleable in its declared order. */
    @Test
    public void styleableIndicesFollowTheDeclaredOrder() throws Exception {
        String attrs = new String(Files.readAllBytes(Paths.get("src/main/res/values/attrs.xml")), StandardCharsets.UTF_8);
        Matcher styleable = Pattern.compile("<declare-styleable name=\"(\\w+)\">(.*?)</declare-styleable>", Pattern.DOTALL).matcher(attrs);
        int checked = 0;
        while (styleable.find()) {
            Matcher attr = Pattern.compile("<attr name=\"(\\w+)\"").matcher(styleable.group(2));
            for (int index = 0; attr.find(); index++, checked++) {
                // Each attribute's index must equal its position within its styleable; for
                // example, the third attr must be index 2.
                assertEquals(styleable.group(1) + "_" + attr.group(1), index,
                        R.styleable.class.getField(styleable.group(1) + "_" + attr.group(1)).getInt(null));
            }
        }
        // The fixed total catches the regex matching fewer attributes than declared, and it must
        // change when attrs.xml does.
        assertEquals(40, checked);
    }
}
