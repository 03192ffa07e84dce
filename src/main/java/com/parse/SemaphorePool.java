package com.parse;

import java.util.HashMap;
import java.util.concurrent.Semaphore;

public class SemaphorePool {

    private HashMap semaphores = new HashMap();

    public void release(int id) {
        // The int id is boxed to an Integer key for this lookup; an id not seen before gets its
        // semaphore here.
        Semaphore semaphore = (Semaphore)semaphores.get(id);
        if (semaphore == null) {
            semaphore = new Semaphore(0);
            semaphores.put(id, semaphore);
        }

        semaphore.release();
    }
}
