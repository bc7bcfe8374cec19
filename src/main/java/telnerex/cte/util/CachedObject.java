package telnerex.cte.util;

/**
 * 
 * Represents the wrappers that are put into cache.
 *
 */
public class CachedObject {
    
    /**
     * nanoTime values only mean something when compared with another nanoTime reading.
     */
    private long lastAccessTime = System.nanoTime();
    private final Object data;
    private final long life;
    
    
    
    /**
     * @param data the cached value
     */
    protected CachedObject(Object data) {
        // A life of 0 does not count as always alive; only a negative one does.
        this(data, 0);
    }
    
    /**
     * @param data the cached value
     * @param life how long the entry is kept after its last use; negative means always alive
     */
    protected CachedObject(Object data, long life) {
        this.data = data;
        this.life = life;    
}
    
    public long getLastAccessTime() {
        return lastAccessTime;
    }
    
    public Object getData() {
        return getData(false);
    }
    /**
     * Only a true argument refreshes the access time; getData() reads without extending the
     * entry's life.
     */
    public Object getData(boolean switchTimerStart) {
        if (switchTimerStart) resetLastAccessTime();
        return data;
    }
    
    private void resetLastAccessTime() {
        lastAccessTime = System.nanoTime();
    }
    
    public long getLife() {
        return life;
    }
    
    public boolean isAlwaysAlive() {
        return life < 0;
    }
    
}
