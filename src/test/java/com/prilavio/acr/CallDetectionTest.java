/*
 * Tests build a CallSystem that only records service starts, send phone-state and outgoing-call
 * broadcasts, and read PhoneSceneService's starts as strings. The expected codes follow the call:
 * ringing 1, dialling out 2, answering 3, a missed call ending 4, an answered call ending 5, and
 * an outgoing call ending 6.
 */
package com.prilavio.acr;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.prilavio.acr.services.MyService;
import com.prilavio.acr.services.PhoneSceneService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the call broadcasts turned into PhoneSceneService's scenes by the receiver MyService registers. */
@RunWith(RobolectricTestRunner.class)
public class CallDetectionTest {
    private CallSystem sys;

    @Before
    public void guard() {
        sys = new CallSystem();
        sys.start(new Intent(sys.app, MyService.class));
        // From here services only have their starts recorded, so the tests see what the receiver
        // asks for, not what PhoneSceneService does.
        sys.runServices = false;
        // A call left over by an earlier test in this process ends first.
        sys.idle(null);
        // Drops the MyService start and any scenes the clean-up caused, so each test sees only its
        // own.
        sys.starts.clear();
    }

    /** The scenes sent so far, as "scene:number". */
    private List<String> scenes() {
        List<String> scenes = new ArrayList<>();
        for (Intent intent : sys.starts(PhoneSceneService.class)) {
            // A start without a number reads as null, so it would show as "scene:null" and not as
            // the "" the tests expect.
            scenes.add(intent.getIntExtra("telephonering_sence", 0) + ":" + intent.getStringExtra("telephonering_num"));
        }
        // Clearing makes each call return only the scenes sent since the previous call.
        sys.starts.clear();
        return scenes;
    }

    @Test
    public void incomingAnsweredCall() {
        sys.ring("5550111");
        sys.offHook("5550111");
        sys.idle("5550111");
        assertEquals(asList("1:5550111", "3:5550111", "5:5550111"), scenes());
    }

    @Test
    public void missedAndOutgoingCalls() {
        sys.ring("5550112");
        sys.idle("5550112");
        assertEquals(asList("1:5550112", "4:5550112"), scenes());

        sys.dial("5550113");
        // The off-hook after a dial carries no number, yet the scenes keep the dialled one, taken
        // from the outgoing broadcast.
        sys.offHook(null);
        sys.idle(null);
        assertEquals(asList("2:5550113", "6:5550113"), scenes());
    }

    /** Android 9+ often gives no number: "" goes on, and a number sent later with the same state is taken. */
    @Test
    public void unknownNumberIsPassedAsEmpty() {
        sys.ring(null);
        sys.offHook(null);
        sys.idle(null);
        assertEquals(asList("1:", "3:", "5:"), scenes());

        sys.ring(null);
        // This second ringing adds no scene, but its number reaches the answer and end scenes.
        sys.ring("5550114");
        sys.offHook(null);
        sys.idle(null);
        assertEquals(asList("1:", "3:5550114", "5:5550114"), scenes());
    }
}
