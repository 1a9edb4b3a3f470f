/*
 * Puts fixed bit patterns into nine words of one BitsliceState and hands that same object to all
 * four rounds. It then runs them in array order, so each round starts from the words the one
 * before it left. After each round it prints ap, aN, x130 and x46 in hex.
 */
package com.google.android.gms.internal;

/**
 * Runs the four rounds one after another on one shared state and prints a few words after each.
 */
final class RoundsExample {

    public static void main(String[] args) {
        BitsliceState state = new BitsliceState();
        state.D = 0x0123456789abcdefL;
        state.T = 0x00ff00ff00ff00ffL;
        state.ab = 0x0f0f0f0f0f0f0f0fL;
        state.F = 0x3333333333333333L;
        state.N = 0x5555555555555555L;
        state.x34 = 0x00000000ffffffffL;
        state.x91 = 0x123456789abcdef0L;
        state.x140 = 0x7777777777777777L;
        state.x57 = 0x0000ffff0000ffffL;

        BytesTransform[] rounds = {
            new BitslicedRound(state),
            new StateMixer(state),
            new StateTransformer(state),
            new StateUpdater(state),
        };
        for (BytesTransform round : rounds) {
            // The arrays are null because each round reads and writes only the shared state.
            round.process(null, null);
            System.out.printf("%-16s ap=%016x aN=%016x x130=%016x x46=%016x%n",
                    round.getClass().getSimpleName(), state.ap, state.aN, state.x130, state.x46);
        }
    }
}
