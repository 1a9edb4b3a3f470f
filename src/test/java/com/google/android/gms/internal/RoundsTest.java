/*
 * Pins what each round computes by filling every state word from a fixed seed, running the round
 * and comparing a folded value against a recorded constant. The other tests check the words
 * BitslicedRound ends with, that a null state fails only in process, that caller arrays stay
 * unchanged, and that round order on a shared state matters. filled and fold reach each declared
 * field through reflection.
 */
package com.google.android.gms.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;
import java.util.SplittableRandom;
import java.util.function.Function;
import org.junit.Test;

public class RoundsTest {

    private static final Field[] FIELDS = BitsliceState.class.getDeclaredFields();

    static {
        // getDeclaredFields gives no fixed order, so sorting by name keeps both the seed-to-field
        // assignment and the fold order stable and the recorded constants reproducible.
        Arrays.sort(FIELDS, Comparator.comparing(Field::getName));
    }

    /** A state with every word filled from the given seed. */
    private static BitsliceState filled(long seed) throws IllegalAccessException {
        SplittableRandom random = new SplittableRandom(seed);
        BitsliceState state = new BitsliceState();
        for (Field field : FIELDS) {
            // setLong throws IllegalArgumentException for a field that cannot take a long.
            field.setLong(state, random.nextLong());
        }
        return state;
    }

    /** All words of the state folded into one value, in field name order. */
    private static long fold(BitsliceState state) throws IllegalAccessException {
        long folded = 0;
        for (Field field : FIELDS) {
            // The rotate and multiply make position count. Fields valued v then w fold to
            // rotateLeft(v,7)*31+w, so swapping the two values changes the result. Overflow wraps
            // silently, as long arithmetic does.
            folded = Long.rotateLeft(folded, 7) * 31 + field.getLong(state);
        }
        return folded;
    }

    /** The words after one run, folded over states filled from eight seeds. */
    private static long foldAfterOneRun(Function<BitsliceState, BytesTransform> round)
            throws IllegalAccessException {
        long folded = 0;
        for (long seed = 1; seed <= 8; seed++) {
            BitsliceState state = filled(seed);
            round.apply(state).process(null, null);
            // Each seed gets a fresh state, and a change in any of the eight runs shifts the
            // total.
            folded = folded * 31 + fold(state);
        }
        return folded;
    }

    @Test
    public void bitslicedRoundComputesRecordedWords() throws Exception {
        // Any change to the round's arithmetic, field set or field names alters this constant.
        assertEquals(-2262665275592163459L, foldAfterOneRun(BitslicedRound::new));
    }

    @Test
    public void stateMixerComputesRecordedWords() throws Exception {
        assertEquals(5421484980261857441L, foldAfterOneRun(StateMixer::new));
    }

    @Test
    public void stateTransformerComputesRecordedWords() throws Exception {
        assertEquals(-970715513039582469L, foldAfterOneRun(StateTransformer::new));
    }

    @Test
    public void stateUpdaterComputesRecordedWords() throws Exception {
        assertEquals(-2591363156497354060L, foldAfterOneRun(StateUpdater::new));
    }

    @Test
    public void bitslicedRoundLeavesItsClosingIdentities() throws Exception {
        BitsliceState state = filled(7);
        new BitslicedRound(state).process(null, null);
        // These identities hold for the words after process, here checked on the seed-7 fill.
        assertEquals(state.N & ~state.F, state.bt);
        assertEquals(state.N & ~state.F, state.bv);
        assertEquals(state.N & state.F, state.bo);
        assertEquals(state.N & state.F, state.W);
        assertEquals(state.F ^ state.N, state.aN);
    }

    @Test
    public void roundsOnNullStateFailOnlyInProcess() {
        // The constructors run outside the try, so a null argument must not make them throw.
        BytesTransform[] rounds = {
            new BitslicedRound(null), new StateMixer(null),
            new StateTransformer(null), new StateUpdater(null),
        };
        for (BytesTransform round : rounds) {
            try {
                round.process(null, null);
                fail(round.getClass().getSimpleName() + " ran on a null state");
            } catch (NullPointerException expected) {
                // the documented error path
            }
        }
    }

    @Test
    public void roundsLeaveGivenArraysUnchanged() throws Exception {
        BitsliceState state = filled(3);
        BytesTransform[] rounds = {
            new BitslicedRound(state), new StateMixer(state),
            new StateTransformer(state), new StateUpdater(state),
        };
        byte[] input = {1, 2, 3, 4};
        byte[] output = {5, 6, 7};
        for (BytesTransform round : rounds) {
            round.process(input, output);
            // The arrays are compared with fresh literals after every round, so a write by any
            // round fails here.
            assertArrayEquals(new byte[] {1, 2, 3, 4}, input);
            assertArrayEquals(new byte[] {5, 6, 7}, output);
        }
    }

    @Test
    public void stateUpdaterStartsFromWhatBitslicedRoundLeftOnTheSharedState() throws Exception {
        BitsliceState alone = filled(5);
        new StateUpdater(alone).process(null, null);
        BitsliceState shared = filled(5);
        BytesTransform first = new BitslicedRound(shared);
        BytesTransform second = new StateUpdater(shared);
        first.process(null, null);
        second.process(null, null);
        // Both states start from seed 5. A difference shows that running BitslicedRound first
        // changes what StateUpdater computes.
        assertNotEquals(fold(alone), fold(shared));
        assertEquals(-4625185438636831816L, fold(shared));
    }
}
