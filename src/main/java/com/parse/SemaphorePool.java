package com.parse;

import java.util.HashMap;
import java.util.concurrent.Semaphore;

public class SemaphorePool {

    private HashMap semaphores;

    public void release(int id) {
        // The int id is boxed to an Integer key for this lookup.
        Semaphore semaphore = (Semaphore)semaphores.get(id);

        semaphore.release();
    }
}
