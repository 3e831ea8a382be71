/*
 * Holds a 0/1 signal under a private lock; every setter wakes all waiters. resetSignal and
 * clearSignal both set it to 0.
 */
package com.elnenor.videotemplatelibs.v3.video.decode;

public class WaitLock {
    private final Object lock = new Object();
    private int signaled = 0;

    public void resetSignal(){
        synchronized(this.lock){
            this.signaled = 0;
            this.lock.notifyAll();
        }
    }

    public void clearSignal(){
        synchronized(this.lock){
            this.signaled = 0;
            this.lock.notifyAll();
        }
    }

    public void setSignal(){
        synchronized(this.lock){
            this.signaled = 1;
            this.lock.notifyAll();
        }
    }

    // 返回 true 表示等待超时
    public boolean waitSignal(long timeoutMs){
        synchronized(this.lock){
            if (timeoutMs <= 0L) {
                return false;
            } else {
                // Blocks only while the signal is set; with it cleared, or a timeout of zero or
                // less, this returns false at once. A waiter wakes early on any set, clear or
                // reset, and true comes back only when the full timeout passed: timeout 500 and a
                // clear after 200 ms gives false.
                if (this.signaled > 0){
                    long start = System.currentTimeMillis();

                    try {
                        this.lock.wait(timeoutMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    return System.currentTimeMillis() - start >= timeoutMs;
                } else {
                    return false;
                }
            }
        }
    }
}
