/*
 * Wraps a replaceable CyclicBarrier so that a caller thread and a render thread can meet once per
 * command. resetParties breaks any wait in progress and then keeps or swaps the barrier.
 * awaitBarrier blocks until every party arrives, or returns at once when no barrier is set.
 */
package com.elnenor.videotemplatelibs.v3.player;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

public class FrameBarrier {
    private volatile CyclicBarrier barrier;

    public void resetParties(int parties) {
        // Resetting first wakes any thread still waiting, with BrokenBarrierException, even when
        // the same barrier is then kept.
        if (barrier != null) {
            barrier.reset();
        }
        if (barrier != null && barrier.getParties() == parties) {
            return;
        }
        if (parties > 0) {
            barrier = new CyclicBarrier(parties);
        } else {
            barrier = null;
        }
    }

    public void awaitBarrier() {
        CyclicBarrier current = barrier;
        if (current != null) {
            try {
                current.await();
            } catch (BrokenBarrierException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        }
    }
}
