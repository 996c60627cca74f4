package com.renrolia.offroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyQueueTest {

    /** gameLoop reads nextChar then nextFlag per event: 0 pressed, otherwise released. */
    @Test
    public void keyCodesComeOutAsGameKeysInOrder() {
        KeyQueue queue = new KeyQueue();
        queue.press(-6);   // left soft key
        queue.release(-6);
        queue.press('8');  // number keys keep their digit
        assertEquals('\0', queue.nextChar());
        assertEquals(0, queue.nextFlag());
        assertEquals('\0', queue.nextChar());
        assertTrue(queue.nextFlag() != 0);
        assertEquals('8', queue.nextChar());
        assertEquals(0, queue.nextFlag());
        assertFalse(queue.hasEvents());

        queue.press(-4);   // right
        queue.inject((byte) 0, '\u0001');
        queue.clear();
        assertFalse(queue.hasEvents());
    }
}
