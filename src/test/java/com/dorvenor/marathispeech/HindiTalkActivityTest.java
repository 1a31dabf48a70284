/*
 * Runs every TalkScreenTest check against HindiTalkActivity, whose speech requests must carry the
 * "mr-IN" language tag.
 */
package com.dorvenor.marathispeech;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HindiTalkActivityTest extends TalkScreenTest {

    public HindiTalkActivityTest() {
        super(HindiTalkActivity.class, "mr-IN");
    }
}
