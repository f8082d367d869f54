/*
 * Types `/cultivation info` and checks that the last chat line starts with realm and stage and
 * contains Ki as current over max, all read back from the same attachment.
 */
package com.altarel.eternalcultivation.event;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;

import org.junit.jupiter.api.Test;

import standin.Host;

/** `/cultivation info` typed in chat prints the status line. */
class CultivationInfoCommandTest {
    @Test
    void infoPrintsStatusLine() {
        Host.boot();
        Host.chat("/cultivation info");
        CultivationData data = Host.attachment(ModAttachments.CULTIVATION.get());
        List<String> chat = Host.chatLines();
        String last = chat.getLast();
        assertTrue(last.startsWith(data.realm().displayName() + " — Stage " + data.stage()), last);
        assertTrue(last.contains("Ki " + data.ki() + "/" + data.maxKi()), last);
    }
}
