/*
 * Checks FlowLoader.parse on the feed built into HomeFragment and on small hand-written feeds.
 * builtInFeed reads HomeFragment's source from disk, finds the literal assigned after the marker
 * comment, and joins its pieces with some escapes undone, so the test follows whatever feed the
 * app ships. A parse result maps each StoreTypeBean category to its flows, with a second map for
 * banner flows. copy round-trips an object through Java serialization.
 */
package com.miritix.camera.android.database.flow;

import com.miritix.camera.android.database.entity.Flow;
import com.miritix.camera.android.database.store.StoreTypeBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FlowLoaderTest {

    /** The feed HomeFragment falls back on, read from its source: the string literals after "默认格式". */
    private static String builtInFeed() throws Exception {
        // The path is relative, so the test must run from the module directory.
        String source = new String(Files.readAllBytes(Paths.get(
                "src/main/java/com/miritix/camera/android/main/fragment/HomeFragment.java")), StandardCharsets.UTF_8);
        // If the marker is missing, indexOf gives -1 and the search for "json = " starts from the
        // beginning of the file.
        int start = source.indexOf("json = ", source.indexOf("//默认格式"));
        // Matches one double-quoted Java literal: runs of characters other than a quote or
        // backslash, or a backslash with any following character, matched possessively; group 1 is
        // the body without its quotes.
        Matcher literal = Pattern.compile("\"((?:[^\"\\\\]++|\\\\.)*+)\"")
                .matcher(source.substring(start, source.indexOf("\";", start) + 1));
        StringBuilder json = new StringBuilder();
        while (literal.find()) {
            // Only \t, \n and \" are unescaped; the pieces "{\"a\":" and "1}" join into {"a":1}.
            json.append(literal.group(1).replace("\\t", "\t").replace("\\n", "\n").replace("\\\"", "\""));
        }
        return json.toString();
    }

    @Test
    public void groupsBuiltInFeedWithBannerSubset() throws Exception {
        FlowResult result = FlowLoader.parse(builtInFeed());
        assertTrue(result.isSuccess());
        // The built-in feed holds one category, Hot Effects of type 20, with nine flows in feed
        // order.
        assertEquals(1, result.getFlows().size());
        StoreTypeBean hot = result.getFlows().keySet().iterator().next();
        assertEquals("Hot Effects", hot.getTitle());
        assertEquals(20, hot.getType());
        List<Flow> flows = result.getFlows().get(hot);
        assertEquals(9, flows.size());
        assertEquals("com.filter.plugins.rainbow", flows.get(0).getPackageName());
        assertEquals("com.miritix.camera.android.arsticker.fenlujiao", flows.get(8).getPackageName());
        // Flows parsed from the feed start out not downloaded.
        assertFalse(flows.get(0).isDownloaded());

        // The banner map uses the same category key as the grid map.
        List<Flow> banners = result.getStickerFlows().get(hot);
        assertEquals(1, banners.size());
        assertEquals("Rainbow2", banners.get(0).getTitle());
        assertEquals(369, banners.get(0).getSize());

        // A flow that went through an Intent (serialized) is still the same flow: HomeFragment strips
        // the banner flows from the grid with removeAll.
        List<Flow> grid = new ArrayList<>(flows);
        // The copies are different objects, so removeAll can only drop the banner if Flow's equals
        // matches the copied flow to the original.
        grid.removeAll(copy(banners));
        assertEquals(8, grid.size());
        assertFalse(grid.contains(banners.get(0)));
    }

    @Test
    public void sortsCategoriesAndRejectsOtherText() {
        // Flow a is in category B only; flow b is a banner in both A and B. Categories come out by
        // sort, A (1) before B (2), giving A1 and B2, and the banner map holds b's two categories.
        FlowResult result = FlowLoader.parse("{\"code\":200,\"data\":["
                + "{\"id\":1,\"package\":\"com.filter.plugins.a\",\"type\":[{\"id\":\"7\",\"name\":\"B\",\"sort\":\"2\"}]},"
                + "{\"id\":2,\"package\":\"com.filter.plugins.b\",\"isbanner\":1,\"type\":[{\"id\":\"8\",\"name\":\"A\",\"sort\":\"1\"},"
                + "{\"id\":\"7\",\"name\":\"B\",\"sort\":\"2\"}]}]}");
        List<String> titles = new ArrayList<>();
        for (StoreTypeBean type : result.getFlows().keySet()) {
            titles.add(type.getTitle() + result.getFlows().get(type).size());
        }
        assertEquals("[A1, B2]", titles.toString());
        assertEquals(2, result.getStickerFlows().size());

        // Both non-JSON text and a code other than 200 give an unsuccessful result.
        assertFalse(FlowLoader.parse("<html>502</html>").isSuccess());
        assertFalse(FlowLoader.parse("{\"code\":500,\"data\":[]}").isSuccess());
    }

    @SuppressWarnings("unchecked")
    private static <T> T copy(T object) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        // The cast is unchecked but holds, since the stream holds the object written just above.
        return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }
}
