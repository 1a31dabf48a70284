/*
 * Runs every TalkScreenTest check against EnglishTalkActivity, whose speech requests must carry
 * the "en" language tag.
 */
package com.dorvenor.marathispeech;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnglishTalkActivityTest extends TalkScreenTest {

    public EnglishTalkActivityTest() {
        super(EnglishTalkActivity.class, "en");
    }
}
