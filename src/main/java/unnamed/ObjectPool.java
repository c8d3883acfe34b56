/*
 * Keeps up to capacity MapPage objects in insertion order, with the oldest in slot 0 and all
 * filled slots packed at the front. add evicts from the front when memory is low or the last slot
 * is taken, then stores the new page in the first free slot. Lookup and removal go by group id.
 */
package unnamed;

public class ObjectPool {
    private final MapPage[] slots;
    private final int capacity;
    
    public ObjectPool(int capacity) {
        this.capacity = capacity;
        this.slots = new MapPage[capacity];
    }
    
    /**
     * Before adding, this frees room by evicting the oldest groups until their total size covers
     * the new group's.
     */
    public void add(MapPage group) {
        // Collects garbage and pauses briefly so that freeMemory reflects released pages before
        // the eviction check.
        System.gc();
        
        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
        }

        // Evict oldest groups when memory runs low or the pool is full
        if (Runtime.getRuntime().freeMemory() < Runtime.getRuntime().totalMemory() / 3L ||
                this.slots[this.capacity - 1] != null) {
            if (!this.isEmpty()) {
                int total = group.getTotalBytes();
                // Adds up the bytes of evicted pages until they reach the new page's size; e.g. a
                // 5000-byte page evicts old pages of 3000 and 2500 bytes.
                for (int i = 0; i < total && !this.isEmpty();
                        i += this.removeFirst().getTotalBytes()) {
                    ;
                }
            }
        }

        System.gc();

        // If every slot is still full here, the page is not stored.
        for (int i = 0; i < this.capacity; i++) {
            if (this.slots[i] == null) {
                this.slots[i] = group;
                return;
            }
        }
    }
    
    /**
     * Shifts every slot left by one and clears the last slot; returns null when the pool is empty.
     */
    public MapPage removeFirst() {
        MapPage first = this.slots[0];

        for (int i = 0; i < this.capacity - 1; i++) {
            this.slots[i] = this.slots[i + 1];
        }

        this.slots[this.capacity - 1] = null;
        return first;
    }
    
    public void removeById(int id) {
        int removed = 0;

        // A single pass counts matching pages and moves each later page down by that count,
        // keeping order; e.g. A, X, B with X removed becomes A, B.
        for (int i = 0; i < this.capacity; i++) {
            if (this.slots[i] != null && this.slots[i].getGroupId() == id) {
                removed++;
            } else if (removed > 0) {
                this.slots[i - removed] = this.slots[i];
			}
		}

        // Clears the tail slots left free by the shift.
        for (int i = this.capacity - removed; i < this.capacity; i++) {
            this.slots[i] = null;
        }
	}
    
    public MapPage getById(int id) {
        for (int i = 0; i < this.capacity; i++) {
            if (this.slots[i] != null && this.slots[i].getGroupId() == id) {
                return this.slots[i];
            }
        }
        
        return null;
    }
    
    public void clear() {
        for (int i = 0; i < this.capacity; i++) {
            this.slots[i] = null;
        }
	}
    
    public boolean isEmpty() {
        for (int i = 0; i < this.capacity; i++) {
            if (this.slots[i] != null) {
                return false;
            }
        }
        
        return true;
    }
}
