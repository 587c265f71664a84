/*
 * Checks ProgressCallbackRegistry, which is used only through static methods. A progress, a
 * secondary and a completion callback are filed under a key of type, id and index and under a
 * separate numeric id. Unregistering by key also clears the lookup by numeric id.
 */
package cn.jpush.im.android.message;

import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.api.BasicCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ProgressCallbackRegistryTest {

    @Test
    public void callbacksAreFoundByKeyAndIdUntilUnregistered() {
        ProgressUpdateCallback progress = new ProgressUpdateCallback() {
        };
        ProgressUpdateCallback secondary = new ProgressUpdateCallback() {
        };
        BasicCallback completion = new BasicCallback(false) {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
            }
        };
        // Registers under key ("img", "42", 0) and numeric id 7; both lookups below return the
        // same callbacks.
        ProgressCallbackRegistry.register("img", "42", 0, 7, progress, secondary, completion);

        assertSame(progress, ProgressCallbackRegistry.getProgressCallback(7));
        assertSame(progress, ProgressCallbackRegistry.getProgressCallbackByKey("img", "42", 0));
        assertSame(secondary, ProgressCallbackRegistry.getSecondaryCallbackByKey("img", "42", 0));
        assertSame(completion, ProgressCallbackRegistry.getCompletionCallbackByKey("img", "42", 0));
        // Changing only the index from 0 to 1 finds nothing, so the index is part of the key.
        assertNull(ProgressCallbackRegistry.getProgressCallbackByKey("img", "42", 1));
        assertNull(ProgressCallbackRegistry.getCompletionCallback(8));

        ProgressCallbackRegistry.unregister("img", "42", 0);
        assertNull(ProgressCallbackRegistry.getProgressCallbackByKey("img", "42", 0));
        // The unregister was by key, yet the lookup by id 7 now returns null too.
        assertNull(ProgressCallbackRegistry.getSecondaryCallback(7));
    }
}
